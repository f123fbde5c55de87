/*
 * Starts the system picker for an image and copies the chosen content into the app's cache dir, so
 * the caller gets a file path instead of a content Uri. The caller forwards onActivityResult to
 * isSuccess, which copies once per result Intent, and then reads the path from getPhotoPath.
 */
package com.dalvibex.international.sdk.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/** Lets the player pick an image from the gallery for a page's file input. */
public class PhotoUtils {
    private static final int REQUEST_ALBUM = 3001;

    private final Activity activity;
    private Intent picked;
    private String photoPath;

    private PhotoUtils(Activity activity) {
        this.activity = activity;
    }

    /**
     * Each call returns a new helper, so getPhotoPath must be asked of the same instance that ran
     * isSuccess.
     */
    public static PhotoUtils getInstance(Activity activity) {
        return new PhotoUtils(activity);
    }

    public void openAlbum() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        activity.startActivityForResult(intent, REQUEST_ALBUM);
    }

    /** True when the result is a picked image, which is then copied to a file (getPhotoPath). */
    public boolean isSuccess(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_ALBUM || resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
            return false;
        }
        // Checking the same Intent a second time reuses the earlier copy instead of writing
        // another cache file.
        if (picked != data) {
            picked = data;
            photoPath = copy(data.getData());
        }
        return photoPath != null;
    }

    public String getPhotoPath() {
        return photoPath;
    }

    private String copy(Uri uri) {
        // The file is named .jpg whatever the picked format, and the timestamp keeps names apart.
        File file = new File(activity.getCacheDir(), "wan_photo_" + System.currentTimeMillis() + ".jpg");
        try (InputStream in = activity.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            FileUtils.copy(in, out);
            return file.getPath();
        } catch (Exception e) {
            LogUtil.e("photo copy error: " + e.getMessage());
            return null;
        }
    }
}
