/*
 * Callback for a click or long click on a graph item, given its position.
 */
package com.sm3.JGraph.inter;

public interface OnGraphItemListener {
    public void onItemClick(int position);
    public void onItemLongClick(int position);
}
