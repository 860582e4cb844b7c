package com.draritra.android.zbm.yzhh.locality;

/**
 * 级联地区菜单中选中的地区
 */
public class Area {
}
