/*
 * Delivers a compressed image file to the callback as a file Uri with its request code.
 */
package com.talnotec.app.utility

import android.net.Uri
import java.io.File

internal fun notifyImageCompressed(callback: CompressionCallback, compressedImageFile: File, requestCode: Int) {
    callback.onCompressionCompleted(Uri.fromFile(compressedImageFile), requestCode)
}
