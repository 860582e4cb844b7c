/*
 * Shows a vet's details passed in the launching intent and lets the user rate service and
 * expertise and add a comment for the question id it was given. initView reads the intent extras
 * and fills name, address, optional title and avatar, then wires every listener. The two rating
 * bars copy their values into score text views. The confirm button sends those texts and the
 * comment through EvaluateJob, which reports back to EvaluateHandler by message code. Success
 * shows a popup that leads to MainActivity; failures show toasts.
 */
package com.draritra.android.zbm.yzhh.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draritra.android.zbm.yzhh.MainActivity;
import com.draritra.android.zbm.yzhh.R;
import com.draritra.android.zbm.yzhh.activity.DrHomePagerActivity;
import com.draritra.android.zbm.yzhh.base.QHFragment;
import com.draritra.android.zbm.yzhh.base.QHToast;
import com.draritra.android.zbm.yzhh.db.DAO;
import com.draritra.android.zbm.yzhh.fragment.clipimg.ClipHeadFragment;
import com.draritra.android.zbm.yzhh.job.EvaluateJob;
import com.draritra.android.zbm.yzhh.job.ImageDownLoadJob;
import com.draritra.android.zbm.yzhh.util.ImageTool;
import com.draritra.android.zbm.yzhh.util.StringUtil;

import java.io.File;

public class VetEvaluateFragment extends QHFragment{

