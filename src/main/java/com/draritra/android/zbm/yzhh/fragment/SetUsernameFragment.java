/*
 * Lets the user enter a nickname and save it. Tapping submit opens a confirmation popup.
 * Confirming with non-empty text starts a SaveInformationJob under the key "QTSFARMNAME" and
 * passes it saveHandler. The handler then closes the job. On success it returns the name to the
 * host activity and finishes it; on a failure code it shows a toast instead.
 */
package com.draritra.android.zbm.yzhh.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.draritra.android.zbm.yzhh.R;
import com.draritra.android.zbm.yzhh.base.QHFragment;
import com.draritra.android.zbm.yzhh.base.QHPopWindow;
import com.draritra.android.zbm.yzhh.base.QHToast;
import com.draritra.android.zbm.yzhh.job.SaveInformationJob;

public class SetUsernameFragment extends QHFragment{
	
	private RelativeLayout imgbtn_back;
	private TextView tv_homeTitle;
	private TextView tvbtn_submit;
	private EditText et_name;
	/**
	 * Captured when the popup is confirmed and read later by the handler, so the returned name is
	 * the text at that moment.
	 */
	private String username;
	
	/**
	 * Non-null only while a save is pending; the handler closes and clears it.
	 */
	private SaveInformationJob saveJob;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View fragmentView = inflater.inflate(R.layout.fragment_setusername, null);
		tvbtn_submit = (TextView)fragmentView.findViewById(R.id.submitBtn);
		tv_homeTitle = (TextView)fragmentView.findViewById(R.id.homeTitle);
		imgbtn_back = (RelativeLayout)fragmentView.findViewById(R.id.backBtn);
		et_name = (EditText)fragmentView.findViewById(R.id.et_setusername);
		fitHeader(fragmentView);
		initView();
		return fragmentView;
	}

	private void initView() {
		tvbtn_submit.setText("保存");
		tv_homeTitle.setText("昵称");
		imgbtn_back.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View arg0) {
				// Leaves without setting a result, so the caller gets no name.
				getActivity().finish();
			}
		});
		tvbtn_submit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				QHPopWindow.initPopuptWindow("是否保存？",getActivity(), new QHPopWindow.EnterOnclickListener() {

					@Override
					public void enteronclick() {
						username = et_name.getText().toString();
						// Only empty text is rejected, since nothing is trimmed; "  " would still
						// be saved.
						if(username.length() > 0)
						{
							saveJob = new SaveInformationJob(getActivity(), "QTSFARMNAME", username, saveHandler);
						    saveJob.startJob();
						}
						else{
							QHToast.show(getActivity(), "请输入昵称", 1, 2000);
						}
					}
				});
			}
			
		});
		
	}
	
	// Receives the result of the save job
	private Handler saveHandler = new Handler(){
		
		@Override
		public void handleMessage(Message saveMsg) {
			
			Bundle bundle = saveMsg.getData();
			// Releases the job before the detach check, so it is closed even if the fragment is
			// gone.
			if (saveJob != null) {
	            saveJob.closeJob();
	            saveJob = null;
	        }
			// A detached fragment has no activity to toast on or finish.
			if (getActivity() == null) {
				return;
			}
			  // Codes other than 1, 0, 504, 500 and 502 are ignored, and the screen stays open.
			  if (saveMsg.what == 1) {
	        	
	        	  Toast.makeText(getContext(), "提交成功", 2000).show();
	        	  Intent intent = new Intent();
	        	  intent.putExtra("USERNAME",username);
	        	  // The caller receives the saved name under "USERNAME" with result code 5610.
	        	  getActivity().setResult(5610, intent);
	        	  getActivity().finish();
	        	
	        }
	        else if(saveMsg.what == 0) {
	        	
	        	// Failure messages for code 0 come from the job in the bundle's "ERRORMSG" entry.
	        	String errorMsg = bundle.getString("ERRORMSG");
	            QHToast.show(getActivity(), errorMsg, Toast.LENGTH_LONG, 2*1000);
	        	
	        }else if(saveMsg.what == 504) {
            
	            QHToast.show(getActivity(), "没有网络连接！", Toast.LENGTH_LONG, 2*1000);
	            
	        }else if(saveMsg.what == 500) {
            
	            QHToast.show(getActivity(), "网络超时，请稍后重试！", Toast.LENGTH_LONG, 2*1000);
	            
	        }else if(saveMsg.what == 502) {
	            
	            QHToast.show(getActivity(), "请稍后重试！", Toast.LENGTH_LONG, 2*1000);
		    
	        }
	  }
	};
}
