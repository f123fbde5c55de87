package com.dalvibex.international.sdk.floatview;

import com.dalvibex.international.sdk.image.ImageLoader;
import com.dalvibex.international.sdk.utils.LogUtil;

import java.util.List;

/**
 * Downloads the float view's images into the image cache on a background thread, then calls back
 * on that thread. A failed image is logged and skipped; FloatManager leaves out what is missing.
 */
public class FloatImageDownload {

    public FloatImageDownload(final List<String> imgList, final OnDownLoadFinishBack finishBack) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (String url : imgList) {
                    if (!ImageLoader.getInstance().download(url)) {
                        LogUtil.e("float image download failed: " + url);
                    }
                }
                finishBack.onFinish();
            }
        }).start();
    }

    public interface OnDownLoadFinishBack {
        void onFinish();
    }
}
