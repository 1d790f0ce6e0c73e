/*
 * Callback that hands implementers a clicked item's catId and catName.
 */
package com.ixmerex.interfaces;

public interface OnCatsItemClickListener {
    void onCatsItemClick(String catId, String catName);
}
