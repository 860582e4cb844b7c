/*
 * Keeps a fragment's progress dialog open on outside taps, and dismisses it at once if the
 * fragment has no activity or its activity is finishing.
 */
package com.draritra.android.zbm.yzhh.util;

import android.app.ProgressDialog;
import android.support.v4.app.Fragment;

public class UIUtil {

	/**
	 * 猪保姆进度框：点击外部不关闭；所在页面已离开或正在关闭时直接关掉
	 */
	public static void optimuzeZBMPD(ProgressDialog progressDialog, Fragment fragment) {
		progressDialog.setCanceledOnTouchOutside(false);
		if (fragment.getActivity() == null || fragment.getActivity().isFinishing()) {
			progressDialog.dismiss();
		}
	}
}
