/*
 * The post editor. onCreateView fills in the text and any existing photo from the arguments. The
 * add-photo button opens MediaPickerActivity; its result is copied into the cache and compressed,
 * and onCompressionCompleted makes that file the picked photo and shows it. publish() checks the
 * input, encodes the picked photo, and either edits the post named by postId or creates a new one
 * on the premium or fan wall. On success the activity returns RESULT_OK and finishes.
 */
package com.talnotec.app.main.homefeed.makepost

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Base64
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import androidx.fragment.app.Fragment
import com.facebook.drawee.view.SimpleDraweeView
import com.talnotec.app.R
import com.talnotec.app.TalnoTecApp
import com.talnotec.app.data.models.request.PostRequest
import com.talnotec.app.data.models.response.homefeed.Post
import com.talnotec.app.dialogs.ErrorDialog
import com.talnotec.app.main.mediapicker.MediaPicker
import com.talnotec.app.main.mediapicker.MediaPickerActivity
import com.talnotec.app.main.navigation.NavigationDrawerFragment
import com.talnotec.app.network.serverMessage
import com.talnotec.app.utility.CompressionCallback
import com.talnotec.app.utility.MediaUtils
import com.talnotec.app.utility.Utilities
import com.talnotec.app.utility.Utils
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * The post editor: a text and an optional photo from the media picker. A new post goes to the fan
 * or premium wall the user is on; an edited post keeps its wall.
 */
class MakeAPostFragment : Fragment(), CompressionCallback {

    private lateinit var postText: EditText
    private lateinit var photoPreview: SimpleDraweeView
    private lateinit var publishButton: Button
    /**
     * Only a photo picked in this editor; a photo from the arguments is shown but not kept here,
     * so an edit without a new pick sends a null photo.
     */
    private var pickedPhoto: Uri? = null

    /**
     * Read from the arguments on every use; null means a new post.
     */
    private val postId get() = arguments?.getString(PostBundleBuilder.POST_ID)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_make_a_post, container, false)
        postText = view.findViewById(R.id.post_text)
        photoPreview = view.findViewById(R.id.photo_preview)
        publishButton = view.findViewById(R.id.publish_button)
        // On restore the EditText brings back its own text, and setting it again would overwrite
        // what the user typed.
        if (savedInstanceState == null) postText.setText(arguments?.getString(PostBundleBuilder.TEXT))
        arguments?.getString(PostBundleBuilder.PHOTO_URL)?.let { showPhoto(Uri.parse(it)) }
        view.findViewById<View>(R.id.add_photo_button).setOnClickListener { pickPhoto() }
        publishButton.setOnClickListener { publish() }
        return view
    }

    /** The media picker, for a picture from the gallery. */
    private fun pickPhoto() {
        val intent = Intent(requireContext(), MediaPickerActivity::class.java)
            .putExtra(MediaPickerActivity.EXTRA_MEDIA_TYPE, MediaPicker.TYPE_PICTURE_FULL_SIZE_GALLERY)
        startActivityForResult(intent, PICK_PHOTO_REQUEST_CODE)
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled pick, or the result of any other request, is ignored.
        if (requestCode == PICK_PHOTO_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            // The picked photo is copied into the cache and compressed there before it is shown and uploaded.
            data?.data?.let { Utilities.copyFileToCache(requireContext(), it) }?.let {
                MediaUtils.compressImageFile(requireContext(), it, requestCode, this)
            }
        }
    }

    /**
     * The requestCode comes back from compressImageFile and is not used here.
     */
    override fun onCompressionCompleted(uri: Uri, requestCode: Int) {
        pickedPhoto = uri
        showPhoto(uri)
    }

    override fun onTranscodingProgress(progress: Int) {}

    override fun onTranscodingCancelled() {}

    /**
     * Cancels any compression still running and deletes the cached copies once the editor is gone.
     */
    override fun onDestroy() {
        super.onDestroy()
        MediaUtils.cancelCompressionJobs()
        context?.let {
            Utilities.deleteNewPostCache(it)
            Utilities.deleteCacheDir(it)
        }
    }

    private fun showPhoto(uri: Uri) {
        photoPreview.visibility = View.VISIBLE
        photoPreview.setImageURI(uri)
    }

    private fun publish() {
        val text = postText.text.toString().trim()
        // Text is trimmed first, so text that is only whitespace counts as empty; a post needs
        // text or a picked photo.
        if (text.isEmpty() && pickedPhoto == null) {
            showError(getString(R.string.post_needs_text))
            return
        }
        if (!Utils.isConnectedToInternet()) {
            showError(getString(R.string.snackbar_no_internet))
            return
        }
        val request = PostRequest(text, pickedPhoto?.let { photoAsDataUri(it) })
        val api = TalnoTecApp.apiServiceInstance
        // An edit when postId is present; otherwise a create, on the wall the drawer reports at
        // this moment.
        val call = postId?.let { api.editPost(it, request) }
            ?: api.createPost(if (NavigationDrawerFragment.isPremiumWall) "premium" else "fan", request)
        // Disabled to stop a second submit. It is enabled again only on error, because success
        // finishes the activity.
        publishButton.isEnabled = false
        call.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ onPublished(it) }, {
                publishButton.isEnabled = true
                showError(serverMessage(it))
            })
    }

    /** The picked file as a data URI, the form the server keeps photos in. */
    private fun photoAsDataUri(uri: Uri): String {
        val resolver = requireContext().contentResolver
        // Runs on the main thread inside publish(), reading the whole file into memory; !! throws
        // if the resolver cannot open the URI.
        val bytes = resolver.openInputStream(uri)!!.use { it.readBytes() }
        // A missing MIME type falls back to image/jpeg. NO_WRAP keeps the base64 on one line; for
        // example, 3 bytes of image/png become "data:image/png;base64," followed by 4 characters.
        return "data:${resolver.getType(uri) ?: "image/jpeg"};base64," + Base64.encodeToString(bytes, Base64.NO_WRAP)
    }

    /** An edit tells the screen that opened the editor the post's photo ("" without one). */
    private fun onPublished(post: Post) {
        val result = Intent()
        // Only edits put the extra; a new post returns an empty result intent.
        if (postId != null) result.putExtra(EDITED_PHOTOS, post.photo?.url.orEmpty())
        requireActivity().setResult(Activity.RESULT_OK, result)
        requireActivity().finish()
    }

    private fun showError(message: String?) {
        ErrorDialog.newInstance(activity)
            .displayError(Utils.getErrorMessageOrDefault(message, R.string.something_went_wrong, activity))
    }

    companion object {
        const val EDITED_PHOTOS = "edited_photos"
        /**
         * Also passed to compressImageFile as the request code that onCompressionCompleted
         * receives.
         */
        private const val PICK_PHOTO_REQUEST_CODE = 1
    }
}
