/*
 * Runs one media request, chosen by the EXTRA_MEDIA_TYPE extra, and finishes with its outcome.
 * onCreate builds a MediaPicker, reads the extras, checks the picker's permissions through
 * BasePermissionActivity, and then executeRequest starts the flow. From Android 11 on, gallery
 * images and videos come from the photo picker launchers; below that, and for the camera and crop
 * paths, results arrive through onActivityResult and are forwarded to the picker. The picker's
 * callbacks finish with RESULT_OK and the URI, or with RESULT_CANCELED and a cause in
 * EXTRA_ACTIVITY_ERROR_RESULT.
 */
package com.talnotec.app.main.mediapicker;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.PickVisualMediaRequest;
import androidx.activity.result.contract.ActivityResultContracts;

import com.talnotec.app.logs.TalnoTecLogger;

import java.io.IOException;

public class MediaPickerActivity extends BasePermissionActivity implements MediaPicker.MediaPickerCallback {

    private static final String TAG = MediaPickerActivity.class.getName();

    /**
     * EXTRA_MEDIA_TYPE is required and holds a MediaPicker type code. EXTRA_CROP_URI is read only
     * for TYPE_CROPPED_URI.
     */
    public static final String EXTRA_MEDIA_TYPE = "extra_media_type";
    public static final String EXTRA_CROP_URI = "extra_crop_uri";
    public static final String EXTRA_ACTIVITY_ERROR_RESULT = "extra_activity_error_result";

    private MediaPicker mediaPicker;
    private int mediaType;
    private Uri cropUri;

