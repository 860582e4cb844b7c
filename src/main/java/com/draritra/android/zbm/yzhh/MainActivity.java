/*
 * Shows the home screen: HomeFragment in the main content and a drawer menu fragment on the left.
 * onCreate starts an update check, installs HomeFragment, finds the left menu fragment and
 * registers a callback through which HomeFragment pushes user data and a head bitmap into the
 * menu's views. initView must run before initEvents, because initEvents calls into the
 * mDrawerLayout that initView looks up. The back key needs two presses within 2 seconds to send
 * the user to the home screen. A handler turns download result codes into the head image or into
 * toasts.
 */
package com.draritra.android.zbm.yzhh;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nineoldandroids.view.ViewHelper;
import com.draritra.android.zbm.yzhh.base.QHActivity;
import com.draritra.android.zbm.yzhh.base.QHApp;
import com.draritra.android.zbm.yzhh.base.QHToast;
import com.draritra.android.zbm.yzhh.fragment.HomeFragment;
import com.draritra.android.zbm.yzhh.fragment.HomeScrollFragment;
import com.draritra.android.zbm.yzhh.fragment.clipimg.ClipHeadFragment;
import com.draritra.android.zbm.yzhh.job.HomeHeadDownLoadJob;
import com.draritra.android.zbm.yzhh.util.FileUtil;
import com.draritra.android.zbm.yzhh.util.ImageTool;

import java.util.Date;
import java.util.Map;

public class MainActivity extends QHActivity{
	// 定义DrawerLayout
	private DrawerLayout mDrawerLayout;
	private HomeFragment homeFragment;
	private Fragment fragment;
	private String headcontent;
	private ImageView img_head;

	public interface GetDataListener {// 定义接口
		public void updateMenu(Map data);
	}

	private GetDataListener dataListener;

	public void setGetDataListener(GetDataListener dataListener) {
		this.dataListener = dataListener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);
		//检测版本更新
		UpdateManager um = new UpdateManager(MainActivity.this);
		um.systemUpdate(true);
		homeFragment = new HomeFragment();
		qhSelectFragment(homeFragment);
		// The menu fragment is found by its layout id and cast to HomeScrollFragment; its view is
		// searched later, inside updateHeadClick.
		fragment = (HomeScrollFragment) getSupportFragmentManager().findFragmentById(
				R.id.id_left_menu);
		homeFragment.setUpadataParentListener(new HomeFragment.UpdateParentListener2() {

			@Override
			public void updateNoReadCount(Map noreadMap) {

			}

			@Override
			public void updateHeadClick(Map userMap) {
				Log.i("devlog", "homescrollfragment");
				
				TextView tv_name = (TextView) fragment.getView().findViewById(R.id.tv_home_name);
				TextView tv_integral = (TextView) fragment.getView()
						.findViewById(R.id.tv_home_integral);
				// img_head is set here or through setImg_head; updateMenuHead and the handler's
				// success branch read it, so one of these must run first.
				img_head = (ImageView) fragment.getView().findViewById(R.id.imgbtn_userhead);
				
				// Concatenating with "" turns a missing map value into the string "null". The
				// points check below depends on that: if QTNBLCPOINTS is absent, the integral text
				// shows "0 ".
				String points = "" + userMap.get("QTNBLCPOINTS");
				String farmId = "" + userMap.get("QTSFARMID");
				String head = "" + userMap.get("QTSHEAD");
				String username = "" + userMap.get("QTSFARMNAME");
				String area = "" + userMap.get("QTSAREA");
				String areaId = "" + userMap.get("QTSAREAID");
				String phone = "" + userMap.get("QTSPHONE");
				String sex = "" + userMap.get("QTNSEX");
				Log.i("devlog", sex);

					tv_name.setText(username);
					if(points.equals("null"))
					{
						tv_integral.setText("0 ");
					}
					else
					{
						tv_integral.setText(points+" ");
					}

					

			}

			@Override
			public void updateMenuHead(Bitmap bitmap) {
				img_head.setImageBitmap(bitmap);
				
			}

		});

