/*
 * Shows one vet's profile and lets the user follow or unfollow that vet. onCreateView binds the
 * views and reads the vet id from the hosting activity's "QTSVETID" extra, then initView starts
 * the profile fetch and the follow-state check. Each job reports to its own Handler. There,
 * msg.what 1 is success, 0 carries a server message under "ERRORMSG", and 504, 500 and 502 show
 * fixed network toasts. The follow and unfollow jobs start from taps on the two follow-state
 * layouts, and on success they swap which of those layouts is visible.
 */
package com.draritra.android.zbm.yzhh.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draritra.android.zbm.yzhh.R;
import com.draritra.android.zbm.yzhh.base.QHFragment;
import com.draritra.android.zbm.yzhh.base.QHToast;
import com.draritra.android.zbm.yzhh.db.DAO;
import com.draritra.android.zbm.yzhh.fragment.clipimg.ClipHeadFragment;
import com.draritra.android.zbm.yzhh.job.FollowJob;
import com.draritra.android.zbm.yzhh.job.GetDrInforJob;
import com.draritra.android.zbm.yzhh.job.ImageDownLoadJob;
import com.draritra.android.zbm.yzhh.job.IsFollowJob;
import com.draritra.android.zbm.yzhh.job.StopFollowJob;
import com.draritra.android.zbm.yzhh.util.ImageTool;
import com.draritra.android.zbm.yzhh.util.StringUtil;

import java.io.File;
import java.util.Map;

public class VetRecommendFragment extends QHFragment {
	
