/*
 * Callback interface with one method that receives the selected Area.
 */
package com.draritra.android.zbm.yzhh.locality;

public interface CascadingMenuViewOnSelectListener {
	// Item选中地区的值
	void getValue(Area SelectArea);
}
