/*
 * Settings screen with two push-notification switches. The vet switch starts from the CLREMIND
 * intent extra, and each toggle starts a ClientRemindJob with "1" or "0" and stores CHAT_GROUP.
 * The news switch starts from the TOPIC_ILL_NEWS_GROUP preference, and each toggle subscribes to
 * or unsubscribes from the push topic ZBM_ILL_NEWS_GROUP and stores the choice. Remind jobs report
 * to remindHandler, which shows toasts for failures and closes both job fields. getInforHandler
 * can reload both switches from GetInformationJob data.
 */
package com.draritra.android.zbm.yzhh.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.draritra.android.zbm.yzhh.R;
import com.draritra.android.zbm.yzhh.base.QHFragment;
import com.draritra.android.zbm.yzhh.base.QHToast;
import com.draritra.android.zbm.yzhh.db.DAO;
import com.draritra.android.zbm.yzhh.job.ClientRemindJob;
import com.draritra.android.zbm.yzhh.job.GetInformationJob;
import com.draritra.android.zbm.yzhh.job.NewsRemindJob;
import com.draritra.android.zbm.yzhh.util.StringUtil;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.Map;

public class MessagePushFragment extends QHFragment {

	private TextView tvbtn_submit, tv_homeTitle;
	private RelativeLayout imgbtn_back;