		initView();
		initEvents();
		
		
		String temp = "Product: " + android.os.Build.PRODUCT;
		temp += ", CPU_ABI: " + android.os.Build.CPU_ABI;
		temp += ", TAGS: " + android.os.Build.TAGS;
		temp += ", VERSION_CODES.BASE: " + Build.VERSION_CODES.BASE;
		temp += ", MODEL: " + android.os.Build.MODEL;
		temp += ", SDK: " + android.os.Build.VERSION.SDK;
		temp += ", VERSION.RELEASE: " + android.os.Build.VERSION.RELEASE;
		temp += ", DEVICE: " + android.os.Build.DEVICE;
		temp += ", DISPLAY: " + android.os.Build.DISPLAY;
		temp += ", BRAND: " + android.os.Build.BRAND;
		temp += ", BOARD: " + android.os.Build.BOARD;
		temp += ", FINGERPRINT: " + android.os.Build.FINGERPRINT;
		temp += ", ID: " + android.os.Build.ID;
		temp += ", MANUFACTURER: " + android.os.Build.MANUFACTURER;
		temp += ", USER: " + android.os.Build.USER;

		Log.i("devlog","activity**oncreat********");
	}
	/**
	 * Time of the last back press that showed the exit toast; null until the first press.
	 */
	Date backLastDate = null;
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		if(keyCode == KeyEvent.KEYCODE_BACK){
			
			
			Date backNowDate = new Date();
			
			// Example: a press at t=0 ms shows the toast; a press at 1500 ms differs by less than
			// 2000, so the home intent fires; a press at 2500 ms instead resets the time and shows
			// the toast again.
			if (backLastDate == null || (backNowDate.getTime() - backLastDate.getTime()) >= 2000) {// 比较时间，两次back事件在2秒之内才说明用户是真的要结束这个Activity
				backLastDate = backNowDate;
				QHToast.show(this, "再按一次退出猪保姆养殖户版", Toast.LENGTH_SHORT,3500);
			}
			else{	
			    // Starts the launcher's home screen instead of finishing this activity, so the
			    // activity stays in its task.
			    Intent it = new Intent(Intent.ACTION_MAIN);  
		        it.addCategory(Intent.CATEGORY_HOME);  
		        startActivity(it);  
				
			}
		}
		// super.onKeyDown is never called, so the Activity's own key handling is skipped for every
		// key, not just back.
		return false;
	}
	
	
	
	

	private HomeHeadDownLoadJob homeHeadDownLoadJob;
	/**
	 * msg.what 1 means the head image downloaded; the other branches map Constants error codes to
	 * toasts.
	 */
	private Handler mediaDownloadHandler = new Handler() {

		public void handleMessage(Message msg) {

			Bundle dataBundle = msg.getData();
			// 成功下载图片

			if (msg.what == 1) {
				FileUtil.copyFile(headcontent, QHApp.getTOKEN(), true);
				// The layout-param size of the head view is the target for sampled decoding, so
				// the decoded bitmap is no larger than needed before it is made round.
				int width = img_head.getLayoutParams().width;
				int height = img_head.getLayoutParams().height;
				// 方法，直接读取路径，得到图片，图片压缩
				Bitmap bitimg = ClipHeadFragment.decodeSampledBitmapFromFile(
						headcontent, width, height);
				img_head.setVisibility(View.VISIBLE);
				img_head.setImageBitmap(ImageTool.toRoundBitmap(bitimg));

			} else if (msg.what == Constants.NET_REQUEST_CODE_ERROR) {

				// On a general error, the message text comes from the Bundle under the key
				// "ERRORMSG".
				QHToast.show(MainActivity.this, dataBundle.getString("ERRORMSG"),
						Toast.LENGTH_LONG, 2000);
			} else if (msg.what == Constants.NET_REQUEST_CODE_COON_EXP) {
				QHToast.show(MainActivity.this, "没有网络连接！", Toast.LENGTH_LONG, 2000);
			} else if (msg.what == Constants.NET_REQUEST_CODE_TIMEOUT) {
				QHToast.show(MainActivity.this, "网络超时，请稍后重试！", Toast.LENGTH_LONG, 2000);
			} else if (msg.what == Constants.NET_REQUEST_CODE_UNKOWN_SERVICE) {
				QHToast.show(MainActivity.this, "请稍后重试！", Toast.LENGTH_LONG, 2000);
			}

		};
	};

	public ImageView getImg_head() {
		return img_head;
	}

	public void setImg_head(ImageView img_head) {
		this.img_head = img_head;
	}

	@Override
	protected void onDestroy() {
		
		super.onDestroy();
		
		Log.i("devlog","activity**ondestroy********");
	}

	// 控制自定义的左侧滑动菜单
	public void OpenLeftMenu(View view) {
		// Opens the left drawer and unlocks it, so after this the user can also swipe it closed.
		mDrawerLayout.openDrawer(Gravity.LEFT);
		mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED,
				Gravity.LEFT);
	}

	private void initEvents() {
		// 设置DrawerLayout滑动监听
		mDrawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {

			@Override
			public void onDrawerStateChanged(int newState) {

			}

			/**
			 * 当整个抽屉开始滑动的时候调用，并且把slideOffset值传入到这个方法中
			 */
			@Override
			public void onDrawerSlide(View drawerView, float slideOffset) {
				// Child 0 of the DrawerLayout is the main content; the drawer view passed in is
				// the menu.
				View mContent = mDrawerLayout.getChildAt(0);
				View mMenu = drawerView;
				// Example: at slideOffset 0.5, scale is 0.5, leftScale is 0.85, menu alpha is 0.8
				// and the content moves right by half the menu width. At offset 1 the menu is full
				// size and opaque. rightScale 1 keeps the content unscaled.
				float scale = 1 - slideOffset;
				float rightScale = 1.0f;// 右侧内容缩放比例
				float leftScale = 1 - 0.3f * scale;

				// 如果为左侧滑出，则放大左侧内容
				if (drawerView.getTag().equals("LEFT")) {

					// The drawer view's tag must be set, because equals is called on it; only a
					// tag equal to "LEFT" takes this branch.
					ViewHelper.setScaleX(mMenu, leftScale);
					ViewHelper.setScaleY(mMenu, leftScale);
					ViewHelper.setAlpha(mMenu, 0.6f + 0.4f * (1 - scale));
					ViewHelper.setTranslationX(mContent,
							mMenu.getMeasuredWidth() * (1 - scale));
					ViewHelper.setPivotX(mContent, 0);
					ViewHelper.setPivotY(mContent, mContent.getMeasuredHeight() / 2);
					mContent.invalidate();
					ViewHelper.setScaleX(mContent, rightScale);
					ViewHelper.setScaleY(mContent, rightScale);

				}
				// 右侧滑出，平移内容
				else {
					// For the other drawer, the content moves left by the menu width times the
					// offset, with its pivot on its right edge.
					ViewHelper.setTranslationX(mContent, -mMenu.getMeasuredWidth()
							* slideOffset);
					ViewHelper.setPivotX(mContent, mContent.getMeasuredWidth());
					ViewHelper.setPivotY(mContent, mContent.getMeasuredHeight() / 2);
					mContent.invalidate();
					ViewHelper.setScaleX(mContent, rightScale);
					ViewHelper.setScaleY(mContent, rightScale);
				}

			}

			@Override
			public void onDrawerOpened(View drawerView) {

			}

			@Override
			public void onDrawerClosed(View drawerView) {

				// The right drawer is locked closed again on every close, so user swipes can't
				// open it.
				mDrawerLayout
						.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED,
								Gravity.RIGHT);
			}
		});
	}

	private void initView() {
		mDrawerLayout = (DrawerLayout) findViewById(R.id.id_drawerLayout);
		// The right drawer starts locked closed; the left one keeps the default mode until
		// OpenLeftMenu unlocks it.
		mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED,
				Gravity.RIGHT);

	}

}
