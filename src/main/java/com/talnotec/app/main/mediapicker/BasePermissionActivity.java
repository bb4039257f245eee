package com.talnotec.app.main.mediapicker;

import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * An activity that asks for runtime permissions and hands the outcome to onPermissionResult.
 */
public abstract class BasePermissionActivity extends AppCompatActivity {

    private static final int REQUEST_CODE_PERMISSIONS = 2000;

    /**
     * True when every permission is already granted, so also for an empty array.
     */
    public boolean hasPermissions(final String[] permissions) {
        for (final String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public void grantPermissions(final String[] permissions) {
        ActivityCompat.requestPermissions(this, permissions, REQUEST_CODE_PERMISSIONS);
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, @NonNull final String[] permissions,
                                           @NonNull final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CODE_PERMISSIONS) {
            // An interrupted request comes back with no results and counts as a denial.
            boolean granted = grantResults.length > 0;
            for (final int grantResult : grantResults) {
                granted &= grantResult == PackageManager.PERMISSION_GRANTED;
            }
            onPermissionResult(granted);
        }
    }

    protected abstract void onPermissionResult(final boolean havePermission);
}
