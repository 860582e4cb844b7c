/*
 * Callback pair: onDownPullRefresh for pull-down refresh, onLoadingMore for pull-up loading.
 */
package com.draritra.android.zbm.yzhh.refresh;

public interface OnRefreshListener {
	/**
	 * 下拉
	 */
    void onDownPullRefresh();
    /**
     * 上拉
     */
    void onLoadingMore();

}
