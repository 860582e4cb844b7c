/*
 * Runs the login screen, which offers a phone-and-password form, a QQ button and a WeChat button,
 * with three tab icons that swap which panel is visible. Phone login is checked in _doLogin. QQ
 * login goes through BaseUiListener and then BaseUiListener2 to get an openid. A WeChat ID passed
 * in the launching intent starts a login straight from onCreateView. Every path shows a progress
 * dialog that back can cancel and starts a LoginJob reporting to mHandler2. mHandler2 clears the
 * shared progress and loginJob fields, then opens MainActivity on success or routes a failure by
 * loginType, so loginID and loginType must be set before a job starts.
 */
package com.draritra.android.zbm.yzhh.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.draritra.android.zbm.yzhh.MainActivity;
import com.draritra.android.zbm.yzhh.R;
import com.draritra.android.zbm.yzhh.activity.GetBackPasswordActivity;
import com.draritra.android.zbm.yzhh.activity.RegistActivity;
import com.draritra.android.zbm.yzhh.base.QHApp;
import com.draritra.android.zbm.yzhh.base.QHFragment;
import com.draritra.android.zbm.yzhh.base.QHToast;
import com.draritra.android.zbm.yzhh.job.LoginJob;
import com.draritra.android.zbm.yzhh.util.StringUtil;
import com.draritra.android.zbm.yzhh.util.UIUtil;
import com.draritra.android.zbm.yzhh.util.ValidateUtil;
import com.tencent.connect.UserInfo;
import com.tencent.connect.auth.QQToken;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginFragment extends QHFragment{

	/**
	 * Phone and password inputs read by _doLogin; they are assigned in onCreateView and stay null
	 * until the view exists.
	 */
	EditText QTSPHONE = null;
	EditText QTSPASSWORD = null;

	/**
	 * The one login request being tracked; resetLoginJob closes and clears it when a result
	 * arrives or the user presses back.
	 */
	LoginJob loginJob = null;
	/**
	 * Shared progress dialog, replaced by each login path and dismissed by mHandler2.
	 */
	ProgressDialog progress = null;
	
	/**
	 * Third-party identity from the last social login attempt (WeChat ID or QQ openid), forwarded
	 * to RegistActivity when that login fails.
	 */
	private String loginID;
	/**
	 * Set to 0 for phone login, 1 for a WeChat ID from the intent and 2 for a QQ openid; mHandler2
	 * uses it to choose between an error toast and the registration screen.
	 */
	private int loginType;

	private TextView tv_regis, tv_foget;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View rootView = inflater.inflate(R.layout.login, container, false);
		super.fitHeader(rootView);

		Button
			loginBtn = (Button) rootView.findViewById(R.id.loginBtn);
			tv_regis = (TextView) rootView.findViewById(R.id.tvbtn_regist);
			tv_foget = (TextView) rootView.findViewById(R.id.tv_foget);
		
		// The login button and the password field's send action both end in _doLogin.
		View.OnClickListener orderDealListener = new OrderDealListener();
		loginBtn.setOnClickListener(orderDealListener);	

		
		QTSPHONE = (EditText) rootView.findViewById(R.id.QTSPHONE);
		QTSPASSWORD = (EditText) rootView.findViewById(R.id.QTSPASSWORD);

		final ViewGroup
		phoneLoginPanel = (ViewGroup) rootView.findViewById(R.id.phoneLoginPanel),
		qqLoginPanel = (ViewGroup) rootView.findViewById(R.id.qqLoginPanel),
		wxLoginPanel = (ViewGroup) rootView.findViewById(R.id.wxLoginPanel);

		final ImageView
		loginTypeIV1 = (ImageView) rootView.findViewById(R.id.loginTypeIV1),
		loginTypeIV2 = (ImageView) rootView.findViewById(R.id.loginTypeIV2),
		loginTypeIV3 = (ImageView) rootView.findViewById(R.id.loginTypeIV3);
		
		QTSPASSWORD.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Fires on the IME send action or on an Enter key event; event can be null for
				// soft-keyboard actions, hence the null check before reading its key code.
				// Returning false leaves the editor's default handling in place.
				if(actionId == EditorInfo.IME_ACTION_SEND||(event!=null&&event.getKeyCode()==KeyEvent.KEYCODE_ENTER)){
					_doLogin();			
				}
				return false;
			}
		});
		
		tv_foget.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {				
				Intent intent = new Intent();
				intent.setClass(getActivity(), GetBackPasswordActivity.class);
				startActivity(intent);				
			}
		});
		
		tv_regis.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {				
				Intent intent = new Intent();
				intent.setClass(getActivity(), RegistActivity.class);
				startActivity(intent);					
			}
		});
		
		
		// The three icons act as tabs: each shows one panel, hides the other two, gives the tapped
		// icon its drawable ending in 1 and gives the other two their drawables ending in 0.
		loginTypeIV1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				phoneLoginPanel.setVisibility(View.VISIBLE);
				qqLoginPanel.setVisibility(View.GONE);
				wxLoginPanel.setVisibility(View.GONE);
				loginTypeIV1.setImageResource(R.drawable.phone1);
				loginTypeIV2.setImageResource(R.drawable.qq0);
				loginTypeIV3.setImageResource(R.drawable.wx0);
			}
		});
		loginTypeIV2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				phoneLoginPanel.setVisibility(View.GONE);
				qqLoginPanel.setVisibility(View.VISIBLE);
				wxLoginPanel.setVisibility(View.GONE);
				
				loginTypeIV1.setImageResource(R.drawable.phone0);
				loginTypeIV2.setImageResource(R.drawable.qq1);
				loginTypeIV3.setImageResource(R.drawable.wx0);				
			}
		});
		
		loginTypeIV3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				phoneLoginPanel.setVisibility(View.GONE);
				qqLoginPanel.setVisibility(View.GONE);
				wxLoginPanel.setVisibility(View.VISIBLE);
				
				loginTypeIV1.setImageResource(R.drawable.phone0);
				loginTypeIV2.setImageResource(R.drawable.qq0);
				loginTypeIV3.setImageResource(R.drawable.wx1);
			}
		});
		
		// Application object cast once here and captured by the QQ button listener below.
		final QHApp qhapp = (QHApp) getActivity().getApplication();
		TextView wxLoginBtn = (TextView) rootView.findViewById(R.id.wxLoginBtn);
		wxLoginBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// send oauth request 
			    final SendAuth.Req req = new SendAuth.Req();
			    req.scope = "snsapi_userinfo";
			    req.state = "wechat_sdk_demo_test";
			    
			    // Marks the coming WeChat authorization as a login rather than a bind; the result
			    // is not handled in this fragment, because the hosting activity is finished right
			    // after the request is sent.
			    QHApp.getQhApp().setBindOrLogin(false);
			    
			    boolean ok = QHApp.getQhApp().getWxApi().sendReq(req);
			    getActivity().finish();
			    System.out.println(ok);
			}
		});
		

        
        
		TextView qqLoginBtn = (TextView) rootView.findViewById(R.id.qqLoginBtn);
		qqLoginBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Starts QQ authorization with this fragment as host; on success BaseUiListener
				// asks for the openid.
				qhapp.getmTencent().login(LoginFragment.this, "all", new BaseUiListener());
			}
		});
		
		// A non-empty WeChat ID extra selects the WeChat tab and starts the login job at once with
		// type 3, so mHandler2 sees loginType 1 and opens registration if that login fails.
		String QTSWECHATID = StringUtil.notNull(getActivity().getIntent().getStringExtra("QTSWECHATID"));
		if(QTSWECHATID.length() > 0){
			loginID = QTSWECHATID;
			loginType = 1;
			
			phoneLoginPanel.setVisibility(View.GONE);
			qqLoginPanel.setVisibility(View.GONE);
			wxLoginPanel.setVisibility(View.VISIBLE);
			
			loginTypeIV1.setImageResource(R.drawable.phone0);
			loginTypeIV2.setImageResource(R.drawable.qq0);
			loginTypeIV3.setImageResource(R.drawable.wx1);
			
			progress = ProgressDialog.show(getActivity(), "请稍后,正在登陆...", "");
			UIUtil.optimuzeZBMPD(progress, this);
			// Back dismisses the dialog and closes the job through resetLoginJob; returning false
			// leaves the key to the dialog's default handling as well.
			progress.setOnKeyListener(new DialogInterface.OnKeyListener() {
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						progress.dismiss();
						resetLoginJob();
					}
					return false;
				}
			});	
			
			loginJob = new LoginJob(getActivity(),3,QTSWECHATID, mHandler2);
			loginJob.startJob();
		}
		return rootView;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Checks in order: empty phone, phone format, empty password. The first check that fails shows
	 * a toast or an error on the phone field and returns without starting a job.
	 */
	void _doLogin() {
	
		String
		QTSPHONEString = QTSPHONE.getText().toString(),
		QTSPASSWORDString = QTSPASSWORD.getText().toString();

		
		if(QTSPHONEString.length() == 0){
			QHToast.show(getActivity(), "请输入手机号码！", 1, 3500);
			return;
		}
		if(!ValidateUtil.IsPhone(QTSPHONEString)){
			QTSPHONE.setError("请输入正确的手机号！");
	        QTSPHONE.requestFocus();
			return;
		}
		if(QTSPASSWORDString.length() == 0){
			QHToast.show(getActivity(), "请输入密码！", 1, 3500);
			return;
		}
		
		// Dismisses a dialog left from an earlier attempt before the field is overwritten, so it
		// does not stay on screen with nothing referencing it.
		if(progress!=null){
			progress.dismiss();
		}
		progress = ProgressDialog.show(getActivity(), "请稍后,正在登陆...", "");
		UIUtil.optimuzeZBMPD(progress, this);
		progress.setOnKeyListener(new DialogInterface.OnKeyListener() {
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					progress.dismiss();
					resetLoginJob();
				}
				return false;
			}
		});	
		
		// Phone login, so a failure result is shown as a toast instead of opening registration.
		loginType = 0;
		loginJob = new LoginJob(getActivity(),QTSPHONEString, QTSPASSWORDString, mHandler2);
		loginJob.startJob();

	}
	
	/**
	 * Receives every LoginJob result on the thread that created the fragment. The dialog and job
	 * are released before the detached-fragment check, so they are cleared even when getActivity()
	 * is null. A what of 1 means success and 0 a login failure carrying ERRORMSG, while 504, 500
	 * and 502 each map to a network toast; any other code only clears state.
	 */
	private Handler mHandler2 = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if(progress!=null){
				progress.dismiss();
			}
			
			resetLoginJob();
			if(getActivity()==null){
				return;
			}
			Bundle m = msg.getData();
			
			if(msg.what==1){
				QHToast.show(getActivity(),"登陆成功！",2,2000);
				Intent intent = new Intent(getActivity(), MainActivity.class);
				startActivity(intent);
				getActivity().finish();
			}
			else if(msg.what==0){
				//如果登录失败，授权登录而未绑定手机
				m.getString("ERRORMSG");
				// Phone login shows the server's message; a failed QQ or WeChat login opens
				// RegistActivity with the login type and third-party ID as the TYPE and ID extras.
				if(loginType==0){
					QHToast.show(getActivity(), m.getString("ERRORMSG"), 1, 2000);
				}else{
					Intent intent = new Intent(getActivity(), RegistActivity.class);
					intent.putExtra("TYPE", loginType);
					intent.putExtra("ID", loginID);
					startActivity(intent);
				}

			}
			else if(msg.what==504){
				QHToast.show(getActivity(), "没有网络连接！", 1, 2000);
			}
			else if(msg.what==500){
				QHToast.show(getActivity(), "网络超时，请稍后重试！", 1, 2000);
			}
			else if(msg.what==502){
				QHToast.show(getActivity(), "请稍后重试！", 1, 2000);
			}
		}
	};
	
	/**
	 * Calling it again does nothing, because the field is already null after the first call.
	 */
	public void resetLoginJob() {
		if (loginJob != null) {
			loginJob.closeJob();
			loginJob = null;
		}
	}
	
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}


	 	/***
	 	 *  登录按钮的监听器
	 	 */
		private class OrderDealListener implements View.OnClickListener{
			
			public OrderDealListener() {
			}
			public void onClick(View v) {	
				_doLogin();
			}
		}

	    private  class BaseUiListener implements IUiListener  {
		@Override
	    	public void onComplete(Object response) {
		        doComplete(response);
		    }
		    /**
		     * Runs after QQ authorization succeeds: builds a UserInfo from the token the SDK holds
		     * and requests the openid, which BaseUiListener2 receives.
		     */
		    protected void doComplete(Object values) {
		 
		    	QHApp qhapp = (QHApp) getActivity().getApplication();

			    QQToken qqToken = qhapp.getmTencent().getQQToken();		 
				UserInfo info = new UserInfo(getActivity(), qqToken);
				
				info.getOpenId(new BaseUiListener2());		    
		    }
		    @Override
		    public void onError(UiError e) {
		     System.out.println(e);
		    }
		    @Override
		    public void onCancel() {
		    	 System.out.println("onCancel");
		    }
		}

		/**
		 * Records the openid as loginID with loginType 2 and, if it is non-empty, starts the QQ
		 * login job (type 2) under a new progress dialog, with the result going to mHandler2.
		 */
		private class BaseUiListener2 implements IUiListener  {
			@Override
		    	public void onComplete(Object response) {
					   Message msg = new Message();
					   msg.obj = response;
					   msg.what = 0;			 
					   // The cast expects the SDK to deliver a JSONObject; a missing openid key
					   // throws JSONException, which is printed, and no login starts.
					   JSONObject json = (JSONObject)response;
					   try {
						   String openid = json.getString("openid")+"";
						   loginID = openid;
						   loginType = 2;
						   
						   if(openid.length() > 0){							
								progress = ProgressDialog.show(getActivity(), "请稍后,正在登陆...", "");
								UIUtil.optimuzeZBMPD(progress, LoginFragment.this);
								progress.setOnKeyListener(new DialogInterface.OnKeyListener() {
									public boolean onKey(DialogInterface dialog, int keyCode,
											KeyEvent event) {
										if (keyCode == KeyEvent.KEYCODE_BACK) {
											progress.dismiss();
											resetLoginJob();
										}
										// Returning true consumes every key while this dialog is
										// shown, so the dialog's own key handling never runs; back
										// still dismisses it through the branch above.
										return true;
									}
								});								
								loginJob = new LoginJob(getActivity(),2,openid, mHandler2);
								loginJob.startJob();
						   }

					} catch (JSONException e) {
							e.printStackTrace();
					}					   
		    	}
		    @Override
		    public void onError(UiError e) {
		    }
		    @Override
		    public void onCancel() {
		    }
		}
}
