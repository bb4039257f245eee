/*
 * Starts gallery, camera or video requests and a square crop, and reports each outcome to a
 * callback as a URI with a media type code. currentState is set before a request and decides
 * whether a picked or captured image goes on to cropPicture instead of being reported, and which
 * cropped type the crop result carries. A camera capture writes into a new file exposed through a
 * FileProvider URI, kept in currentPictureUri so it can be read back when the result arrives.
 * Results come in through onActivityResult by request code, or through onImagePicked and
 * onVideoPicked from a host that runs its own picker. saveState and restoreState carry the state
 * and the URI across recreation of the host activity.
 */
package com.talnotec.app.main.mediapicker;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.annotation.IntDef;
import androidx.core.content.FileProvider;

import com.talnotec.app.R;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.IOException;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.ref.WeakReference;

public class MediaPicker {

    /**
     * Type codes passed to the callback and used by callers to choose permissions. TYPE_NONE marks
     * the absence of a crop flow, and onCancel and onCroppedImageReady never report it.
     */
    public static final int TYPE_PICTURE_FULL_SIZE_GALLERY = 0;
    public static final int TYPE_PICTURE_FULL_SIZE_CAMERA = 1;
    public static final int TYPE_PICTURE_CROPPED_GALLERY = 2;
    public static final int TYPE_PICTURE_CROPPED_CAMERA = 3;
    public static final int TYPE_CROPPED_URI = 4;
    public static final int TYPE_VIDEO = 5;
    public static final int TYPE_NONE = -1;
    private static final String INTENT_FILTER_TYPE_VIDEO = "video/*";
    private static final String EXTRA_STATE = "extra_state";
    private static final String EXTRA_CURRENT_PICTURE_URI = "extra_current_picture_uri";

    /**
     * Flow states held in currentState. They are separate from the type codes above and are never
     * passed to the callback.
     */
    private static final int STATE_CROP_PICTURE_FROM_GALLERY = 1;
    private static final int STATE_CROP_PICTURE_FROM_CAMERA = 2;
    private static final int STATE_NONE = 3;
    private static final int STATE_CROP_PICTURE_FROM_URI = 4;

    /**
     * Codes used to match results in onActivityResult. Crop results come back under
     * UCrop.REQUEST_CROP instead.
     */
    private static final int REQUEST_CODE_OPEN_GALLERY = 1000;
    private static final int REQUEST_CODE_TAKE_PICTURE = 1001;
    private static final int REQUEST_CODE_OPEN_VIDEO = 1002;

    private static final String CROP_IMAGE_NAME = "cropped_image";

    /**
     * Held weakly so the picker does not keep the activity alive. getActivity throws once it has
     * been collected.
     */
    private final WeakReference<Activity> weakReference;
    private final MediaPickerCallback pickerCallback;
    private final FileManager fileManager;

    /**
     * Decides whether a gallery or camera result goes on to cropping, and which type a crop result
     * is reported as. It stays STATE_NONE unless a crop flow sets it, and goes back to STATE_NONE
     * once a flow delivers or cancels.
     */
    private int currentState;
    /**
     * Content URI the camera writes to. The camera result is handled without reading its intent,
     * so this URI is the only record of where the picture went.
     */
    private Uri currentPictureUri;

    public MediaPicker(final Activity activity, final MediaPickerCallback pickerCallback) {
        this.weakReference = new WeakReference<>(activity);
        this.fileManager = new FileManager(activity);
        this.pickerCallback = pickerCallback;
        this.currentState = STATE_NONE;
    }

    /**
     * Example: TYPE_PICTURE_FULL_SIZE_CAMERA on Android 10 or later yields only CAMERA. TYPE_VIDEO
     * on Android 11 or later yields an empty array, and so does TYPE_NONE.
     */
    public String[] getRequiredPermissions(@MediaType final int mediaType) {
        switch (mediaType) {
            case TYPE_PICTURE_CROPPED_GALLERY:
            case TYPE_PICTURE_FULL_SIZE_GALLERY:
            case TYPE_CROPPED_URI:
            case TYPE_VIDEO:
                return getAccessPermissions();
            case TYPE_PICTURE_CROPPED_CAMERA:
            case TYPE_PICTURE_FULL_SIZE_CAMERA:
                return getCameraAccessPermissions();
            default:
                break;
        }
        return new String[0];
    }

