/*
 * TextView that always reports itself as focused. It keeps all three constructors, so it can be
 * built from code or inflated from XML layouts.
 */
package com.ixmerex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class mTextView extends TextView {

	public mTextView(Context context) {
		super(context);
	}

	public mTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public mTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * Ignores real focus, so TextView logic that checks isFocused, such as marquee scrolling, acts
	 * as if the view had focus.
	 */
	@Override
	public boolean isFocused() {
		return true;
	}
}