	private TextView tv_homeTitle;
	private ImageView img_vets;
	private RatingBar ratingBar_service,ratingBar_major;
	private EditText et_evaluate;
	private TextView tv_special1,tv_special2,tv_special3,tv_special4,tv_special5,tv_vet_name,tv_vet_title;
	/**
	 * These hold each rating as text and are what confirm sends, so they keep their layout text
	 * until the user moves a bar.
	 */
	private TextView tv_score_service,tv_score_major;
	private TextView tv_vet_location;
	/**
	 * Read from the intent in initView and sent with each evaluation.
	 */
	private String QTSFARMQUESTIONID;
	private Button btn_confirm;
	private RelativeLayout relay_vets,imgbtn_back;
	/**
	 * A new job is created on every confirm tap.
	 */
	private EvaluateJob evaluatejob;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_vet_evaluate, null);
		tv_homeTitle=(TextView) rootView.findViewById(R.id.homeTitle);
		imgbtn_back=(RelativeLayout) rootView.findViewById(R.id.backBtn);
		relay_vets=(RelativeLayout) rootView.findViewById(R.id.relay_vets);
		tv_vet_name=(TextView) rootView.findViewById(R.id.tv_vet_name);
		tv_vet_title=(TextView) rootView.findViewById(R.id.tv_vet_title);
		tv_vet_location=(TextView) rootView.findViewById(R.id.tv_vet_location);
		tv_special1=(TextView) rootView.findViewById(R.id.tv_special1);
		tv_special2=(TextView) rootView.findViewById(R.id.tv_special2);
		tv_special3=(TextView) rootView.findViewById(R.id.tv_special3);
		tv_special4=(TextView) rootView.findViewById(R.id.tv_special4);
		tv_special5=(TextView) rootView.findViewById(R.id.tv_special5);
		tv_score_service=(TextView) rootView.findViewById(R.id.tv_score_service);
		tv_score_major=(TextView) rootView.findViewById(R.id.tv_score_major);
		img_vets=(ImageView) rootView.findViewById(R.id.img_vets);
		ratingBar_service=(RatingBar) rootView.findViewById(R.id.ratingBar_service);
		ratingBar_major=(RatingBar) rootView.findViewById(R.id.ratingBar_major);
		btn_confirm=(Button) rootView.findViewById(R.id.btn_confirm);
		et_evaluate=(EditText) rootView.findViewById(R.id.et_evaluate);
		
		fitHeader(rootView);
		initView();
		return rootView;
	}
	private void initView() {
		Intent intent=getActivity().getIntent();
		QTSFARMQUESTIONID=intent.getStringExtra("QTSFARMQUESTIONID");
		final String QTSVETID=intent.getStringExtra("QTSVETID");
		tv_vet_name.setText(intent.getStringExtra("VETNAME"));
		tv_vet_location.setText(intent.getStringExtra("VETADDRESS"));
		// The title stays at its layout visibility unless the extra, after
		// StringUtil.notNullNoTrim, is neither empty nor the literal text "null".
		if (!"".equals(StringUtil.notNullNoTrim(intent.getStringExtra("VETTITLE"))) && !"null".equals(StringUtil.notNullNoTrim(intent.getStringExtra("VETTITLE")))) {
			tv_vet_title.setText(intent.getStringExtra("VETTITLE"));	
			tv_vet_title.setVisibility(View.VISIBLE);//显示头衔
		}
		//设置医生头像
		String headid=StringUtil.notNullNoTrim(intent.getStringExtra("VETHEAD"));//判断头像是否为null
			// Empty or "null" ids use the bundled default image. Otherwise a cached file named by
			// the id under DAO's image cache dir is decoded, or else a download job is started.
			if (headid.equals("null")||headid.equals("") ) {
					img_vets.setImageResource(R.drawable.head);
			} else {
				String logocontent=DAO.getProjectCacheImageDir()+File.separator+headid;
				File logoimagePath=new File(logocontent);
				// A zero-length cache file counts as missing, so it triggers a fresh download
				// instead of a decode.
				if (logoimagePath.exists() && logoimagePath.length()!=0) {
					// The bitmap is decoded at the ImageView's layout width and height, then made
					// round before display.
					Bitmap bitimg =ClipHeadFragment.decodeSampledBitmapFromFile(logocontent, img_vets.getLayoutParams().width, img_vets.getLayoutParams().height);
					img_vets.setVisibility(View.VISIBLE);
					img_vets.setImageBitmap(ImageTool.toRoundBitmap(bitimg));
				}else {
					// The job is given the target view, the stored "TOKEN" value and the "FARM"
					// tag; filling the view is left to ImageDownLoadJob.
					ImageDownLoadJob imgdownloadJob=new ImageDownLoadJob(getActivity(), headid, "FARM", DAO.readSP(getActivity(), "TOKEN"), img_vets,true);
					imgdownloadJob.startJob();
				}
				
			}
		tv_homeTitle.setText("效果评价");
		
		imgbtn_back.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View arg0) {
				getActivity().finish();
			}
		});
		btn_confirm.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// Scores go out as the text view contents, e.g. "4.0" after choosing four stars,
				// because rating+"" formats the float with a decimal.
				evaluatejob=new EvaluateJob(getActivity(), EvaluateHandler, QTSFARMQUESTIONID, tv_score_service.getText().toString(), 
						tv_score_major.getText().toString(), et_evaluate.getText().toString());
				evaluatejob.startJob();
				
			}
		});
		ratingBar_service.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
			
			public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
				// This runs for user and programmatic changes alike; fromUser is ignored.
				tv_score_service.setText(rating+"");
				
			}
		});
		
		ratingBar_major.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
			
			public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
				tv_score_major.setText(rating+"");
			}
		});
		relay_vets.setOnClickListener(new View.OnClickListener() { //头像信息响应事件
			
			public void onClick(View v) {
				Intent i=new Intent();
				// The vet's id from the launching intent is passed to the home page under the key
				// "drid".
				i.putExtra("drid",QTSVETID );
				i.setClass(getActivity(), DrHomePagerActivity.class);
				startActivity(i);
			}
		});
	}
	/**
	 * Built at field initialisation, so it posts to the looper of the thread that constructs the
	 * fragment. Code 1 means success and 0 means an error with ERRORMSG in the data. Codes 504,
	 * 500 and 502 are network failures, and 2 is ignored.
	 */
	private Handler EvaluateHandler=new Handler(){
		public void handleMessage(Message msg) {
			Bundle dataBundle=msg.getData();
			switch (msg.what) {
			case 1:
				// The job may finish after the activity is gone; with no activity there is nothing
				// to inflate or show.
				if (getActivity() == null) break;
				LayoutInflater mLayoutInflater = getActivity().getLayoutInflater();
				View customView = mLayoutInflater.inflate(R.layout.layout_evaluate, null);
				TextView tv_backhome=(TextView) customView.findViewById(R.id.tv_backhome);
				tv_backhome.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						startActivity(new Intent().setClass(getActivity(),MainActivity.class));
					}
				});
		        // 将获取的View传入
				PopupWindow popwindow = new PopupWindow(customView, ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT, true);
				popwindow.setBackgroundDrawable(new BitmapDrawable()); //指定这个方法可以让窗体外面的区域处于可以点击的状态
				WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
				// Dims the whole activity window to 70% while the popup shows; the dismiss
				// listener does not reset it and opens MainActivity instead.
				lp.alpha= 0.7f;
				getActivity().getWindow().setAttributes(lp);
					// Dismissing the popup and tapping tv_backhome both start MainActivity; the
					// tap does not close the popup itself.
					popwindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
						
						public void onDismiss() {
							startActivity(new Intent().setClass(getActivity(),MainActivity.class));
						}
					});
					popwindow.showAtLocation(customView, Gravity.CENTER, 0, 0);
				break;
			case 2:
				
				break;
			case 0:
				String PF=dataBundle.getString("ERRORMSG");//错误信息
			// The job's error text is shown as-is.
			QHToast.show(getActivity(), PF, 1, 2000);
				
				break;
			case 504:
				// Codes 504, 500 and 502 map to fixed messages for no connection, timeout and a
				// general retry.
				QHToast.show(getActivity(), "没有网络连接！", 1, 2000);
				break;
			case 500:
				QHToast.show(getActivity(), "网络超时，请稍后重试！", 1, 2000);
				break;
			case 502:
				QHToast.show(getActivity(), "请稍后重试！", 1, 2000);
				break;
			default:
				break;
			}
		}
	};
}