    private String[] getAccessPermissions() {
        String[] permissions = {};
        // From Android 11 (R) on, the gallery and video paths ask for no storage permission.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            permissions = new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE};
        }
        return permissions;
    }

    private String[] getCameraAccessPermissions() {
        String[] permissions;
        // Below Android 10 (Q), the camera path also asks for storage permissions. From Q on, it
        // asks only for CAMERA.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {

            permissions = new String[] {Manifest.permission.CAMERA,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE};
        } else {
            permissions = new String[] {Manifest.permission.CAMERA};
        }
        return permissions;
    }

    public void saveState(final Bundle bundle) {
        if (bundle == null) {
            return;
        }
        // Saved so that a crop flow and the camera output URI survive recreation while another
        // activity is in front.
        bundle.putInt(EXTRA_STATE, currentState);
        bundle.putParcelable(EXTRA_CURRENT_PICTURE_URI, currentPictureUri);
    }

    public void restoreState(final Bundle bundle) {
        if (bundle == null) {
            return;
        }
        currentState = bundle.getInt(EXTRA_STATE);
        currentPictureUri = bundle.getParcelable(EXTRA_CURRENT_PICTURE_URI);
    }

    private Activity getActivity() {
        if (weakReference.get() == null) {
            throw new IllegalStateException("Activity is not present anymore");
        }
        return weakReference.get();
    }

    private String getFileProvider() {
        return weakReference.get().getString(R.string.content_provider);
    }

    public void pickPictureFromGallery() {
        final Intent getImageIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        getActivity().startActivityForResult(getImageIntent, REQUEST_CODE_OPEN_GALLERY);
    }

    public void pickVideoFromGallery() {
        final Intent getVideoIntent = new Intent(Intent.ACTION_PICK);
        getVideoIntent.setDataAndType(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, INTENT_FILTER_TYPE_VIDEO);
        getActivity().startActivityForResult(getVideoIntent, REQUEST_CODE_OPEN_VIDEO);
    }

    public void takePictureFromCamera() throws IOException {
        final File file = fileManager.createPictureFile();
        // The URI is stored before launching, so the result handler and saveState can read it.
        currentPictureUri = FileProvider.getUriForFile(getActivity(), getFileProvider(), file);
        final Intent getImageFromCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        getImageFromCamera.putExtra(MediaStore.EXTRA_OUTPUT, currentPictureUri);
        getActivity().startActivityForResult(getImageFromCamera, REQUEST_CODE_TAKE_PICTURE);
    }

    public void updateCropPictureFromGalleryState() {
        currentState = STATE_CROP_PICTURE_FROM_GALLERY;
    }

    /**
     * Sets the flag before cropPicture is called with a given URI, so the crop result is reported
     * as TYPE_CROPPED_URI.
     */
    public void updateCropPictureFromUriState() {
        currentState = STATE_CROP_PICTURE_FROM_URI;
    }

    /**
     * The state must be set before the camera starts, so that its OK result is sent to cropPicture
     * instead of being reported.
     */
    public void cropPictureFromCamera() throws IOException {
        currentState = STATE_CROP_PICTURE_FROM_CAMERA;
        takePictureFromCamera();
    }

    public void cropPicture(final Uri pictureUri) {
        // Crops are written under the cache directory in a crop folder, which is created on first
        // use.
        final File croppedImagesFolder = new File(getActivity().getCacheDir(), "/crop/");
        if (!croppedImagesFolder.exists()) {
            croppedImagesFolder.mkdirs();
        }
        // The timestamp suffix gives each crop its own file name, so an earlier crop is not
        // overwritten.
        final Uri destinationUri = Uri.fromFile(new File(croppedImagesFolder, CROP_IMAGE_NAME + "_" + System.currentTimeMillis()));
        final UCrop.Options options = new UCrop.Options();
        options.setToolbarTitle(getActivity().getString(R.string.crop_image_activity_name));
        options.setToolbarCropDrawable(R.drawable.checkmark_symbol);
        // A 1:1 ratio fixes the crop to a square, and the grid and a scale limit of 4 apply inside
        // the crop screen.
        options.withAspectRatio(1, 1);
        options.setShowCropGrid(true);
        options.setMaxScaleMultiplier(4);
        // UCrop's result comes back to the activity's onActivityResult under UCrop.REQUEST_CROP.
        UCrop.of(pictureUri, destinationUri)
                .withOptions(options)
                .start(getActivity());
    }

    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        switch (requestCode) {
            case REQUEST_CODE_OPEN_GALLERY:
                if (resultCode == Activity.RESULT_OK) {
                    // In a crop flow it returns after starting the crop, so the uncropped image is
                    // not also reported. The state stays set until the crop result arrives.
                    if (currentState == STATE_CROP_PICTURE_FROM_GALLERY) {
                        cropPicture(data.getData());
                        return;
                    }
                    onGalleryImagePicked(data.getData());
                } else {
                    onImagePickedCancel();
                }
                break;
            case REQUEST_CODE_TAKE_PICTURE:
                if (resultCode == Activity.RESULT_OK) {
                    if (currentState == STATE_CROP_PICTURE_FROM_CAMERA) {
                        // Uses the URI from takePictureFromCamera, or the restored one if the
                        // activity was recreated in the meantime.
                        cropPicture(currentPictureUri);
                        return;
                    }
                    onCameraPictureTaken(currentPictureUri);
                } else {
                    // A cancelled camera is reported as full-size camera even in a crop flow, and
                    // onCancel clears the state.
                    onCancel(TYPE_PICTURE_FULL_SIZE_CAMERA);
                }
                break;
            case REQUEST_CODE_OPEN_VIDEO:
                if (resultCode == Activity.RESULT_OK) {
                    onVideoPicked(data.getData());
                } else {
                    onVideoPickedCancel();
                }
                break;
            case UCrop.REQUEST_CROP:
                // A non-OK result, or an OK one with no output URI, falls through to the cancel
                // below.
                if (resultCode == Activity.RESULT_OK) {
                    final Uri croppedImageUri = UCrop.getOutput(data);
                    if (croppedImageUri != null) {
                        onCroppedImageReady(croppedImageUri);
                        return;
                    }
                }
                // getImageCroppingType is evaluated as the argument, before onCancel resets the
                // state, so it still sees the crop flow.
                onCancel(getImageCroppingType());
                break;
            default:
                break;
        }
    }

    /**
     * Same branching as the gallery result in onActivityResult, for hosts that deliver the picked
     * URI themselves.
     */
    void onImagePicked(final Uri data) {
        if (currentState == STATE_CROP_PICTURE_FROM_GALLERY) {
            cropPicture(data);
        } else {
            onGalleryImagePicked(data);
        }
    }

    void onImagePickedCancel() {
        onCancel(TYPE_PICTURE_FULL_SIZE_GALLERY);
    }

    void onVideoPicked(final Uri data) {
        if (pickerCallback != null) {
            pickerCallback.onVideoReady(data);
        }
    }

    void onVideoPickedCancel() {
        onCancel(TYPE_VIDEO);
    }

    private void onGalleryImagePicked(final Uri data) {
        if (pickerCallback != null) {
            pickerCallback.onImageReady(data, TYPE_PICTURE_FULL_SIZE_GALLERY);
        }
    }

    private void onCameraPictureTaken(final Uri data) {
        if (pickerCallback != null) {
            pickerCallback.onImageReady(data, TYPE_PICTURE_FULL_SIZE_CAMERA);
        }
    }

    private void onCroppedImageReady(final Uri croppedImageUri) {
        // The type is read before the reset, because getImageCroppingType returns TYPE_NONE once
        // the state is STATE_NONE.
        final int croppingType = getImageCroppingType();
        currentState = STATE_NONE;
        // When no crop flow is recorded, the type is TYPE_NONE and the callback is not called.
        if (pickerCallback != null && croppingType != TYPE_NONE) {
            pickerCallback.onImageReady(croppedImageUri, croppingType);
        }
    }

    /**
     * Example: STATE_CROP_PICTURE_FROM_CAMERA maps to TYPE_PICTURE_CROPPED_CAMERA. STATE_NONE, and
     * any value that is not a state constant, maps to TYPE_NONE.
     */
    private int getImageCroppingType() {
        switch (currentState) {
            case STATE_CROP_PICTURE_FROM_GALLERY:
                return TYPE_PICTURE_CROPPED_GALLERY;
            case STATE_CROP_PICTURE_FROM_CAMERA:
                return TYPE_PICTURE_CROPPED_CAMERA;
            case STATE_CROP_PICTURE_FROM_URI:
                return TYPE_CROPPED_URI;
            case STATE_NONE:
            default:
                return TYPE_NONE;
        }
    }

    private void onCancel(@MediaType final int type) {
        currentState = STATE_NONE;
        if (pickerCallback != null && type != TYPE_NONE) {
            pickerCallback.onCancel(type);
        }
    }

    @Retention(RetentionPolicy.SOURCE)
    private @interface PickerState {
    }

    /**
     * Lets lint check that ints passed where a MediaType is expected are among these constants.
     */
    @IntDef({TYPE_PICTURE_FULL_SIZE_GALLERY, TYPE_PICTURE_FULL_SIZE_CAMERA, TYPE_PICTURE_CROPPED_GALLERY,
            TYPE_PICTURE_CROPPED_CAMERA, TYPE_CROPPED_URI, TYPE_VIDEO, TYPE_NONE})
    @Retention(RetentionPolicy.SOURCE)
    public @interface MediaType {
    }

    public interface MediaPickerCallback {

        void onImageReady(final Uri uri, @MediaType final int type);

        void onCancel(@MediaType final int type);

        void onVideoReady(final Uri uri);
    }
}
