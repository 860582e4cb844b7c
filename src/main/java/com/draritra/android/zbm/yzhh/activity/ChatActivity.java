/*
 * Hosts a ChatFragment and adds the steps around it that need the activity. Each onResume fetches
 * details for the id in the "QTSCHATTO" extra. getinforHandler takes QTSHEAD from that reply and
 * starts the head image download. vetheadHandler then decodes the cached image, rounds it, gives
 * it to the fragment's adapter and flags every message to show it. Pictures picked from the
 * gallery or taken with the camera come back through onActivityResult, are recompressed and are
 * sent as chat messages. The back key asks for confirmation until the question reaches status 2.
 */
package com.draritra.android.zbm.yzhh.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;

import com.draritra.android.zbm.yzhh.R;
import com.draritra.android.zbm.yzhh.base.QHActivity;
import com.draritra.android.zbm.yzhh.base.QHPopWindow;
import com.draritra.android.zbm.yzhh.base.QHToast;
import com.draritra.android.zbm.yzhh.db.DAO;
import com.draritra.android.zbm.yzhh.fragment.ChatFragment;
import com.draritra.android.zbm.yzhh.job.GetDrInforJob;
import com.draritra.android.zbm.yzhh.job.ImageDownloadForChat;
import com.draritra.android.zbm.yzhh.refresh.ChatMessage;
import com.draritra.android.zbm.yzhh.util.ImageTool;
import com.draritra.android.zbm.yzhh.util.StringUtil;

import java.io.File;
import java.util.Map;

