/*
 * Builds the settings screen, where each row opens another screen or a share chooser and the exit
 * button logs out. Every onStart runs a GetInformationJob whose result reaches getInforHandler.
 * The handler stores the two reminder settings that the message row later passes to
 * MessagePushActivity.
 */
package com.draritra.android.zbm.yzhh.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draritra.android.zbm.yzhh.R;
import com.draritra.android.zbm.yzhh.activity.AboutActivity;
import com.draritra.android.zbm.yzhh.activity.ChangePasswordActivity;
import com.draritra.android.zbm.yzhh.activity.FactoryWebActivity;
import com.draritra.android.zbm.yzhh.activity.LoginActivity;
import com.draritra.android.zbm.yzhh.activity.MessagePushActivity;
import com.draritra.android.zbm.yzhh.base.QHFragment;
import com.draritra.android.zbm.yzhh.base.QHToast;
import com.draritra.android.zbm.yzhh.db.DAO;
import com.draritra.android.zbm.yzhh.job.GetInformationJob;
import com.draritra.android.zbm.yzhh.util.StringUtil;

import java.util.Map;

public class SetFragment extends QHFragment{
	
	private TextView tv_homeTitle ,tvbtn_submit;
	private RelativeLayout imgbtn_back;
	private RelativeLayout relay_changepassword;
	Button btn_exit;
	private RelativeLayout relay_about;
	private RelativeLayout relay_message;
	private RelativeLayout relay_service;
	private RelativeLayout relay_share;
	/**
	 * Reminder values from the latest information job; they stay null until that job succeeds, so
	 * an early tap on the message row sends null extras.
	 */
	private String clRemind;
	private String newsRemind;
	private GetInformationJob getInforJob;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView=inflater.inflate(R.layout.fragment_set, null);
		tvbtn_submit=(TextView)rootView.findViewById(R.id.submitBtn);
		tv_homeTitle=(TextView)rootView.findViewById(R.id.homeTitle);
		imgbtn_back=(RelativeLayout)rootView.findViewById(R.id.backBtn);
		btn_exit=(Button)rootView.findViewById(R.id.btn_exit);
		relay_message=(RelativeLayout)rootView.findViewById(R.id.relay_message);
		relay_changepassword=(RelativeLayout)rootView.findViewById(R.id.relay_changepassword);
		relay_about=(RelativeLayout)rootView.findViewById(R.id.relay_about);
		relay_service=(RelativeLayout)rootView.findViewById(R.id.relay_service);
		relay_share=(RelativeLayout)rootView.findViewById(R.id.relay_share);
		fitHeader(rootView);
		initView();
		return rootView;
	}
	
	private void initView() {
		// The shared header has a submit text view, which this screen clears.
		tvbtn_submit.setText("");
		tv_homeTitle.setText("设置");
		imgbtn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				getActivity().finish();
			}
		});

		relay_message.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(getActivity() ,MessagePushActivity.class);
				// Passes whatever reminder values have been loaded so far to the push settings
				// screen.
				intent.putExtra("CLREMIND",clRemind);
				intent.putExtra("NEWSREMIND",newsRemind);
				startActivity(intent);
			}
		});
		relay_changepassword.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity() ,ChangePasswordActivity.class);
				startActivity(intent);
			}
		});

		relay_about.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent =new Intent(getActivity(),AboutActivity.class);
				startActivity(intent);
			}
		});

		relay_service.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// FactoryWebActivity receives a path and a title through these extras to show the
				// terms of service page.
				intent.putExtra("factoryurl","/pig/web/main/sfarm.htm");
				intent.putExtra("factoryname","服务条款");
				intent.setClass(getActivity(), FactoryWebActivity.class);
				startActivity(intent);
			}
		});
		relay_share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sends a plain-text share through the system chooser, so the user picks the
				// target app.
				Intent intent=new Intent(Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.putExtra(Intent.EXTRA_SUBJECT, "好消息");
				intent.putExtra(Intent.EXTRA_TEXT,"猪保姆3.03安装下载http://apps.example:8080/zbmys.apk(分享自猪保姆)");
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(Intent.createChooser(intent, "分享到"));
			}
		});
		btn_exit.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
			// Logging out overwrites the stored TOKEN with an empty string before going back to
			// login.
			DAO.writeSP(getActivity(), "TOKEN", "");
				Intent intent = new Intent();
				intent.setClass(getActivity(), LoginActivity.class);
				// NEW_TASK with CLEAR_TASK clears the existing task, so Back cannot return to
				// screens that were open while logged in.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(intent);
				getActivity().finish();
			}
		});
	}

	private Handler getInforHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			// The job is closed first, whatever the result code.
			resetGetinforJob();
			Bundle dataBundle = msg.getData();
			if (msg.what == 1)
			{
				// DATA holds JSON that is turned into a map; appending "" makes each value a
				// string, so a missing key becomes the text "null".
				Map infordata = StringUtil.jsonToMapService(dataBundle.getString("DATA"));
				clRemind = infordata.get("QTNREMIND")+"";
				newsRemind = infordata.get("QTNNEWSREMIND")+"";
			}
			else if (msg.what == 0)
			{
				// Code 0 shows the error text from the bundle; 504, 500 and 502 show fixed network
				// messages, and other codes change nothing.
				QHToast.show(getActivity(), dataBundle.getString("ERRORMSG"), 1, 2000);
			}
			else if (msg.what == 504)
			{
				QHToast.show(getActivity(), "没有网络连接！", 1, 2000);
			}
			else if (msg.what == 500)
			{
				QHToast.show(getActivity(), "网络超时，请稍后重试！", 1, 2000);
			}
			else if (msg.what == 502)
			{
				QHToast.show(getActivity(), "请稍后重试！", 1, 2000);
			}
		}

		private void resetGetinforJob()
		{
			if (getInforJob != null)
			{
				getInforJob.closeJob();
				getInforJob = null;
			}
		}
	};


	@Override
	public void onStart() {
		super.onStart();
		// Fetches the user information each time the fragment starts, so the values are loaded
		// again after returning from another screen.
		startGetInforJob();
	}

	/**
	 * 获取用户信息
	 */
	private void startGetInforJob() {
		// getInforHandler is handed in so the job's result arrives there, where this field is
		// closed and cleared.
		getInforJob = new GetInformationJob(getActivity(),getInforHandler);
		getInforJob.startJob();
	}

}
