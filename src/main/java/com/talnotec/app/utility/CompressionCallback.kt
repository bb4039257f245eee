package com.talnotec.app.utility

import android.net.Uri

/**
 * Hears how compressing an image or transcoding a video for upload ends: the Uri to upload (the
 * compressed file, or the source when compressing did not help) under the caller's request code.
 */
interface CompressionCallback {

    fun onCompressionCompleted(uri: Uri, requestCode: Int)

    fun onTranscodingProgress(progress: Int)

    fun onTranscodingCancelled()
}
