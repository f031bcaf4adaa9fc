package com.dalterio.framework.image;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * Result of an ImageLoader load, delivered on the main thread with the view the load was for.
 */
public interface ImageLoadCallback {

    /**
     * The loader never sets the image. The view is passed so the callee decides what to do with
     * it.
     */
    void onLoadSuccess(ImageView imageView, Bitmap bitmap, String url);

    void onLoadFailed(ImageView imageView, String url, String message);
}