    // Registered as the activity is made, so a picker that was open while the activity was
    // recreated still hands its result to the new one.
    private final ActivityResultLauncher<PickVisualMediaRequest> imagePickerLauncher =
            registerForActivityResult(new ActivityResultContracts.PickVisualMedia(), uri -> {
                // A null URI means the user closed the photo picker without choosing.
                if (uri != null) {
                    mediaPicker.onImagePicked(uri);
                } else {
                    mediaPicker.onImagePickedCancel();
                }
            });
    /**
     * Counterpart for videos, limited to video items.
     */
    private final ActivityResultLauncher<PickVisualMediaRequest> videoPickerLauncher =
            registerForActivityResult(new ActivityResultContracts.PickVisualMedia(), uri -> {
                if (uri != null) {
                    mediaPicker.onVideoPicked(uri);
                } else {
                    mediaPicker.onVideoPickedCancel();
                }
            });

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The picker must exist before restoreState, and before any result is forwarded to it.
        mediaPicker = new MediaPicker(this, this);
        readExtras();
        // On recreation the request is not started again. The pending result reaches the restored
        // picker through onActivityResult or the photo picker's launcher instead.
        if (savedInstanceState != null) {
            mediaPicker.restoreState(savedInstanceState);
        } else {
            final String[] permissions = mediaPicker.getRequiredPermissions(mediaType);
            // When all permissions are already held, the request starts at once. Otherwise it
            // starts from onPermissionResult.
            if (isPermissionRequired(permissions)) {
                grantPermissions(permissions);
            } else {
                executeRequest();
            }
        }
    }

    private void executeRequest() {
        switch (mediaType) {
            case MediaPicker.TYPE_PICTURE_FULL_SIZE_GALLERY:
                pickImageFromGallery();
                break;
            case MediaPicker.TYPE_PICTURE_FULL_SIZE_CAMERA:
                takeImageFromCamera();
                break;
            case MediaPicker.TYPE_PICTURE_CROPPED_GALLERY:
                cropImageFromGallery();
                break;
            case MediaPicker.TYPE_PICTURE_CROPPED_CAMERA:
                cropImageFromCamera();
                break;
            case MediaPicker.TYPE_CROPPED_URI:
                cropImageFromUri();
                break;
            case MediaPicker.TYPE_VIDEO:
                pickVideo();
                break;
            // TYPE_NONE ends the activity with an error. Any other value that is not listed starts
            // nothing.
            case MediaPicker.TYPE_NONE:
                finishWithError("Unknown media type");
                break;
            default:
                break;
        }
    }

    private void readExtras() {
        // An intent without the type extra is refused outright, so the default TYPE_NONE below is
        // reached only if a caller passes it explicitly.
        if (getIntent() == null || getIntent().getExtras() == null || !getIntent().hasExtra(EXTRA_MEDIA_TYPE)) {
            throw new IllegalArgumentException("This activity cannot function without extras");
        }
        mediaType = getIntent().getIntExtra(EXTRA_MEDIA_TYPE, MediaPicker.TYPE_NONE);
        // May be null when the extra is absent.
        cropUri = getIntent().getParcelableExtra(EXTRA_CROP_URI);
    }

    private void takeImageFromCamera() {
        try {
            mediaPicker.takePictureFromCamera();
        } catch (IOException e) {
            TalnoTecLogger.e(TAG, e.getMessage(), e);
            finishWithError("Unable to take image form camera: " + e.getMessage());
        }
    }

    private void pickImageFromGallery() {
        // Below Android 11, the picker's ACTION_PICK intent is used and its result comes through
        // onActivityResult. From Android 11 on, the photo picker is used.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            mediaPicker.pickPictureFromGallery();
        } else {
            imagePickerLauncher.launch(new PickVisualMediaRequest.Builder()
                    .setMediaType(ActivityResultContracts.PickVisualMedia.ImageOnly.INSTANCE)
                    .build());
        }
    }

    private void cropImageFromGallery() {
        // The crop state is set before either pick path, so both route the chosen image to
        // cropping.
        mediaPicker.updateCropPictureFromGalleryState();
        pickImageFromGallery();
    }

    private void cropImageFromCamera() {
        try {
            mediaPicker.cropPictureFromCamera();
        } catch (IOException e) {
            TalnoTecLogger.e(TAG, e.getMessage(), e);
            finishWithError("Unable to crop image form camera: " + e.getMessage());
        }
    }

    private void cropImageFromUri() {
        mediaPicker.updateCropPictureFromUriState();
        // The state must come first so that the crop result is reported as TYPE_CROPPED_URI rather
        // than dropped as TYPE_NONE.
        mediaPicker.cropPicture(cropUri);
    }

    private void pickVideo() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            mediaPicker.pickVideoFromGallery();
        } else {
            videoPickerLauncher.launch(new PickVisualMediaRequest.Builder()
                    .setMediaType(ActivityResultContracts.PickVisualMedia.VideoOnly.INSTANCE)
                    .build());
        }
    }

    private boolean isPermissionRequired(final String[] permissions) {
        return !hasPermissions(permissions);
    }

    @Override
    protected void onPermissionResult(final boolean havePermission) {
        if (havePermission) {
            executeRequest();
        } else {
            finishWithError("Permission Not granted");
        }
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        // Picker state is written into the same bundle that onCreate later hands to restoreState.
        mediaPicker.saveState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded, and the picker ignores request codes it does not know.
        mediaPicker.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onImageReady(final Uri uri, @MediaPicker.MediaType final int type) {
        finishWithOkResult(uri);
    }

    @Override
    public void onCancel(@MediaPicker.MediaType final int type) {
        // Every cancel type ends with the same cause string.
        finishWithError("Canceled by user");
    }

    @Override
    public void onBackPressed() {
        // Back is turned into an error result instead of the default handling.
        finishWithError("Canceled by user");
    }

    @Override
    public void onVideoReady(final Uri uri) {
        finishWithOkResult(uri);
    }

    private void finishWithOkResult(final Uri uri) {
        setResult(Activity.RESULT_OK, createResultSuccessIntent(uri));
        finish();
    }

    private void finishWithError(final String cause) {
        setResult(Activity.RESULT_CANCELED, createResultErrorIntent(cause));
        finish();
    }

    private Intent createResultSuccessIntent(final Uri uri) {
        final Intent intentResult = new Intent();
        intentResult.setData(uri)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intentResult;
    }

    private Intent createResultErrorIntent(final String cause) {
        final Intent intentResult = new Intent();
        intentResult.putExtra(EXTRA_ACTIVITY_ERROR_RESULT, cause);
        return intentResult;
    }
}
