/*
 * Callback interface that receives the position of a clicked grid item.
 */
package com.dorravik.wemap.listener;

public interface GridListListener {
	public void doGridClick(int position);
}
