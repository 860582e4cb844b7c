/*
 * Downloads one product or advertisement image into the image cache on a worker thread and
 * delivers the outcome in one of two ways. With the ImageView constructor the result goes to the
 * built-in productHandler on the main looper, which decodes the cached file at the view's layout
 * size and shows it. With the Handler constructor the caller receives what 1 and the mediaId, or
 * 0, or 500, 504 or 502 for a timeout, a refused connection and other errors. The cached file is
 * named by mediaId, so both paths find it the same way.
 */
package com.draritra.android.zbm.yzhh.job;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.draritra.android.zbm.yzhh.R;
import com.draritra.android.zbm.yzhh.base.QHJob;
import com.draritra.android.zbm.yzhh.db.DAO;
import com.draritra.android.zbm.yzhh.fragment.clipimg.ClipHeadFragment;
import com.draritra.android.zbm.yzhh.net.HttpClientPart;

import java.io.File;
import java.net.ConnectException;
import java.net.SocketTimeoutException;

/**
 * 下载商品、广告图片(APP_PRODUCTIMAGE_LOC + url)到图片缓存，文件名为 mediaId。
 * 传入 ImageView 时下载后直接显示，传入 Handler 时把结果(mediaId)交给它。
 */
public class GetProductImageJob extends QHJob {

	Context context;
	String url;
	String mediaId;
	ImageView imageView;
	Handler mHandler;

	public GetProductImageJob(Context context, String url, String mediaId, ImageView imageView) {
		this.context = context;
		this.url = url;
		this.mediaId = mediaId;
		this.imageView = imageView;
		// Field initializers run before the constructor body, so productHandler already exists
		// here.
		this.mHandler = productHandler;
	}

	public GetProductImageJob(Context context, String url, String mediaId, Handler mHandler) {
		this.context = context;
		this.url = url;
		this.mediaId = mediaId;
		this.mHandler = mHandler;
	}

	private Handler productHandler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message msg) {
			// 下载成功后显示缓存中的图片
			if (msg.what == 1) {
				try {
					// Rebuilds the cache path that run() passed to download, so the two must stay
					// in sync.
					String content = DAO.getProjectCacheImageDir() + File.separator + mediaId;
					Bitmap bitimg = ClipHeadFragment.decodeSampledBitmapFromFile(content, imageView.getLayoutParams().width, imageView.getLayoutParams().height);
					imageView.setImageBitmap(bitimg);
					imageView.setVisibility(View.VISIBLE);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};

	public void run() {
		// url is a path relative to APP_PRODUCTIMAGE_LOC, not a full address.
		String imageUrl = context.getString(R.string.APP_PRODUCTIMAGE_LOC) + url;
		Message message = new Message();
		Bundle dataBundle = new Bundle();
		try {
			int ret = new HttpClientPart().download(imageUrl, DAO.getProjectTempDir() + File.separator + mediaId, DAO.getProjectCacheImageDir() + File.separator + mediaId, false);
			// Only a return of 1 counts as success. Any other value is reported as what 0 with an
			// empty ERRORMSG.
			if (ret == 1) {
				message.what = 1;
				dataBundle.putString("mediaId", mediaId);
			} else {
				message.what = 0;
				dataBundle.putString("ERRORMSG", "");
			}
		} catch (SocketTimeoutException e) {
			e.printStackTrace();
			message.what = 500;
		} catch (ConnectException e) {
			e.printStackTrace();
			message.what = 504;
		} catch (Exception e) {
			e.printStackTrace();
			message.what = 502;
		}
		message.setData(dataBundle);
		mHandler.sendMessage(message);
	}

	public void startJob() {
		if (context != null) {
			if (jobState == 2) {
				Log.e("LoginBI", "LoginBI have overed!");
			} else if (jobState == 1) {
				Log.e("LoginBI", "LoginBI is running!");
			} else {
				jobState = 1;
				Thread thread = new Thread(this);
				thread.start();
			}
		}
	}

}
