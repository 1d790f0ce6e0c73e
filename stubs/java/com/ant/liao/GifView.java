/*
 * Stand-in for the third-party com.ant.liao.GifView, which no registry serves: an ImageView that
 * shows the given resource as a still image. Only the members the app calls are here.
 */
package com.ant.liao;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class GifView extends ImageView {

	public enum GifImageType {
		COVER
	}

	public GifView(Context context) {
		super(context);
	}

	public GifView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GifView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setGifImage(int resId) {
		setImageResource(resId);
	}

	/** A still image looks the same whatever the type, so the type is not kept. */
	public void setGifImageType(GifImageType type) {
	}
}