	private TextView tv_homeTitle;
    private RelativeLayout imgbtn_back;
	private ImageView img_vets;
	private LinearLayout ll_concern_no;
	private LinearLayout ll_concern_yes;
	/**
	 * Vet id every job is built with; it is null when the extra is absent, and it must be read
	 * before initView starts the jobs.
	 */
	private String getDrid;
	private TextView tv_vet_name,tv_vet_title,tv_vet_location,tv_special1,tv_special2,tv_special3,tv_special4,tv_special5,tv_content,tv_educate,tv_att;
	private GetDrInforJob getinforJob;
	private IsFollowJob isFollowJob;
	/**
	 * The follow and unfollow job references are kept so their handlers can close and clear them
	 * once a reply arrives.
	 */
	private StopFollowJob stopFollow;
	private FollowJob followJob;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		View rootView = inflater.inflate(R.layout.fragment_vet_recommend, null);
		tv_homeTitle = (TextView) rootView.findViewById(R.id.homeTitle);
		imgbtn_back = (RelativeLayout)rootView.findViewById(R.id.backBtn);
		img_vets = (ImageView) rootView.findViewById(R.id.img_vets);
		ll_concern_no = (LinearLayout) rootView.findViewById(R.id.ll_concern_no);
		ll_concern_yes = (LinearLayout) rootView.findViewById(R.id.ll_concern_yes);
		tv_vet_name = (TextView)rootView.findViewById(R.id.tv_vet_name);
		tv_vet_title = (TextView)rootView.findViewById(R.id.tv_vet_title);
		tv_vet_location = (TextView)rootView.findViewById(R.id.tv_vet_location);
		tv_special1 = (TextView)rootView.findViewById(R.id.tv_special1);
		tv_special2 = (TextView)rootView.findViewById(R.id.tv_special2);
		tv_special3 = (TextView)rootView.findViewById(R.id.tv_special3);
		tv_special4 = (TextView)rootView.findViewById(R.id.tv_special4);
		tv_special5 = (TextView)rootView.findViewById(R.id.tv_special5);
		tv_content = (TextView)rootView.findViewById(R.id.tv_content);
		tv_educate = (TextView)rootView.findViewById(R.id.tv_educate);
		tv_att = (TextView)rootView.findViewById(R.id.tv_att);
		Intent intent = getActivity().getIntent();
		// Read before initView on the next lines, because the jobs started there take this id.
		getDrid = intent.getStringExtra("QTSVETID");
		fitHeader(rootView);
		initView();
		return rootView;
	}

	/**
	 * Fills the profile views from the JSON under "DATA". Each value is joined with "", so a
	 * missing key becomes the text "null" rather than a null reference.
	 */
	private Handler getinforHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle dataBundle = msg.getData();
			if (msg.what == 1) {
				Map drMap = StringUtil.jsonToMapService(dataBundle.getString("DATA"));
				String s = ""+drMap.get("QTSVETID");
				//医生名字
				String name = ""+drMap.get("QTSVETNAME");
				//医生职称
				String title = ""+drMap.get("QTSQUALIFICATIONS");
				//医生头像图片ID
				String headid = ""+drMap.get("QTSHEAD");
				// A missing head id arrives here as the text "null", which sethead maps to the
				// default drawable.
				sethead(headid,img_vets);
				//服务区域
				String area = ""+drMap.get("QTSAREA");
				tv_vet_name.setText(name);
				// The title is only set when present, so otherwise the layout's own text stays.
				if (!"".equals(title) && !"null".equals(title)) {
					tv_vet_title.setText(title);
				}
				tv_vet_location.setText(area);
				// The comma-separated specialty list goes to setSpec, which shows at most five
				// entries.
				setSpec(StringUtil.notNullNoTrim(drMap.get("QTSCUSTOMSPC")));
				tv_content.setText(StringUtil.notNullNoTrim(drMap.get("QTSVETMEMO")));
				tv_educate.setText(StringUtil.notNullNoTrim(drMap.get("QTSDEGREE")));
				// The same QTSQUALIFICATIONS value also feeds tv_vet_title above.
				tv_att.setText(StringUtil.notNullNoTrim(drMap.get("QTSQUALIFICATIONS")));
			} else if (msg.what == 0) {
				QHToast.show(getActivity(), dataBundle.getString("ERRORMSG"), 1, 2000);
			} else if (msg.what == 504) {
				QHToast.show(getActivity(), "没有网络连接！", 1, 2000);
			} else if (msg.what == 500) {
				QHToast.show(getActivity(), "网络超时，请稍后重试！", 1, 2000);
			} else if (msg.what == 502) {
				QHToast.show(getActivity(), "请稍后重试！", 1, 2000);
			}
		}
	};
	
	private void initView() {
		tv_homeTitle.setText("医生介绍");
		imgbtn_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				getActivity().finish();
			}
		});
		// Both jobs start back to back and their handlers run independently, in whatever order the
		// replies arrive.
		startgetvetinfojob();
		//判断是否关注
		StartIsFollowJob();
		// Tapping the not-followed layout starts a follow; followHandler swaps the layouts only on
		// success.
		ll_concern_no.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startfollowjob();
			}
		});
		ll_concern_yes.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//取消关注
				startstopfollowjob();
			}
		});
	}
	public void startgetvetinfojob(){
		getinforJob = new GetDrInforJob(getActivity(), getDrid, getinforHandler);
		getinforJob.startJob();
	}
	
	/**
	 * Splits on commas and fills tv_special1 to tv_special5 in order, making each one visible;
	 * entries past the fifth are dropped. For example, "A,B,C" has length 3 and shows three
	 * labels. String.split drops trailing empty pieces, so "A,B," gives length 2. An empty string
	 * gives [""], length 1, which the "" check hides. Input made only of commas, such as ",,",
	 * gives length 0 and shows nothing. Only the single-entry case filters "" and "null".
	 */
	public void setSpec(String spec) {
		String[] myspecials = spec.split(",");
		switch (myspecials.length) {
		case 0:
			break;
		case 1:
			if (!myspecials[0].equals("") && !myspecials[0].equals("null")) {
				tv_special1.setText(myspecials[0]);
				tv_special1.setVisibility(View.VISIBLE);
			}
			break;
		case 2:
			tv_special1.setText(myspecials[0]);tv_special1.setVisibility(View.VISIBLE);
			tv_special2.setText(myspecials[1]);tv_special2.setVisibility(View.VISIBLE);
			break;
		case 3:
			tv_special1.setText(myspecials[0]);tv_special1.setVisibility(View.VISIBLE);
			tv_special2.setText(myspecials[1]);tv_special2.setVisibility(View.VISIBLE);
			tv_special3.setText(myspecials[2]);tv_special3.setVisibility(View.VISIBLE);
			break;
		case 4:
			tv_special1.setText(myspecials[0]);tv_special1.setVisibility(View.VISIBLE);
			tv_special2.setText(myspecials[1]);tv_special2.setVisibility(View.VISIBLE);
			tv_special3.setText(myspecials[2]);tv_special3.setVisibility(View.VISIBLE);
			tv_special4.setText(myspecials[3]);tv_special4.setVisibility(View.VISIBLE);
			break;
		default:
			tv_special1.setText(myspecials[0]);tv_special1.setVisibility(View.VISIBLE);
			tv_special2.setText(myspecials[1]);tv_special2.setVisibility(View.VISIBLE);
			tv_special3.setText(myspecials[2]);tv_special3.setVisibility(View.VISIBLE);
			tv_special4.setText(myspecials[3]);tv_special4.setVisibility(View.VISIBLE);
			tv_special5.setText(myspecials[4]);tv_special5.setVisibility(View.VISIBLE);
			break;
		}
	}
	
	/**
	 * Code 1 means already followed and shows the followed layout. Code 2 means not followed and
	 * shows the follow button. This handler leaves its job open.
	 */
	private Handler isfollowHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle dataBundle = msg.getData();
			if (msg.what == 1) {
				ll_concern_no.setVisibility(View.GONE);
				ll_concern_yes.setVisibility(View.VISIBLE);
			}else if (msg.what == 2) {
				ll_concern_no.setVisibility(View.VISIBLE);
				ll_concern_yes.setVisibility(View.GONE);
			} else if (msg.what == 0) {
				QHToast.show(getActivity(), dataBundle.getString("ERRORMSG"), 1, 2000);
			} else if (msg.what == 504) {
				QHToast.show(getActivity(), "没有网络连接！", 1, 2000);
			} else if (msg.what == 500) {
				QHToast.show(getActivity(), "网络超时，请稍后重试！", 1, 2000);
			} else if (msg.what == 502) {
				QHToast.show(getActivity(), "请稍后重试！", 1, 2000);
			}
		}
	};
	public void StartIsFollowJob(){
		isFollowJob = new IsFollowJob(getActivity(), getDrid, isfollowHandler);
		isFollowJob.startJob();
	}
	
	/**
	 * Closes and clears the unfollow job first on every reply, whatever the outcome, so the next
	 * tap builds a new one.
	 */
	private Handler stopfollowHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (stopFollow != null) {
				stopFollow.closeJob();
				stopFollow = null;
			}
			Bundle dataBundle = msg.getData();
			if (msg.what == 1) {
				// A successful unfollow brings back the follow button and hides the followed
				// layout.
				ll_concern_no.setVisibility(View.VISIBLE);
				ll_concern_yes.setVisibility(View.GONE);
				QHToast.show(getActivity(), "取消成功", 2, 2000);
			} else if (msg.what == 0) {
				QHToast.show(getActivity(), dataBundle.getString("ERRORMSG"), 1, 2000);
			} else if (msg.what == 504) {
				QHToast.show(getActivity(), "没有网络连接！", 1, 2000);
			} else if (msg.what == 500) {
				QHToast.show(getActivity(), "网络超时，请稍后重试！", 1, 2000);
			} else if (msg.what == 502) {
				QHToast.show(getActivity(), "请稍后重试！", 1, 2000);
			}
		}
	};
	/**
	 * stopfollowHandler closes the job stored here when its reply comes in.
	 */
	public void startstopfollowjob(){
		stopFollow = new StopFollowJob(getActivity(), getDrid, stopfollowHandler);
		stopFollow.startJob();
	}
	
	/**
	 * Mirror of stopfollowHandler: it closes the follow job on any reply and shows the followed
	 * layout on success.
	 */
	private Handler followHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (followJob != null) {
				followJob.closeJob();
				followJob = null;
			}
			Bundle dataBundle = msg.getData();
			if (msg.what == 1) {
				ll_concern_no.setVisibility(View.GONE);
				ll_concern_yes.setVisibility(View.VISIBLE);
				QHToast.show(getActivity(), "关注成功", 2, 2000);
			} else if (msg.what == 0) {
				QHToast.show(getActivity(), dataBundle.getString("ERRORMSG"), 1, 2000);
			} else if (msg.what == 504) {
				QHToast.show(getActivity(), "没有网络连接！", 1, 2000);
			} else if (msg.what == 500) {
				QHToast.show(getActivity(), "网络超时，请稍后重试！", 1, 2000);
			} else if (msg.what == 502) {
				QHToast.show(getActivity(), "请稍后重试！", 1, 2000);
			}
		}
	};
	public void startfollowjob(){
		followJob = new FollowJob(getActivity(), getDrid, followHandler);
		followJob.startJob();
	}
	
	/**
	 * Sets a round head image. The text "null" shows the default drawable. Otherwise it looks for
	 * a cached file named by the id in the project image cache dir. If that file is there and
	 * non-empty, it is decoded at the view's layout size and rounded. If not, the id, the stored
	 * "TOKEN" and the target view are handed to a download job.
	 */
	public void sethead(String headid,ImageView img_head){
		if (headid.equals("null")) {
			img_head.setImageResource(R.drawable.head);
		} else {
			String headcontent = DAO.getProjectCacheImageDir() + File.separator
					+ headid;
			File headimagePath = new File(headcontent);
			// An empty cache file counts as missing, so it leads to a new download instead of a
			// decode.
			if (headimagePath.exists()&&!(headimagePath.length()==0) ) {
				Bitmap bitimg = ClipHeadFragment.decodeSampledBitmapFromFile(
						headcontent, img_head.getLayoutParams().width,
						img_head.getLayoutParams().height);
				img_head.setImageBitmap(ImageTool.toRoundBitmap(bitimg));
			} else {
				ImageDownLoadJob imgdownloadJob = new ImageDownLoadJob(getActivity(),
						headid, "FARM", DAO.readSP(getActivity(), "TOKEN"),
						img_head, true);
				imgdownloadJob.startJob();
			}
		}
	}
	
	
}
