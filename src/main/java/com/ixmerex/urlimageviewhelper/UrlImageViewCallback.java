/*
 * Callback given the ImageView, loaded bitmap, URL and whether the bitmap came from cache.
 */
package com.ixmerex.urlimageviewhelper;

import android.graphics.Bitmap;
import android.widget.ImageView;

public interface UrlImageViewCallback {
    public void onLoaded(ImageView imageView, Bitmap loadedBitmap, String url, boolean loadedFromCache);
}