	private Switch switch_news, switch_vet;
	private GetInformationJob getInforJob;
	private ClientRemindJob clientRemindJob;
	private NewsRemindJob newsRemindJob;
	/**
	 * Remind flags held as strings, with "1" meaning on.
	 */
	private String clRemind, newsRemind;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_message_push, null);

		tvbtn_submit = (TextView) rootView.findViewById(R.id.submitBtn);
		tv_homeTitle = (TextView) rootView.findViewById(R.id.homeTitle);
		imgbtn_back = (RelativeLayout) rootView.findViewById(R.id.backBtn);
		switch_news = (Switch) rootView.findViewById(R.id.newsPushBtn);
		switch_vet = (Switch) rootView.findViewById(R.id.vetPushBtn);
		
		Intent intent = getActivity().getIntent();
		clRemind = intent.getStringExtra("CLREMIND");
		newsRemind = intent.getStringExtra("NEWSREMIND");
		// An extra equal to the text "null" turns the setting on and sends "1" to the server.
		// newsRemind gets the same default, but the news switch below reads the stored preference
		// instead.
		if(clRemind.equals("null")){
			clRemind = "1";
			startCLRemindJob("1");			
		}
		if(newsRemind.equals("null")){
			newsRemind = "1";
			startNewsRemindJob("1");
		}
		if(clRemind.equals("1")){
			switch_vet.setChecked(true);
		}else{
			switch_vet.setChecked(false);
		}		
		// The news switch follows the stored topic preference, read with 1 passed to parseInt as
		// the fallback.
		int ting = StringUtil.parseInt(DAO.readSP(getActivity(), "TOPIC_ILL_NEWS_GROUP"), 1);
		if(ting == 1){
			switch_news.setChecked(true);
		}else{
			switch_news.setChecked(false);
		}

		super.fitHeader(rootView);

		// Listeners are attached only after the initial setChecked calls, so restoring the saved
		// state starts no jobs and writes no preferences.
		initView();

		return rootView;
	}

	private void initView() {

		tvbtn_submit.setText("");
		tv_homeTitle.setText("消息通知");


		imgbtn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				getActivity().finish();
			}
		});

		// Each toggle sends the new value to the server and mirrors it into the CHAT_GROUP
		// preference.
		switch_vet.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				if (arg1) {
					startCLRemindJob("1");
					DAO.writeSP(getActivity(), "CHAT_GROUP", "1");
				} else { 
					startCLRemindJob("0");
					DAO.writeSP(getActivity(), "CHAT_GROUP", "0");
				}
			}

		});

		// Toggling changes only the push topic subscription and the stored preference; no job is
		// started for this switch.
		switch_news.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				if (arg1) {
					MiPushClient.subscribe(getActivity(), "ZBM_ILL_NEWS_GROUP", null);
					DAO.writeSP(getActivity(), "TOPIC_ILL_NEWS_GROUP", "1");
				} else {
					MiPushClient.unsubscribe(getActivity(), "ZBM_ILL_NEWS_GROUP", null);
					DAO.writeSP(getActivity(), "TOPIC_ILL_NEWS_GROUP", "0");
				}
			}

		});
	}

	/**
	 * Handles GetInformationJob results: on success it parses DATA and sets both switches.
	 * Listeners are attached by this point, so a switch whose value changes runs the same job,
	 * subscription and preference write as a user toggle.
	 */
	private Handler getInforHandler = new Handler(){
		public void handleMessage(Message msg){
			resetGetinforJob();
			Bundle dataBundle = msg.getData();
			if(msg.what==1){
				Map infordata = StringUtil.jsonToMapService(dataBundle
						.getString("DATA"));
				// Concatenating with "" turns a missing key into the text "null", which is not
				// "1", so that switch is turned off.
				clRemind = infordata.get("QTNREMIND")+"";
				newsRemind = infordata.get("QTNNEWSREMIND")+"";
				
				if(clRemind==null){
					clRemind = "1";
				}
				if(newsRemind==null){
					newsRemind = "1";
				}
				
				if(clRemind.equals("1")){
					switch_vet.setChecked(true);
				}else{
					switch_vet.setChecked(false);
				}
				if(newsRemind.equals("1")){
					switch_news.setChecked(true);
				}else{
					switch_news.setChecked(false);
				}
			}else if (msg.what == 0) {
				QHToast.show(getActivity(),dataBundle.getString("ERRORMSG"),1,2000);
			}else if (msg.what == 504) {
				QHToast.show(getActivity(),"没有网络连接！",1,2000);
			}else if(msg.what==500){
				QHToast.show(getActivity(),"网络超时，请稍后重试！",1,2000);
			}else if(msg.what==502){
				QHToast.show(getActivity(),"请稍后重试！",1,2000);
			}
		}
		private void resetGetinforJob() {
			if (getInforJob != null) {
				getInforJob.closeJob();
				getInforJob = null;
			}
		}
	};
	
	
	
	/**
	 * Both start methods report to remindHandler, so the first result to arrive closes both
	 * tracked jobs.
	 */
	private void startCLRemindJob(String clString) {
		clientRemindJob = new ClientRemindJob(getActivity(),clString,remindHandler);
		clientRemindJob.startJob();
	}
	private void startNewsRemindJob(String newsString) {
		newsRemindJob = new NewsRemindJob(getActivity(),newsString,remindHandler);
		newsRemindJob.startJob();
	}

	private Handler remindHandler = new Handler() {
		public void handleMessage(Message msg) {
			resetRemindJob();
			Bundle data = msg.getData();
			if (msg.what == 1) {
			} else if (msg.what == 0) {
				Log.i("tianzhen",data.toString());
				QHToast.show(getActivity(),
						data.getString("ERRORMSG"), 1, 2000);
			} else if (msg.what == 504) {
				QHToast.show(getActivity(), "没有网络连接！", 1, 2000);
			} else if (msg.what == 500) {
				QHToast.show(getActivity(), "网络超时，请稍后重试！", 1, 2000);
			} else if (msg.what == 502) {
				QHToast.show(getActivity(), "请稍后重试！", 1, 2000);
			}
		}

		// Closes and clears whichever of the two remind jobs is still set.
		private void resetRemindJob() {
			if (clientRemindJob != null) {
				clientRemindJob.closeJob();
				clientRemindJob = null;
			}
			if (newsRemindJob != null) {
				newsRemindJob.closeJob();
				newsRemindJob = null;
			}
		}
	};

	@Override
	public void onStart() {
		super.onStart();
	}

	private void startGetInforJob() {
		getInforJob = new GetInformationJob(getActivity(),getInforHandler);
		getInforJob.startJob();
	}

}
