/*
 * Base fragment for the app's screens. Subclasses pass their inflated root view to fitImage and
 * fitHeader to look up the no-internet views and the header. Any HttpClientPart and the deprecated
 * receiver are released in onDestroy. errorPick shows server errors; when the message says the
 * user is not logged in, it clears the stored token and restarts at the login screen in a fresh
 * task.
 */
package com.draritra.android.zbm.yzhh.base;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.draritra.android.zbm.yzhh.R;
import com.draritra.android.zbm.yzhh.activity.LoginActivity;
import com.draritra.android.zbm.yzhh.db.DAO;
import com.draritra.android.zbm.yzhh.net.HttpClientPart;

public class QHFragment extends Fragment {

	private FragmentActivity hostActivity = null;
	private ImageView img_nointernet;
	private RelativeLayout relay_nointernet;

	public QHFragment() {
		hostActivity = getActivity();
	}
	/**
	 * Returns the live getActivity() result rather than the field set in the constructor.
	 */
	public FragmentActivity getHostActivity() {
		return getActivity();
	}

	// 获取断网的图片
	protected void fitImage(View v) {
		// Call this before the no-internet getters; otherwise they return null.
		relay_nointernet = (RelativeLayout) v.findViewById(R.id.relay_nointernet);
		img_nointernet = (ImageView) v.findViewById(R.id.img_nointernet);
	}

	public RelativeLayout getRelay_nointernet() {
		return relay_nointernet;
	}

	public ImageView getImg_nointernet() {
		return img_nointernet;
	}

	public void setImg_nointernet(ImageView img_nointernet) {
		this.img_nointernet = img_nointernet;
	}

	public void setRelay_nointernet(RelativeLayout relay_nointernet) {
		this.relay_nointernet = relay_nointernet;
	}

	protected void fitHeader(View v) {
		RelativeLayout tabItem3 = (RelativeLayout) v.findViewById(R.id.qhHeader);
		// The header is shown from API 19 up and hidden below it; for example, API 18 hides it.
		if (Build.VERSION.SDK_INT >= 19) {
			tabItem3.setVisibility(View.VISIBLE);
		} else {
			tabItem3.setVisibility(View.GONE);
		}
	}

	/**
	 * Returns false to mean the key was not handled; subclasses override this to handle keys.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	protected HttpClientPart httpClientPart = null;
	@Deprecated
	protected BroadcastReceiver infoer = null;

	/**
	 * The field is set to null after closing, so a second call does nothing.
	 */
	protected void closeNet() {
		if (httpClientPart != null) {
			httpClientPart.close();
			httpClientPart = null;
		}
	}

	@Override
	public void onDestroy() {
		// The receiver is unregistered from the host activity, so it must have been registered
		// there.
		if (infoer != null) {
			getActivity().unregisterReceiver(infoer);
		}
		closeNet();
		super.onDestroy();
	}
	public void errorPick(String ERRORMSG) {
		QHToast.show(getActivity(), ERRORMSG, Toast.LENGTH_LONG, 2000);
		// A plain substring test; the cleared token makes getTOKEN return an empty string, and the
		// two flags leave the login screen as the only activity.
		if (ERRORMSG.indexOf("未登录") > -1) {
			// 没有登录
			DAO.writeSP(getActivity(), "TOKEN", "");
			Intent intent = new Intent(getActivity(), LoginActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
					| Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			getActivity().finish();
		}
	}
	/**
	 * Static form for callers that have only an activity; it takes the same steps.
	 */
	public static void errorPick(Activity activity, String ERRORMSG){
		QHToast.show(activity, ERRORMSG, Toast.LENGTH_LONG, 2000);
		if (ERRORMSG.indexOf("未登录") > -1) {
			// 没有登录
			DAO.writeSP(activity, "TOKEN", "");
			Intent intent = new Intent(activity, LoginActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
					| Intent.FLAG_ACTIVITY_NEW_TASK);
			activity.startActivity(intent);
			activity.finish();
		}
	}
}
