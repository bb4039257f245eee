/*
 * Tests the picker activity and its MediaPicker helper under Robolectric with native graphics, so
 * that real bitmaps are encoded, decoded and cropped. Test pictures are PNG files written to the
 * cache and shared through FileProvider as content Uris. answer() feeds a result back to the last
 * activity the picker started. crop() runs the real crop screen on the picker's request and
 * returns that screen's result. Each way out is checked through the result code and intent the
 * picker finishes with, and assertCancelled also reads the reason extra.
 */
package com.talnotec.app.main.mediapicker

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.core.content.FileProvider
import com.talnotec.app.R
import com.yalantis.ucrop.UCrop
import com.yalantis.ucrop.UCropActivity
import java.io.File
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MediaPickerActivityTest {

    /**
     * Supplies the cache folder, the content resolver and the provider authority string.
     */
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun forgetFileProviderRoots() {
        // FileProvider keeps its roots in a static map; each test has another cache folder
        ReflectionHelpers.getStaticField<HashMap<*, *>>(FileProvider::class.java, "sCache").clear()
    }

    @Test
    fun croppedGalleryPictureComesBackSquare() {
        // A 300 by 200 gallery picture comes back as a 200 by 200 square.
        val activity = start(MediaPicker.TYPE_PICTURE_CROPPED_GALLERY)
        answer(activity, Activity.RESULT_OK, Intent().setData(picture(300, 200)))
        crop(activity)

        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        val cropped = BitmapFactory.decodeFile(shadowOf(activity).resultIntent.data!!.path)
        assertEquals(200, cropped.width)
        assertEquals(200, cropped.height)
    }

    @Test
    fun permissionsByTypeAndSdk() {
        // The activity is only built, not set up, and no callback is given, since only
        // getRequiredPermissions is called.
        val picker = MediaPicker(Robolectric.buildActivity(Activity::class.java).get(), null)
        val storage = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        // On the default SDK a gallery pick and TYPE_NONE need no permission, and the cropped
        // camera needs only CAMERA.
        assertEquals(0, picker.getRequiredPermissions(MediaPicker.TYPE_PICTURE_CROPPED_GALLERY).size)
        assertArrayEquals(arrayOf(Manifest.permission.CAMERA), picker.getRequiredPermissions(MediaPicker.TYPE_PICTURE_CROPPED_CAMERA))
        assertEquals(0, picker.getRequiredPermissions(MediaPicker.TYPE_NONE).size)

        // Forcing SDK_INT to Q makes video ask for both storage permissions, while the full-size
        // camera still needs only CAMERA.
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", Build.VERSION_CODES.Q)
        assertArrayEquals(storage, picker.getRequiredPermissions(MediaPicker.TYPE_VIDEO))
        assertArrayEquals(arrayOf(Manifest.permission.CAMERA), picker.getRequiredPermissions(MediaPicker.TYPE_PICTURE_FULL_SIZE_CAMERA))

        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", Build.VERSION_CODES.P)
        // On P the full-size camera needs the storage permissions as well, listed after CAMERA.
        assertArrayEquals(arrayOf(Manifest.permission.CAMERA) + storage, picker.getRequiredPermissions(MediaPicker.TYPE_PICTURE_FULL_SIZE_CAMERA))
    }

    @Test
    fun everyWayOutWithoutMediaIsACancelWithItsReason() {
        val denied = start(MediaPicker.TYPE_PICTURE_CROPPED_CAMERA)
        val request = shadowOf(denied).lastRequestedPermission
        // Denies the camera permission the picker asked for on start.
        denied.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            intArrayOf(PackageManager.PERMISSION_DENIED))
        assertCancelled(denied, "Permission Not granted")

        val gallery = start(MediaPicker.TYPE_PICTURE_FULL_SIZE_GALLERY)
        answer(gallery, Activity.RESULT_CANCELED, null)
        assertCancelled(gallery, "Canceled by user")

        // A given crop Uri sends the picker straight to the crop screen, and cancelling that
        // screen counts as a cancel by the user.
        val cropCancelled = start(MediaPicker.TYPE_CROPPED_URI, picture(10, 10))
        val crop = shadowOf(cropCancelled).nextStartedActivityForResult
        shadowOf(cropCancelled).receiveResult(crop.intent, Activity.RESULT_CANCELED, null)
        assertCancelled(cropCancelled, "Canceled by user")

        val back = start(MediaPicker.TYPE_VIDEO)
        back.onBackPressed()
        assertCancelled(back, "Canceled by user")

        // TYPE_NONE finishes at once with its own reason.
        assertCancelled(start(MediaPicker.TYPE_NONE), "Unknown media type")
    }

    @Test
    fun eachRequestDeliversItsUriCroppedOnlyInTheCropStates() {
        val gallery = start(MediaPicker.TYPE_PICTURE_FULL_SIZE_GALLERY)
        val picked = picture(30, 20)
        answer(gallery, Activity.RESULT_OK, Intent().setData(picked))
        // A full-size gallery pick hands back the picked Uri unchanged, and a video Uri is passed
        // through as it is.
        assertEquals(picked, shadowOf(gallery).resultIntent.data)

        val video = start(MediaPicker.TYPE_VIDEO)
        val clip = Uri.parse("content://media/external/video/media/7")
        answer(video, Activity.RESULT_OK, Intent().setData(clip))
        assertEquals(clip, shadowOf(video).resultIntent.data)

        val givenUri = start(MediaPicker.TYPE_CROPPED_URI, picture(120, 160))
        crop(givenUri)
        // The 120 by 160 picture is cropped to a square 120 high.
        assertEquals(120, BitmapFactory.decodeFile(shadowOf(givenUri).resultIntent.data!!.path).height)

        // the camera's picture is cropped, also when the picker was recreated while the camera was open
        val controller = Robolectric.buildActivity(MediaPickerActivity::class.java, intent(MediaPicker.TYPE_PICTURE_CROPPED_CAMERA)).setup()
        val request = shadowOf(controller.get()).lastRequestedPermission
        assertArrayEquals(arrayOf(Manifest.permission.CAMERA), request.requestedPermissions)
        controller.get().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        val camera = shadowOf(controller.get()).nextStartedActivityForResult.intent
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.action)
        // Writes a 50 by 80 PNG to the output Uri the picker put in the camera intent, where the
        // camera would save its photo.
        app.contentResolver.openOutputStream(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)!!)!!
            .use { bitmap(50, 80).compress(Bitmap.CompressFormat.PNG, 100, it) }
        // recreate() replaces the activity. The new instance gets the camera result with request
        // code 1001 and no data, and must still crop the photo at the earlier output Uri.
        val recreated = controller.recreate().get()
        recreated.onActivityResult(1001, Activity.RESULT_OK, null)
        crop(recreated)
        // The 50 by 80 photo comes back as a square 50 wide.
        assertEquals(50, BitmapFactory.decodeFile(shadowOf(recreated).resultIntent.data!!.path).width)

        // the photo picker's answer reaches a picker recreated while it was open
        val galleryController = Robolectric.buildActivity(MediaPickerActivity::class.java, intent(MediaPicker.TYPE_PICTURE_FULL_SIZE_GALLERY)).setup()
        val pick = shadowOf(galleryController.get()).nextStartedActivityForResult
        val recreatedGallery = galleryController.recreate().get()
        // The pick's own request code reaches the recreated instance, which still delivers the
        // picked Uri.
        recreatedGallery.onActivityResult(pick.requestCode, Activity.RESULT_OK, Intent().setData(picked))
        assertEquals(picked, shadowOf(recreatedGallery).resultIntent.data)
    }

    @Test
    fun aPickAfterACancelledCropIsDeliveredFullSize() {
        val delivered = mutableListOf<Int>()
        val picker = MediaPicker(Robolectric.buildActivity(Activity::class.java).setup().get(), object : MediaPicker.MediaPickerCallback {
            override fun onImageReady(uri: Uri, type: Int) { delivered += type }
            override fun onCancel(type: Int) { delivered += type }
            override fun onVideoReady(uri: Uri) {}
        })
        picker.updateCropPictureFromGalleryState()
        picker.onImagePicked(picture(30, 20))
        // The cancelled crop reports onCancel with the cropped gallery type and takes the picker
        // out of its crop state. The next pick is therefore delivered full size with the full-size
        // gallery type.
        picker.onActivityResult(UCrop.REQUEST_CROP, Activity.RESULT_CANCELED, null)
        picker.onImagePicked(picture(40, 20))
        assertEquals(listOf(MediaPicker.TYPE_PICTURE_CROPPED_GALLERY, MediaPicker.TYPE_PICTURE_FULL_SIZE_GALLERY), delivered)
    }

    private fun intent(type: Int, cropUri: Uri? = null): Intent {
        val intent = Intent(app, MediaPickerActivity::class.java).putExtra(MediaPickerActivity.EXTRA_MEDIA_TYPE, type)
        // The crop Uri extra is added only when one is given.
        cropUri?.let { intent.putExtra(MediaPickerActivity.EXTRA_CROP_URI, it) }
        return intent
    }

    private fun start(type: Int, cropUri: Uri? = null): MediaPickerActivity =
        Robolectric.buildActivity(MediaPickerActivity::class.java, intent(type, cropUri)).setup().get()

    /** The system photo picker answers. */
    private fun answer(activity: Activity, resultCode: Int, data: Intent?) {
        // nextStartedActivityForResult takes the oldest started request off the shadow's queue, so
        // each call answers a different request.
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, resultCode, data)
    }

    /** The user presses the crop button on the crop screen the picker opened. */
    private fun crop(activity: Activity) {
        // Checks that the request is the crop screen's before running it. Its own result is then
        // passed back as the picker's answer.
        val request = shadowOf(activity).nextStartedActivityForResult
        assertEquals(UCrop.REQUEST_CROP, request.requestCode)
        val cropScreen = Robolectric.buildActivity(UCropActivity::class.java, request.intent).setup().get()
        // The first Button found is the crop screen's confirm button.
        findButton(cropScreen.window.decorView)!!.performClick()
        shadowOf(activity).receiveResult(request.intent, shadowOf(cropScreen).resultCode, shadowOf(cropScreen).resultIntent)
    }

    /**
     * Searches depth first through the children in order and returns the first Button, or null
     * when there is none.
     */
    private fun findButton(view: View): Button? = when (view) {
        is Button -> view
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { findButton(view.getChildAt(it)) }
        else -> null
    }

    private fun assertCancelled(activity: Activity, reason: String) {
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).resultCode)
        assertEquals(reason, shadowOf(activity).resultIntent.getStringExtra(MediaPickerActivity.EXTRA_ACTIVITY_ERROR_RESULT))
    }

    private fun bitmap(width: Int, height: Int) = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)

    /** A picture in the app's cache, shared as the system picker shares one: a content Uri. */
    private fun picture(width: Int, height: Int): Uri {
        // The size is part of the name, so pictures of different sizes do not overwrite each
        // other.
        val file = File(app.cacheDir, "picked_$width-$height.png")
        file.outputStream().use { bitmap(width, height).compress(Bitmap.CompressFormat.PNG, 100, it) }
        // The authority comes from the content_provider string. It must match the app's provider
        // declaration, or getUriForFile throws.
        return FileProvider.getUriForFile(app, app.getString(R.string.content_provider), file)
    }
}
