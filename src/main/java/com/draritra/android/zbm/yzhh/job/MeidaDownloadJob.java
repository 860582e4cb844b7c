/*
 * Downloads one chat media file, image or sound, into the app's cache on a background thread, as
 * one entry in a queue held by the chat fragment. The fragment keeps a list of these jobs, and the
 * head of that list is the running one. When a download ends, the handler updates the matching row
 * views, removes the head with popMediaDownloadJob and starts the new head, so downloads run one
 * at a time. startJob and closeJob guard and end each job through QHJob's jobState.
 */
package com.draritra.android.zbm.yzhh.job;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.draritra.android.zbm.yzhh.R;
import com.draritra.android.zbm.yzhh.base.QHApp;
import com.draritra.android.zbm.yzhh.base.QHJob;
import com.draritra.android.zbm.yzhh.base.QHToast;
import com.draritra.android.zbm.yzhh.db.DAO;
import com.draritra.android.zbm.yzhh.fragment.ChatFragment;
import com.draritra.android.zbm.yzhh.net.HttpClientPart;
import com.draritra.android.zbm.yzhh.util.ImageTool;

import java.io.File;
import java.net.ConnectException;
import java.net.SocketTimeoutException;

public class MeidaDownloadJob extends QHJob{
	/**
	 * These are the accepted mediaType values. Any other value skips both download calls, so
	 * result stays 0 and the job reports code 0 with an empty message.
	 */
	public static final int	 MEIDA_TYPE_IMAGE=1;
	public static final int  MEIDA_TYPE_SOUND=2;
	HttpClientPart httpClientPart=null;
	ChatFragment    chatFragment;
	String                mediaId;

	String                ROLE;
	String                TOKEN;
	int                   mediaType;
	public String getMediaId() {
		return mediaId;
	}
	public int getMediaType() {
		return mediaType;
	}
	public MeidaDownloadJob(ChatFragment chatFragment,String mediaId,String ROLE,String TOKEN,int mediaType){
		this.chatFragment=chatFragment;
		this.mediaId=mediaId;
		this.ROLE=ROLE;
		this.TOKEN=TOKEN;
		this.mediaType=mediaType;
	}
	public void run() {
	    String url=QHApp.getQhApp().getString(R.string.APP_SERVER_DOWNLOAD_LOC);
	    Message message=new Message();
		Bundle dataBundle=new Bundle();
		int result=0;
		// The project directories are created first so that the temp and cache paths used below
		// exist.
		DAO.makeProjectDir();
		httpClientPart=new HttpClientPart();
		try {
			  // The query string is built by plain concatenation without URL encoding. For
			  // example, ROLE "FARM", mediaId "42" and TOKEN "t" give "?ROLE=FARM&ID=42&TOKEN=t".
			  String questData="?ROLE="+ROLE+"&ID="+mediaId+"&TOKEN="+TOKEN;
			  if(mediaType==MEIDA_TYPE_IMAGE){
				  // The file is named by mediaId in both the temp and the cache directory, and the
				  // handler later reads it from that cache path. A download result of 1 counts as
				  // success, and anything else counts as failure.
				  result=httpClientPart.download(url+questData,DAO.getProjectTempDir()+File.separator+mediaId, DAO.getProjectCacheImageDir()+File.separator+mediaId,true);
			  }else  if(mediaType==MEIDA_TYPE_SOUND){
				  result=httpClientPart.download(url+questData,DAO.getProjectTempDir()+File.separator+mediaId, DAO.getProjectCacheSoundDir()+File.separator+mediaId,true);

			  }
			  if(result==1){
					message.what=1;
				}else{
					message.what=0;
					dataBundle.putString("ERRORMSG","");
				}
		} catch (SocketTimeoutException e) {
			e.printStackTrace();
			message.what=500;
		}
		catch (ConnectException e) {
			e.printStackTrace();
			message.what=504;
		}
		catch (Exception e) {
			e.printStackTrace();
			message.what=502;

		}
		message.setData(dataBundle);
		mediaDownloadHandler.sendMessage(message);
	
	}
	
	public void closeJob() {
		// 2 = job finished
		super.jobState=2;
		if(httpClientPart!=null){
			httpClientPart.close();

		}
		
	}
	/**
	 * The handler binds to the Looper of the thread that constructs the job, so queue handling and
	 * view updates run on that thread.
	 */
	private Handler mediaDownloadHandler=new Handler(){

		public void handleMessage(Message msg) {
			Bundle  dataBundle=msg.getData();
			if(msg.what==1){
                  // The finished job is read from the head of the fragment's list, not taken from
                  // this instance, so the queue relies on the running job being at index 0.
                  MeidaDownloadJob  meidaDownloadJob=(MeidaDownloadJob) chatFragment.getMeidaDownloadJobList().get(0);
				if (meidaDownloadJob.getMediaType()==MEIDA_TYPE_IMAGE) {
					// Rows are found by tags built from the media id: "<id>_ci" for the image and
					// "<id>_pb" for the progress bar. A row not currently in the RecyclerView
					// gives null and is skipped.
					ImageView ci=(ImageView) chatFragment.getmRecyclerView().findViewWithTag(meidaDownloadJob.getMediaId()+"_ci");
					if(ci!=null){
						// The image's bitmap is built from the cache path that run downloaded to.
						ci.setImageBitmap(ImageTool.compressImageMini(DAO.getProjectCacheImageDir()+File.separator+meidaDownloadJob.getMediaId()));
					}

				}
				
				ProgressBar  pb=(ProgressBar) chatFragment.getmRecyclerView().findViewWithTag(meidaDownloadJob.getMediaId()+"_pb");
				if(pb!=null){
					pb.setVisibility(View.GONE);
				}

				chatFragment.popMediaDownloadJob(null);//remove old form the list
				if(chatFragment.getMeidaDownloadJobList().size()>0){
					((MeidaDownloadJob) chatFragment.getMeidaDownloadJobList().get(0)).startJob();

				}
			}

			else	if(msg.what==0){
				String ERRORMSG=dataBundle.getString("ERRORMSG");
				// For code 0, this message is the empty string that run stored.
				QHToast.show(chatFragment.getActivity(), ERRORMSG, Toast.LENGTH_LONG, 2000);;
			}
			else if (msg.what==504) {
				QHToast.show(chatFragment.getActivity(), "没有网络连接！", Toast.LENGTH_LONG, 2000);
			}
			else if (msg.what==500) {
				QHToast.show(chatFragment.getActivity(), "网络超时，请稍后重试！", Toast.LENGTH_LONG, 2000);
			}
			else if (msg.what==502) {
				QHToast.show(chatFragment.getActivity(), "请稍后重试！", Toast.LENGTH_LONG, 2000);
			}
			// Every failure code also pops the head and starts the next job, so one failed
			// download does not stall the queue. The failed row's progress bar is left as it was.
			if(msg.what!=1){
				chatFragment.popMediaDownloadJob(null);//remove failed job from the list
				if(chatFragment.getMeidaDownloadJobList().size()>0){
					((MeidaDownloadJob) chatFragment.getMeidaDownloadJobList().get(0)).startJob();
				}
			}
			
			

		}

		
		
	};
	
	public void startJob() {
		// job states: 1 = running, 2 = finished
		if(chatFragment.getActivity()==null){
			return ;
		}	else if(super.jobState==2){
			Log.e("LoginBI", "LoginBI have overed!");
			return;
		}
		else if(super.jobState==1){
			Log.e("LoginBI", "LoginBI is running!");
			return;
		}
		super.jobState=1;
		Thread thread=new Thread(this);
		thread.start();
		
	}

}
