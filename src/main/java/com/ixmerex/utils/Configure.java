package com.ixmerex.utils;

import android.content.Context;

/**
 * 配置: the screen values that the grids size their cells from.
 */
public class Configure {

	public static int screenWidth;

	public static void init(Context context) {
		screenWidth = context.getResources().getDisplayMetrics().widthPixels;
	}
}
