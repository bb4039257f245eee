/*
 * Draws text into a square bitmap, and runs image compression and video transcoding in the
 * background, reporting results through a CompressionCallback. Images are compressed on a
 * coroutine and reported on the main thread. Videos go to a Transcoder whose listener reports
 * progress and results. The handle of each running task is kept in a field so
 * cancelCompressionJobs can stop it, and each new call replaces that handle.
 */
package com.talnotec.app.utility

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.net.Uri
import com.otaliastudios.transcoder.Transcoder
import id.zelory.compressor.Compressor
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File
import java.util.concurrent.CancellationException
import java.util.concurrent.Future
import kotlin.math.roundToInt

@Suppress("BlockingMethodInNonBlockingContext")
object MediaUtils {

    /**
     * Returns a square bitmap whose side is the larger of the text width and height; e.g. text 120
     * px wide and 40 px tall gives a 120x120 image, with the text centred horizontally along the
     * top edge.
     */
    fun textAsBitmap(text: String, textSize: Float, textColor: Int): Bitmap {
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        paint.textSize = textSize
        paint.color = textColor
        paint.textAlign = Paint.Align.LEFT
        val baseline = -paint.ascent() // ascent() is negative
        val textWidth = paint.measureText(text).roundToInt()
        val textHeight = (baseline + paint.descent()).roundToInt()
        val imageSize = if (textWidth > textHeight) textWidth else textHeight
        val image = Bitmap.createBitmap(imageSize, imageSize, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(image)
        canvas.drawText(text, imageSize/2f - textWidth/2f, baseline, paint)
        return image
    }

    /**
     * Runs on GlobalScope, so the work is not tied to the caller's lifecycle; only the latest job
     * is kept for cancellation.
     */
    fun compressImageFile(context: Context, file: Uri, requestCode: Int, callback: CompressionCallback) {
        imageCompressionTask = GlobalScope.launch {
            val sourceFile = File(file.path.orEmpty())
            // As with a failed video transcode, a file that cannot be compressed is reported as it is.
            val compressedImageFile = try {
                Compressor.compress(context, sourceFile)
            } catch (e: Exception) {
                // Cancellation is rethrown so a cancelled job stops instead of reporting the
                // uncompressed file.
                if (e is CancellationException) throw e
                sourceFile
            }
            // Report the result on the main thread.
            withContext(Dispatchers.Main) {
                notifyImageCompressed(callback, compressedImageFile, requestCode)
            }
        }
    }

    fun compressVideo(context: Context, sourceFile: Uri, requestCode: Int, callback: CompressionCallback) {
        GlobalScope.launch {
            // Output is a timestamped .mp4 in the cache compressor folder, which
            // Utilities.deleteNewPostCache clears; mkdirs creates the folder on first use.
            val destinationFile = File(context.cacheDir, "/compressor/${System.currentTimeMillis()}.mp4")
            destinationFile.parentFile?.mkdirs()
            // The Future is stored so cancelCompressionJobs and the listener's size check can
            // cancel it; it is set inside the coroutine, so until this line runs it still holds
            // the previous task.
            videoTranscodingTask = Transcoder.into(destinationFile.absolutePath)
                .addDataSource(context, sourceFile)
                .setListener(VideoTranscodeListener(callback, destinationFile, requestCode, context, sourceFile))
                .transcode()
        }
    }

    /**
     * Either handle is null if that kind of work never started, and the call then skips it.
     */
    fun cancelCompressionJobs() {
        imageCompressionTask?.cancel(CancellationException("Image compression cancelled by the user."))
        videoTranscodingTask?.cancel(true)
    }

    private var imageCompressionTask: Job? = null
    /**
     * Internal so VideoTranscodeListener can cancel the transcode when the output grows too large.
     */
    internal var videoTranscodingTask: Future<Void>? = null
}
