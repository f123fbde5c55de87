/*
 * Downloads images over HTTP and keeps each one as a file in the app's cache directory, so later
 * reads decode it from disk. download blocks its thread. It returns at once when the file exists.
 * Otherwise it buffers the response body and hands it to LocalCache.save, which writes a temporary
 * file and renames it into place. File names come from a hash of the URL, so every LocalCache
 * method given the same URL resolves to the same file.
 */
package com.dalvibex.international.sdk.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.dalvibex.international.sdk.utils.AppUtils;
import com.dalvibex.international.sdk.utils.FileUtils;
import com.dalvibex.international.sdk.utils.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;

/**
 * Loads images by URL through a local file cache: each URL is downloaded once and kept under the
 * app's cache directory.
 */
public class ImageLoader {
    /**
     * Created lazily by getInstance; the second null check under the class lock keeps two racing
     * first calls from each making a loader.
     */
    private static ImageLoader instance;
    private final LocalCache localCache = new LocalCache();

    private ImageLoader() {
    }

    public static ImageLoader getInstance() {
        if (instance == null) {
            synchronized (ImageLoader.class) {
                if (instance == null) {
                    instance = new ImageLoader();
                }
            }
        }
        return instance;
    }

    public LocalCache getLocalCache() {
        return localCache;
    }

    /**
     * Blocking: downloads url into the local cache unless it is there already. Returns whether the
     * image is cached afterwards.
     */
    public boolean download(String url) {
        // A cache hit skips the network entirely; hasCache treats a missing or zero-length file as
        // not cached.
        if (localCache.hasCache(url)) {
            return true;
        }
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            // Both timeouts are in milliseconds, so connecting and each read wait at most 10
            // seconds.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            // Any status other than 200, such as 404, is logged and reported as not cached.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                LogUtil.e("image download error " + conn.getResponseCode() + ": " + url);
                return false;
            }
            // The whole body is held in memory before saving, so a read that fails midway writes
            // nothing to disk.
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream in = conn.getInputStream()) {
                FileUtils.copy(in, out);
            }
            localCache.save(url, out.toByteArray());
            return true;
        } catch (Exception e) {
            LogUtil.e("image download error: " + url + " " + e);
            return false;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    public static class LocalCache {

        private File getCacheFile(String url) {
            File dir = new File(AppUtils.getContext().getCacheDir(), "wan_image");
            dir.mkdirs();
            try {
                byte[] md5 = MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"));
                // %032x pads the unsigned 128-bit digest to 32 hex digits, so a digest whose first
                // byte is 0x0a still gives a name starting with 0a rather than a 31-character one.
                return new File(dir, String.format("%032x", new BigInteger(1, md5)));
            } catch (Exception e) {
                // If MD5 or UTF-8 is unavailable, the name falls back to the decimal hashCode of
                // the URL string.
                return new File(dir, String.valueOf(url.hashCode()));
            }
        }

        public boolean hasCache(String url) {
            // File.length returns 0 for a file that does not exist, so one check covers both a
            // missing and an empty file.
            return getCacheFile(url).length() > 0;
        }

        /**
         * Written to a temporary file first, so a broken write never leaves a half image behind.
         */
        void save(String url, byte[] data) throws Exception {
            File file = getCacheFile(url);
            File tmp = new File(file.getPath() + ".tmp");
            try (OutputStream os = new FileOutputStream(tmp)) {
                os.write(data);
            }
            if (!tmp.renameTo(file)) {
                throw new Exception("can't save " + file);
            }
        }

        public Bitmap getBitmap(String url) {
            // Returns null when nothing is cached; BitmapFactory.decodeFile also returns null for
            // a file it cannot decode.
            return hasCache(url) ? BitmapFactory.decodeFile(getCacheFile(url).getPath()) : null;
        }

        public void deleteCache(String url) {
            File file = getCacheFile(url);
            // Logs only when a file was actually removed, so deleting an uncached URL is silent.
            if (file.delete()) {
                LogUtil.i("image cache deleted: " + url);
            }
        }
    }
}
