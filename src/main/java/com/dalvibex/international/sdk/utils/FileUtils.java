/*
 * File helpers built on the application context from AppUtils. copy is a buffered stream copy, and
 * download hands a URL to the system DownloadManager. saveImage writes a bitmap as a PNG into
 * public Pictures, then runs a gallery scan and shows a toast.
 */
package com.dalvibex.international.sdk.utils;

import android.app.DownloadManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

    /** Copies all of in to out; closes neither. */
    public static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[8192];
        int n;
        // Reads 8 KB at a time and writes only the n bytes actually read; the loop ends when read
        // returns -1 at the end of the stream.
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
    }

    /** Hands the file to the system's download manager, which saves it in Downloads and shows its progress. */
    public static void download(String url) {
        Context context = AppUtils.getContext();
        Uri uri = Uri.parse(url);
        DownloadManager.Request request = new DownloadManager.Request(uri);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        // The file name is the URL's last path segment, e.g. ".../files/game.apk" is saved as
        // Downloads/game.apk.
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, uri.getLastPathSegment());
        ((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
    }

    /** Saves a PNG in the public Pictures folder, under the app's name, and tells the gallery. */
    public static File saveImage(Bitmap bitmap) {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), AppUtils.getAppName());
        File file = new File(dir, "screenshot_" + System.currentTimeMillis() + ".png");
        try {
            // The result of mkdirs is not checked; if the folder cannot be made, the
            // FileOutputStream fails and the catch returns null.
            dir.mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                // PNG is lossless, so the quality value 100 has no effect; try-with-resources
                // closes the file before the scan reads it.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            MediaScannerConnection.scanFile(AppUtils.getContext(), new String[]{file.getPath()}, null, null);
            ToastUtil.showShort(AppUtils.getContext().getString(ResourceUtil.getResStr("wan_toast_screenshot_saved")));
            return file;
        } catch (Exception e) {
            LogUtil.e("save image error: " + e.getMessage());
            return null;
        }
    }
}
