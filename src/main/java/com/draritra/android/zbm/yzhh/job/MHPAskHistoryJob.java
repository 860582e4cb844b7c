/*
 * Fetches the farm role's question history on a background thread and refills the home page's
 * ask-history list with it. startJob checks that the fragment is attached and that the job is
 * neither running nor closed, then runs run on a new thread. run posts one request, turns the
 * outcome into a Message code and hands it to jobHandler, which applies it on the thread that
 * built the job. closeJob marks the job finished and closes the HTTP client that run created.
 */
package com.draritra.android.zbm.yzhh.job;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.draritra.android.zbm.yzhh.R;
import com.draritra.android.zbm.yzhh.base.QHJob;
import com.draritra.android.zbm.yzhh.base.QHToast;
import com.draritra.android.zbm.yzhh.fragment.MyHomePageFragment;
import com.draritra.android.zbm.yzhh.net.HttpClientPart;
import com.draritra.android.zbm.yzhh.util.StringUtil;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MHPAskHistoryJob extends QHJob{
	HttpClientPart httpClientPart=null;
	MyHomePageFragment	myHomePageFragment;
	private int	SIZE;
    private int PAGE;

	public MHPAskHistoryJob(MyHomePageFragment myHomePageFragment){
		this.myHomePageFragment=myHomePageFragment;
	}
	public void run() {
        // The request parameters are fixed, so every run of this job sends the same role and the
        // same QTDQUESTIONDATE value.
        Map DATA=new HashMap();
        DATA.put("ROLE", "FARM");
		DATA.put("QTDQUESTIONDATE", "100");
	    String url=myHomePageFragment.getString(R.string.APP_SERVER_LOC);
	    // run and jobHandler share these message codes: 1 is success with DATA as JSON, 0 is a
	    // server refusal with ERRORMSG, 500 is a timeout, 504 is a refused connection and 502 is
	    // any other exception.
	    Message message=new Message();
		Bundle dataBundle=new Bundle();
		httpClientPart=new HttpClientPart();
		try {
			  String	questData=StringUtil.buildRequest("farmQuestionService_listQuestion", DATA);
			  Map  response=httpClientPart.post(url, questData);
			  String ERRORMSG=StringUtil.notNull(response.get("ERRORMSG"));
			  // Any RESULT other than 1, including the -1 default, is reported as code 0 with the
			  // server's ERRORMSG.
			  int RESULT=StringUtil.parseInt(response.get("RESULT"),-1);
			  Map dataMap=(Map) response.get("DATA");
			  if(RESULT==1){
					message.what=1;
					// The DATA map crosses threads as a JSON string inside the Bundle, and
					// jobHandler parses it back.
					dataBundle.putString("DATA", StringUtil.mapToJson(dataMap));
				}else{
					message.what=0;
					dataBundle.putString("ERRORMSG", ERRORMSG);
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
		jobHandler.sendMessage(message);
	}
	
	public void closeJob() {
		// 2 = job finished
		super.jobState=2;
		if(httpClientPart!=null){
			httpClientPart.close();

		}
		
	}
	/**
	 * The no-argument Handler binds to the Looper of the thread that constructs the job. That
	 * thread must have a Looper, and handleMessage runs there, which is what lets it touch the
	 * adapter and its views.
	 */
	private Handler jobHandler=new Handler(){

		public void handleMessage(Message msg) {
			Log.i("msg00000000000000",msg.what+"");
			Bundle  dataBundle=msg.getData();
			if(msg.what==1){

				    List  DATALIST=(List) StringUtil.jsonToMapService(dataBundle.getString("DATA")).get("DATALIST");
                    // Clearing and then adding replaces the whole list with the server's DATALIST.
                    // The list is reached through the fragment's static accessor, not through the
                    // instance held here.
                    MyHomePageFragment.getAskHistoryAdapter().getAskHistoryList().clear();
                    MyHomePageFragment.getAskHistoryAdapter().getAskHistoryList().addAll(DATALIST);
				    MyHomePageFragment.getAskHistoryAdapter().notifyDataSetChanged();

			}else	if(msg.what==0){
				String ERRORMSG=dataBundle.getString("ERRORMSG");
				myHomePageFragment.errorPick(ERRORMSG);
			}
			else if (msg.what==504) {
				QHToast.show(myHomePageFragment.getHostActivity(), "没有网络连接！", Toast.LENGTH_LONG, 2000);
			}
			else if (msg.what==500) {
				QHToast.show(myHomePageFragment.getHostActivity(), "网络超时，请稍后重试！", Toast.LENGTH_LONG, 2000);
			}
			else if (msg.what==502) {
				QHToast.show(myHomePageFragment.getHostActivity(), "请稍后重试！", Toast.LENGTH_LONG, 2000);
			}
			
			

		}

		
		
	};
	
	public void startJob() {
		// job states: 1 = running, 2 = finished
		if(myHomePageFragment.getActivity()==null){
			return ;
		}	else if(super.jobState==2){
			Log.e("LoginBI", "LoginBI have overed!");
			return;
		}
		else if(super.jobState==1){
			Log.e("LoginBI", "LoginBI is running!");
			return;
		}
		// The state is set before the thread starts, so a second startJob call made in the
		// meantime returns at the running check. Nothing in this class sets the state back, so
		// each instance runs at most once.
		super.jobState=1;
		Thread thread=new Thread(this);
		thread.start();
		
	}

}
