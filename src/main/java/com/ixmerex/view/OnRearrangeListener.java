/*
 * Listener told the old and new index when an item is moved.
 */
package com.ixmerex.view;

/**
 * 拖动接口
 *
 */
public interface OnRearrangeListener {
	public void onRearrange(int oldIndex, int newIndex);
}
