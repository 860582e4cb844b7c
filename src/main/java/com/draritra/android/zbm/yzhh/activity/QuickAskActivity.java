/*
 * Hosts the quick-ask chat fragment, built from the QTNQUESTIONTYPE and QTSVETID extras of the
 * launching intent. Images returned from the gallery or the camera are compressed into the temp QA
 * image directory and handed to that fragment as chat messages. onActivityResult depends on
 * quickAskFragment being the instance attached to the container, which onCreate ensures after the
 * system recreates the activity. The back key opens a confirmation popup whose confirm action
 * finishes the activity.
 */
package com.draritra.android.zbm.yzhh.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;

import com.draritra.android.zbm.yzhh.R;
import com.draritra.android.zbm.yzhh.base.QHActivity;
import com.draritra.android.zbm.yzhh.base.QHPopWindow;
import com.draritra.android.zbm.yzhh.db.DAO;
import com.draritra.android.zbm.yzhh.fragment.QuickAskFragment;
import com.draritra.android.zbm.yzhh.refresh.ChatMessage;
import com.draritra.android.zbm.yzhh.util.ImageTool;
import com.draritra.android.zbm.yzhh.util.StringUtil;

import java.io.File;

public class QuickAskActivity extends QHActivity {

	/**
	 * onActivityResult handles only these two request codes; results carrying any other code are
	 * ignored.
	 */
	public static final int REQUEST_PHOTO_CODE_LIB = 1;// 相册浏览
	public static final int REQUEST_PHOTO_CODE_CAMERA = 2;// 拍照
	
	public static final String QTNQUESTIONTYPE_QUICK_ASK = "1";
	public static final String QTNQUESTIONTYPE_DI_VET = "2";

	private QuickAskFragment quickAskFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat);

		// Both extras go through StringUtil.notNull before they reach the fragment, so an absent
		// extra is not passed on as a raw null.
		String QTNQUESTIONTYPE = StringUtil.notNull(getIntent().getStringExtra("QTNQUESTIONTYPE"));
		String QTSVETID = StringUtil.notNull(getIntent().getStringExtra("QTSVETID"));
		
		// A new fragment is built on every onCreate, even after recreation; in that case the else
		// branch below replaces it.
		quickAskFragment = new QuickAskFragment(QTNQUESTIONTYPE, QTSVETID);

		// 判断savedInstanceState是否为null，如果不为null则说明Activity被系统杀了，新的Activity应该获取已经存在的Fragment
		if (savedInstanceState == null) {
			qhSelectFragment(quickAskFragment);
		} else {
			// After recreation the fragment manager already holds the restored fragment in the
			// container. Reusing it keeps later addChatMessage and getFileName calls on the
			// attached instance, not on the unattached one built above.
			quickAskFragment = (QuickAskFragment) getSupportFragmentManager().findFragmentById(R.id.container);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick or capture adds nothing to the chat.
		if (resultCode == RESULT_OK) { 
			getResources().getStringArray(R.array.IMAGE_QA_STAND);
			File file = null;
			File thumbfile = null;
			String saveThumbFileName = "";
			// This default is overwritten by getCompressQuality in both handled branches.
			int imageCompressionValue = 480;
			
			switch (requestCode) {
			case REQUEST_PHOTO_CODE_LIB:
				data.getExtras();
				// Each compressed copy gets a fresh GUID name, so repeated picks never overwrite
				// one another in the temp directory.
				saveThumbFileName = StringUtil.getGUID32() + "";
				thumbfile = new File(DAO.getProjectTempQADirImage(), saveThumbFileName);//压缩图
				// The gallery returns a Uri; it is turned into a file path so the original's size
				// can choose the compression quality.
				String imagPath = ImageTool.uriToImagPath(this, data.getData());
				
				File originfile = new File(imagPath);//原图
				imageCompressionValue = ImageTool.getCompressQuality(originfile.length());//判断压缩质量
				
				Bitmap curImageBitmap = ImageTool.compressImageAuto(imagPath);
				ImageTool.saveImageToGallery(thumbfile, curImageBitmap, imageCompressionValue);//保存压缩图
				
				// The message points at the compressed copy; the picked original is left where it
				// is.
				quickAskFragment.addChatMessage(new ChatMessage(0, thumbfile.getPath(), 2, -1, true), true);
				break;
			case REQUEST_PHOTO_CODE_CAMERA:
				// The camera result is read from the temp directory under the name the fragment
				// reports, so getFileName must still return the name used for this capture.
				file = new File(DAO.getProjectTempQADirImage(), quickAskFragment.getFileName());//原图
				saveThumbFileName = StringUtil.getGUID32() + "";
				thumbfile = new File(DAO.getProjectTempQADirImage(), saveThumbFileName);//压缩图
				imageCompressionValue = ImageTool.getCompressQuality(file.length());//判断压缩质量
				
				Bitmap cameraimg = ImageTool.compressImageAuto(file.getPath());
				ImageTool.saveImageToGallery(thumbfile, cameraimg, imageCompressionValue);//保存压缩图
				
				// The original is deleted first, and then the compressed copy takes its name, so
				// both the message path and getFileName refer to the compressed image.
				file.delete();//删除之前原图
				thumbfile.renameTo(file);//修改名称
				
				quickAskFragment.addChatMessage(new ChatMessage(quickAskFragment.getFileName(), 0, file.getPath(), 2, -1, true), true);
				break;
			}
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			dialog();
			break;
		default:
			break;
		}
		return false;
	}

	/**
	 * 列表随键盘焦点上移
	 * 
	 * @param root
	 * @param bottomView
	 */
	private void onKeyboardLayout(final View root, final View bottomView) {
		root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				Rect rect = new Rect();
				// 获取root在窗体的可视区域
				root.getWindowVisibleDisplayFrame(rect);
				// 获取root在窗体的不可视区域高度(被其他View遮挡的区域高度)
				int rootInvisibleHeight = root.getRootView().getHeight()
						- rect.bottom;
				if (rootInvisibleHeight > 100) {
					// 若不可视区域高度大于100，则键盘显示
					int[] location = new int[2];
					// 获取scrollToView在窗体的坐标
					bottomView.getLocationInWindow(location);
					// 计算root滚动高度，使scrollToView在可见区域
					int srollHeight = (location[1] + bottomView.getHeight())
							- rect.bottom;
					root.scrollTo(0, srollHeight);
				} else {
					// 键盘隐藏
					root.scrollTo(0, 0);
				}
			}
		});
	}
	
	/**
	 * Builds the exit confirmation popup; the activity finishes only from the popup's confirm
	 * callback.
	 */
	protected void dialog() {
		QHPopWindow qhPopWindow = new QHPopWindow();
		qhPopWindow.initPopuptWindow("确认退出吗？", this,
				new QHPopWindow.EnterOnclickListener() {

					@Override
					public void enteronclick() {
						finish();
					}
				});
	}
}
