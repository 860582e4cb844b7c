/*
 * Fetches one avatar by id and token from APP_SERVER_DOWNLOAD_LOC into the image cache, then shows
 * it as a circle. downloadImage blocks during the download and then signals headHandler. The
 * handler decodes the cached file at the view's layout size and crops it with
 * ImageTool.toRoundBitmap.
 */
package com.draritra.android.zbm.yzhh.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import com.draritra.android.zbm.yzhh.R;
import com.draritra.android.zbm.yzhh.db.DAO;
import com.draritra.android.zbm.yzhh.fragment.clipimg.ClipHeadFragment;
import com.draritra.android.zbm.yzhh.net.HttpClientPart;
import com.draritra.android.zbm.yzhh.util.ImageTool;

import java.io.File;

/**
 * 下载一个头像到图片缓存（文件名为头像ID），成功后以圆形显示在 imageView 上。
 * downloadImage 在下载队列的工作线程里同步执行；本对象须在 UI 线程创建。
 */
public class ImageDownloadHead {

	Activity activity;
	String headId;
	String token;
	ImageView imageView;

	public ImageDownloadHead(Activity activity, String headId, String token, ImageView imageView) {
		this.activity = activity;
		this.headId = headId;
		this.token = token;
		this.imageView = imageView;
	}

	public void downloadImage() {
		String url = activity.getString(R.string.APP_SERVER_DOWNLOAD_LOC) + "?ROLE=FARM&ID=" + headId + "&TOKEN=" + token;
		Message message = new Message();
		try {
			// what is set only on a return of 1. On any other result, or on an exception, it stays
			// 0 and the handler leaves the view untouched.
			if (new HttpClientPart().download(url, DAO.getProjectTempDir() + File.separator + headId,
					DAO.getProjectCacheImageDir() + File.separator + headId, true) == 1) {
				message.what = 1;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		headHandler.sendMessage(message);
	}

	/**
	 * The no-argument Handler binds to the Looper of the thread that creates this object, which is
	 * why construction must happen on the UI thread.
	 */
	private Handler headHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				String content = DAO.getProjectCacheImageDir() + File.separator + headId;
				Bitmap bitimg = ClipHeadFragment.decodeSampledBitmapFromFile(content,
						imageView.getLayoutParams().width, imageView.getLayoutParams().height);
				imageView.setImageBitmap(ImageTool.toRoundBitmap(bitimg));
			}
		}
	};
}
