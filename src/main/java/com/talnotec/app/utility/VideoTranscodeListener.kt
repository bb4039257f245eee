/*
 * Forwards Transcoder events for one video to a CompressionCallback. Progress is passed on as
 * whole percentages. At multiples of five the output size is checked, and above 30 MB the source
 * is reported instead and the transcode is cancelled. Failures are logged and also report the
 * source.
 */
package com.talnotec.app.utility

import android.content.Context
import android.net.Uri
import com.talnotec.app.logs.TalnoTecLogger
import com.talnotec.app.main.navigation.NavigationDrawerFragment
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.otaliastudios.transcoder.TranscoderListener
import java.io.File

internal class VideoTranscodeListener(private val callback: CompressionCallback,
                                      private val destinationFile: File,
                                      private val requestCode: Int,
                                      private val context: Context,
                                      private val sourceFile: Uri) : TranscoderListener {
    private var checkedSize = false
    private var oldProgress = 0

    override fun onTranscodeCompleted(successCode: Int) {
        callback.onCompressionCompleted(Uri.fromFile(destinationFile), requestCode)
    }

    override fun onTranscodeProgress(progress: Double) {
        val progressInPercentage = (progress * 100).toInt()
        // checkedSize is true only after a percentage repeats; e.g. reports 5, 5, 5 check, check,
        // then skip.
        if (!checkedSize && progressInPercentage % 5 == 0) {
            // Sizes are rounded megabytes, so this trips from about 30.5 MB; an unreadable size of
            // -1 passes.
            if (Utilities.getFileSizeInMB(context, Uri.fromFile(destinationFile)) > 30) {
                callback.onCompressionCompleted(sourceFile, requestCode)
                MediaUtils.videoTranscodingTask?.cancel(true)
                // Returning skips the progress report for this step.
                return
            }
        }
        checkedSize = oldProgress == progressInPercentage
        oldProgress = progressInPercentage
        callback.onTranscodingProgress(progressInPercentage)
    }

    override fun onTranscodeCanceled() {
        callback.onTranscodingCancelled()
    }

    override fun onTranscodeFailed(exception: Throwable) {
        FirebaseCrashlytics.getInstance().recordException(exception)
        TalnoTecLogger.e(NavigationDrawerFragment.TAG, "onTranscodeFailed: ", exception)
        // Reporting the source still gives the caller a usable file.
        callback.onCompressionCompleted(sourceFile, requestCode)
    }
}
