/*
 * Robolectric tests of the media helpers in Utilities and MediaUtils. They cover copying picked
 * content into the cache, image and video compression with their fallbacks, the size check during
 * transcoding, and the screen and crash logs. Every compression result arrives through the shared
 * callback, which records completed URIs and progress values so tests can poll and assert on them.
 * Native graphics mode makes bitmaps real, so encoded JPEGs decode to their true sizes.
 * NamedFileProvider serves one file under any name, so a test can give copyFileToCache a display
 * name of its choosing.
 */
package com.talnotec.app.utility

import android.content.ContentProvider
import android.content.ContentValues
import android.database.MatrixCursor
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.media.MediaFormat
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.provider.OpenableColumns
import androidx.core.content.FileProvider
import com.talnotec.app.R
import com.talnotec.app.TestSession
import com.talnotec.app.main.mediapicker.MediaPickerActivity
import com.talnotec.app.sharedpreferences.PersistedPreferences
import java.io.File
import java.io.RandomAccessFile
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowMediaExtractor
import org.robolectric.shadows.util.DataSource
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MediaUtilsTest {

    private val app = RuntimeEnvironment.getApplication()
    /**
     * Filled from the callback; tests poll it with waitUntil.
     */
    private val completed = mutableListOf<Uri>()
    private val progress = mutableListOf<Int>()
    private val callback = object : CompressionCallback {
        override fun onCompressionCompleted(uri: Uri, requestCode: Int) {
            completed += uri
        }

        override fun onTranscodingProgress(progress: Int) {
            // Qualified because the parameter has the same name as the field.
            this@MediaUtilsTest.progress += progress
        }

        override fun onTranscodingCancelled() {}
    }

    @Before
    fun forgetFileProviderRoots() {
        // FileProvider keeps its roots in a static map; each test has another cache folder
        ReflectionHelpers.getStaticField<HashMap<*, *>>(FileProvider::class.java, "sCache").clear()
    }

    @Test
    fun pickedPictureIsCopiedCompressedAndItsCachesDeleted() {
        val picked = File(app.cacheDir, "holiday.jpg")
        // A 3200 by 2400 JPEG, large enough for compression to scale it down.
        picked.outputStream().use { Bitmap.createBitmap(3200, 2400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 100, it) }

        // The content URI comes from the app's own FileProvider, so the copy reads it the same way
        // it reads picked content.
        val copy = Utilities.copyFileToCache(app, FileProvider.getUriForFile(app, app.getString(R.string.content_provider), picked))!!
        // The copy keeps the file's name, under the cache's newpost folder.
        assertEquals(File(app.cacheDir, "newpost/holiday.jpg").path, copy.path)
        MediaUtils.compressImageFile(app, copy, 3, callback)
        TestSession.waitUntil { completed.isNotEmpty() }
        val compressed = File(completed.single().path!!)
        assertEquals(File(app.cacheDir, "compressor"), compressed.parentFile)
        // The compressed picture is half the source width: 1600 of 3200.
        assertEquals(1600, BitmapFactory.decodeFile(compressed.path).width)

        // Deleting the new-post cache removes both the copy and the compressed file.
        Utilities.deleteNewPostCache(app)
        assertFalse(File(copy.path!!).exists())
        assertFalse(compressed.exists())
    }

    @Test
    fun mediaThatCannotBeCompressedIsUploadedAsPicked() {
        val notAPicture = Uri.fromFile(File(app.cacheDir, "notes.jpg").apply { writeText("notes") })
        MediaUtils.compressImageFile(app, notAPicture, 3, callback)
        TestSession.waitUntil { completed.isNotEmpty() }
        // Text named .jpg cannot be decoded, so the callback gets the picked URI itself; removeAt
        // empties the list for the next wait.
        assertEquals(notAPicture, completed.removeAt(0))

        // a video track the JVM has no codec for: the transcoder fails
        val picked = Uri.fromFile(File(app.cacheDir, "clip.mp4").apply { writeText("video") })
        val format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 1920, 1080)
        format.setLong(MediaFormat.KEY_DURATION, 1_000_000)
        // Registers a track for this file's data source, so the extractor reports a one-second
        // 1920 by 1080 AVC video with 64 bytes of sample data; KEY_DURATION is in microseconds.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(app, picked), format, ByteArray(64))
        MediaUtils.compressVideo(app, picked, 5, callback)
        TestSession.waitUntil { completed.isNotEmpty() }
        assertEquals(picked, completed.single())
    }

    @Test
    fun transcodingFallsBackToTheSourceOnceTheOutputPassesThirtyMegabytes() {
        val source = Uri.parse("content://media/external/video/media/3")
        val output = File(app.cacheDir, "out.mp4")
        // Built directly so the test can set the output file's size between progress calls.
        val listener = VideoTranscodeListener(callback, output, 5, app, source)
        RandomAccessFile(output, "rw").use { it.setLength(30_400_000) } // 28.99 MB
        // 0.05 is reported as 5 and checked: 28.99 MB rounds to 29, which is not over 30, so
        // transcoding goes on.
        listener.onTranscodeProgress(0.05)
        RandomAccessFile(output, "rw").use { it.setLength(32_000_000) } // 30.52 MB, rounded to 31
        listener.onTranscodeProgress(0.07) // checked only at multiples of 5 percent
        assertEquals(listOf(5, 7), progress)
        assertTrue(completed.isEmpty())

        // At 10 percent the check runs on 31 MB, which is over 30. The source URI is reported as
        // completed, and 10 is never added to progress.
        listener.onTranscodeProgress(0.10)
        assertEquals(listOf(source), completed)
        assertEquals(listOf(5, 7), progress)
    }

    @Test
    fun copyRefusesANameThatLeavesTheCache() {
        val source = File(app.cacheDir, "evil.jpg").apply { writeText("x") }
        NamedFileProvider.file = source
        Robolectric.setupContentProvider(NamedFileProvider::class.java, "picker.test")

        // A display name with a parent-directory segment gets null, and no file is written beside
        // the cache.
        assertNull(Utilities.copyFileToCache(app, Uri.parse("content://picker.test/" + Uri.encode("../evil2.jpg"))))
        assertFalse(File(app.cacheDir, "evil2.jpg").exists())
        // A plain name is copied and returned as a file URI.
        assertEquals("file", Utilities.copyFileToCache(app, Uri.parse("content://picker.test/fine.jpg"))!!.scheme)
    }

    @Test
    fun textBitmapScreenLogAndCrashInfo() {
        val bitmap = MediaUtils.textAsBitmap("a long line of text", 20f, Color.BLACK)
        // textAsBitmap returns a square bitmap.
        assertEquals(bitmap.width, bitmap.height)

        // Built but never started; a plain instance is enough for logging its name.
        val picker = Robolectric.buildActivity(MediaPickerActivity::class.java).get()
        Utilities.logScreen(app)
        Utilities.logScreen(picker)
        // Each call appends the screen's name to the log, separated by " | ".
        assertTrue(Utilities.getScreenLog(app).endsWith(" | MediaPicker"))

        Utilities.logInfoToFirebaseForCrashlytics(app, "upload failed", 0)
        // With 1 as the last argument, the message is not stored; the expected text shows the
        // screen's name appended instead.
        Utilities.logInfoToFirebaseForCrashlytics(picker, "ignored", 1)
        assertEquals("start -> upload failed -> MediaPicker", crashInfo())
        Utilities.logInfoToFirebaseForCrashlytics(app, "x".repeat(5000), 0)
        // A 5000-character message leaves only 4000 characters stored, and the earlier entries are
        // gone.
        assertEquals("x".repeat(4000), crashInfo())
    }

    private fun crashInfo() = PersistedPreferences.getInstance().getStringValue(app, "infoForFirebaseCrashes", "")

    /** A content provider that names its one file by the Uri's last segment, whatever that holds. */
    class NamedFileProvider : ContentProvider() {
        override fun onCreate() = true
        override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, order: String?) =
            MatrixCursor(arrayOf(OpenableColumns.DISPLAY_NAME)).apply { addRow(arrayOf(uri.lastPathSegment)) }
        // Opens the companion file read-only whatever the Uri is, so every copied name gets the
        // same content.
        override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY)
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0

        companion object {
            /**
             * Static, so it must be set before the provider is first asked to open a file.
             */
            lateinit var file: File
        }
    }
}
