package com.talnotec.app.main.mediapicker;

import android.app.Activity;

import java.io.File;
import java.io.IOException;

/**
 * Makes the files the camera writes its pictures to, under the cache folder that the app's
 * FileProvider shares (res/xml/file_paths.xml).
 */
public class FileManager {

    private static final String PICTURES_FOLDER = "pictures";

    private final File picturesFolder;

    public FileManager(final Activity activity) {
        this.picturesFolder = new File(activity.getCacheDir(), PICTURES_FOLDER);
    }

    public File createPictureFile() throws IOException {
        if (!picturesFolder.isDirectory() && !picturesFolder.mkdirs()) {
            throw new IOException("Cannot create " + picturesFolder);
        }
        return File.createTempFile("picture_", ".jpg", picturesFolder);
    }
}
