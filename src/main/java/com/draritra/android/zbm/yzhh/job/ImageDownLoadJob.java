/*
 * Downloads one image by mediaId into the local cache and then shows it in a given ImageView,
 * drawn round when isCircle is set. startJob runs run on a new thread; run performs the download
 * and sends one Message to mediaDownloadHandler. That Handler decodes the cached file to the
 * view's declared size and sets it on the ImageView when what is 1, and shows a toast for 0, 504,
 * 500 and 502. closeJob sets jobState to 2 and closes the HTTP client. getBytes is a standalone
 * helper that turns a Bitmap's PNG bytes into a String.
 */
package com.draritra.android.zbm.yzhh.job;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.draritra.android.zbm.yzhh.R;
import com.draritra.android.zbm.yzhh.base.QHJob;
import com.draritra.android.zbm.yzhh.base.QHToast;
import com.draritra.android.zbm.yzhh.db.DAO;
import com.draritra.android.zbm.yzhh.fragment.clipimg.ClipHeadFragment;
import com.draritra.android.zbm.yzhh.net.HttpClientPart;
import com.draritra.android.zbm.yzhh.util.ImageTool;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.List;

/**
 * 下载图片
 * */
public class ImageDownLoadJob extends QHJob {
	HttpClientPart httpClientPart = null;

	Activity activity;
	Handler mHandler;
	String mediaId;
	String ROLE;
	String TOKEN;
	int mediaType;

	private ImageView imageview;
	/**
	 * Left at its default of false by the first constructor, so only the second one can request a
	 * round image.
	 */
	boolean isCircle;//是否是圆头像
	
	List<String> bitmapList = null;
	
	/**
	 * This constructor sets no isCircle, so the image is shown without rounding.
	 */
	public ImageDownLoadJob(Activity activity, String mediaId, String ROLE, String TOKEN, ImageView imageview) {
		super();
		this.activity = activity;
		this.bitmapList = bitmapList;
		this.mHandler = mHandler;
		this.mediaId = mediaId;
		this.ROLE = ROLE;
		this.TOKEN = TOKEN;
		this.mediaType = mediaType;
		this.imageview = imageview;
	}

	public ImageDownLoadJob(Activity activity, String mediaId, String ROLE, String TOKEN,
							ImageView imageview, boolean isCircle) {
		super();
		this.activity = activity;
		this.imageview = imageview;
		this.mHandler = mHandler;
		this.mediaId = mediaId;
		this.ROLE = ROLE;
		this.TOKEN = TOKEN;
		this.mediaType = mediaType;
		this.isCircle = isCircle;
	}

	public String getMediaId(){
		return mediaId ;
	}
	
	public int getMediaType(){
		return mediaType;
	}
	
	/**
	 * Created in a field initializer, so the Handler binds to the Looper of the thread that
	 * constructs the job; built on the UI thread, handleMessage runs there and may touch the
	 * ImageView.
	 */
	private Handler mediaDownloadHandler = new Handler(){
		
		@Override
		public void handleMessage(Message msg) {
			
			Bundle dataBundle = msg.getData();
			
			Log.i("tianzhen", "datadatadatadata!@#$%^&*"+dataBundle.toString());
			if (msg.what == 1) {
				// The path matches the cache target given to download in run, built from the same
				// directory and mediaId.
				String content = DAO.getProjectCacheImageDir()+File.separator+mediaId;

				// These are the sizes declared in the layout params, not measured sizes; for
				// match_parent or wrap_content they are the negative constants of those modes.
				int width =imageview.getLayoutParams().width;
				int height = imageview.getLayoutParams().height;

				Bitmap bitimg = ClipHeadFragment.decodeSampledBitmapFromFile(content, width, height);
				imageview.setVisibility(View.VISIBLE);
				// isCircle picks between a round version made by ImageTool.toRoundBitmap and the
				// decoded bitmap as it is.
				if (isCircle) {
					imageview.setImageBitmap(ImageTool.toRoundBitmap(bitimg));
				}else {
					imageview.setImageBitmap(bitimg);
				}

			}else if (msg.what == 0) {
				// For what 0, run puts an empty ERRORMSG, so this toast shows an empty text.
				QHToast.show(activity, dataBundle.getString("ERRORMSG"),
						1, 2000);
			}else if(msg.what == 504){
				QHToast.show(activity,"没有网络连接！",1,2000);
			}else if(msg.what == 500){
				QHToast.show(activity,"网络超时，请稍后重试！",1,2000);
			}else if(msg.what == 502){
				QHToast.show(activity,"请稍后重试！",1,2000);
			}
		}
	};
	
	@Override
	public void run() {
		String url = activity.getString(R.string.APP_SERVER_DOWNLOAD_LOC);

		Message message = new Message();
		Bundle dataBundle = new Bundle();
		httpClientPart = new HttpClientPart();

		DAO.makeProjectDir();
		try {
			// Starts at 0 so it holds a non-success value until download returns.
			int RESULT = 0;
			String questData = "?ROLE=FARM&ID="+mediaId+"&TOKEN="+TOKEN;
			
				RESULT = httpClientPart.download(url + questData,DAO.getProjectTempDir()+File.separator+mediaId,
					DAO.getProjectCacheImageDir()+File.separator+mediaId,true);
				
			Log.i("tianzhen","url"+url + "?ROLE=FARM&ID="+mediaId);
			if (RESULT == 1) {
				message.what = 1;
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
		// Posts to the job's own Handler instead of one supplied by a caller, so the result is
		// handled by the display code above.
		mediaDownloadHandler.sendMessage(message);
	}

	public void closeJob() {
		// 2: 任务已结束
		jobState = 2;
		if(httpClientPart != null)
			httpClientPart.close();
	}

	public void startJob() {
		if(activity != null){
			if(jobState == 2){
				Log.e("LoginBI", "LoginBI have overed!");
			}else if(jobState == 1){
				Log.e("LoginBI", "LoginBI is running!");
			}else{
				jobState = 1;
				Thread thread = new Thread(this);
				thread.start();
			}
		}
	}
    /**
     * Encodes the Bitmap as PNG and maps each byte to one char via ISO-8859-1, so the String holds
     * exactly one char per byte.
     */
    public static String getBytes(Bitmap bitmap){
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument of 0 is ignored by compress.
        bitmap.compress(Bitmap.CompressFormat.PNG, 0, baos);
        String avatar_str = "";
        try {
            avatar_str = new String(baos.toByteArray(),"ISO-8859-1");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Returns an empty string if the charset is not supported.
        return avatar_str;
    }
}