public class ChatActivity extends QHActivity {
	/**
	 * These request codes are matched in onActivityResult to tell a gallery pick from a camera
	 * shot.
	 */
	public static final int REQUEST_PHOTO_CODE_LIB = 1;
	public static final int REQUEST_PHOTO_CODE_CAMERA = 2;
	private ChatFragment chatFragment;
	private GetDrInforJob getdrinforjob;
	private ImageDownloadForChat imagedownloadchat;
	private String vethead;
	@Override
	protected void onResume() {
		super.onResume();
		String vetid = getIntent().getStringExtra("QTSCHATTO");//请求网络数据 详情
		// This runs on every resume, not only the first, so coming back from the picture picker
		// fetches the details and downloads the head image again.
		getdrinforjob = new GetDrInforJob(this, vetid, getinforHandler);
		getdrinforjob.startJob();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat);
		chatFragment = new ChatFragment(null);
		qhSelectFragment(chatFragment);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick or shot sends nothing.
		if (resultCode==RESULT_OK){//获取图片路径
			String[] path=getResources().getStringArray(R.array.IMAGE_QA_STAND);
			switch (requestCode){
				//图片压缩进行分析
				case REQUEST_PHOTO_CODE_LIB:
					Bundle extras = data.getExtras();
					// The compressed copy is written under a fresh GUID name in the temp QA
					// directory rather than over the picked file.
					String mini = StringUtil.getGUID32() + "";
					File miniFile = new File(DAO.getProjectTempQADirImage(), mini);
					Uri fileUri = data.getData();
					int ca1 = 1;
					String grpath=ImageTool.uriToImagPath(this,fileUri);
					File file1 = new File(grpath);
					// The quality is chosen from the size of the picked file before it is
					// compressed.
					ca1 = ImageTool.getCompressQuality(file1.length());
					Bitmap bitmap = ImageTool.compressImageAuto(grpath);
					ImageTool.saveImageToGallery(miniFile, bitmap, ca1);
					chatFragment.sendChatMessage(new ChatMessage(mini, 0, miniFile.getPath(), 2, -1, true),true);
					break;
				case REQUEST_PHOTO_CODE_CAMERA:
					// The camera saved to a file named by the fragment, so that same name is
					// looked up in the cache image directory, and the compressed result is written
					// back over it.
					File file = new File(DAO.getProjectCacheImageDir(), chatFragment.getFileName());
					int ca = 1;
					ca = ImageTool.getCompressQuality(file.length());
					Bitmap bitmap1 = ImageTool.compressImageAuto(file.getPath());
					ImageTool.saveImageToGallery(file, bitmap1, ca);
					chatFragment.sendChatMessage(new ChatMessage(chatFragment.getFileName(), 0, file.getPath(), 2, -1, true),true);
					break;
				default:
					break;
			}

		}
	}


	private Handler getinforHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle data = msg.getData();
			// The job reports 1 for success and 0 for a server error with ERRORMSG; 504, 500 and
			// 502 mean no network, a timeout or a retry.
			if (msg.what == 1) {// 成功，显示数据
				Map resultmap = StringUtil.jsonToMapService(data.getString("DATA"));
				// If the parsed result is empty, vethead keeps its earlier value, and the download
				// below still starts with it.
				if (!"".equals(StringUtil.notNullNoTrim(resultmap))) {
					vethead=StringUtil.notNullNoTrim(resultmap.get("QTSHEAD"));
				}
				//下载头像

				imagedownloadchat=new ImageDownloadForChat(ChatActivity.this,vethead,DAO.readSP(ChatActivity.this, "TOKEN"),vetheadHandler);
				imagedownloadchat.startJob();
			} else if (msg.what == 0) {
				QHToast.show(ChatActivity.this, data.getString("ERRORMSG"), 1,
						2000);
			} else if (msg.what == 504) {
				QHToast.show(ChatActivity.this,
						"没有网络连接！", 1, 2000);

			} else if (msg.what == 500) {
				QHToast.show(ChatActivity.this,
						"网络超时，请稍后重试！", 1, 2000);
			} else if (msg.what == 502) {
				QHToast.show(ChatActivity.this,
						"请稍后重试！", 1, 2000);

			}
		}
	};
	private Handler vetheadHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle data = msg.getData();
			if (msg.what == 1) {

				try {
					File dh = new File(DAO.getProjectCacheImageDir()
							+ File.separator + vethead);
					// Only a non-empty regular file is decoded; otherwise the adapter keeps the
					// head it already had.
					if (dh.exists() && dh.length() > 0 && dh.isFile()) {
						Bitmap headIB = BitmapFactory.decodeFile(dh.getPath());
						//将图片设置为圆形
						Bitmap vethead = ImageTool.toRoundBitmap(headIB);
						chatFragment.getChatAdapter().setVethead(vethead);
						// Every message is flagged so that notifyDataSetChanged redraws all of
						// them with the new head, not only later ones.
						for (int i = 0; i < chatFragment.getChatAdapter().getChatmessageList().size(); i++) {
							chatFragment.getChatAdapter().getChatmessageList()
									.get(i).setHastoHead(true);
						}
						chatFragment.getChatAdapter().notifyDataSetChanged();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (msg.what == 504) {
				QHToast.show(ChatActivity.this,
						"没有网络连接！", 1, 2000);

			} else if (msg.what == 500) {
				QHToast.show(ChatActivity.this,
						"网络超时，请稍后重试！", 1, 2000);
			} else if (msg.what == 502) {
				QHToast.show(ChatActivity.this,
						"请稍后重试！", 1, 2000);
			}
		}
	};
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The dialog shows when there is no question map or QTNQUESTIONSTATUS parses below 2,
			// with unparsable text counting as 0; from 2 up the screen closes at once.
			if(chatFragment.getQuestionMap()==null||StringUtil.parseInt(chatFragment.getQuestionMap().get("QTNQUESTIONSTATUS"), 0) < 2){
				dialog();
			}else{
				finish();
			}
		}
		return false;
	}
	/**
	 * Shows a "confirm exit" pop window, and finish runs only from its confirm callback.
	 */
	protected void dialog() {
		QHPopWindow pop = new QHPopWindow();
		pop.initPopuptWindow("确认退出吗？", ChatActivity.this ,new QHPopWindow.EnterOnclickListener() {
			@Override
			public void enteronclick() {
				finish();
			}
		});
	}
}
