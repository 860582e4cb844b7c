/*
 * Shows a vet's profile page, built from the vet id passed in the host activity's intent extra
 * "drid". Background jobs report back through Handlers using msg.what codes. 1 is success (2 also
 * for the follow check), 0 carries a server message in ERRORMSG, and 504, 500 and 502 get fixed
 * network toasts. onCreateView starts the follow-status and comment jobs. onResume runs the VIP
 * check first, and only its handler starts the detail job, so isvip is set before the price is
 * shown. Avatars load from the local image cache or go onto a shared synchronized queue, which a
 * background Runnable drains; commentHandler restarts that Runnable after each comment result.
 */
package com.draritra.android.zbm.yzhh.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draritra.android.zbm.yzhh.R;
import com.draritra.android.zbm.yzhh.activity.BuyExclusiveActivity;
import com.draritra.android.zbm.yzhh.activity.EvaluateListActivity;
import com.draritra.android.zbm.yzhh.activity.QuickAskActivity;
import com.draritra.android.zbm.yzhh.activity.VetRecommendActivity;
import com.draritra.android.zbm.yzhh.base.QHFragment;
import com.draritra.android.zbm.yzhh.base.QHToast;
import com.draritra.android.zbm.yzhh.db.DAO;
import com.draritra.android.zbm.yzhh.fragment.clipimg.ClipHeadFragment;
import com.draritra.android.zbm.yzhh.job.AddCallLogJob;
import com.draritra.android.zbm.yzhh.job.FollowJob;
import com.draritra.android.zbm.yzhh.job.GetCommentListJob;
import com.draritra.android.zbm.yzhh.job.GetDrInforJob;
import com.draritra.android.zbm.yzhh.job.IsFollowJob;
import com.draritra.android.zbm.yzhh.job.IsVipJob;
import com.draritra.android.zbm.yzhh.job.StopFollowJob;
import com.draritra.android.zbm.yzhh.ui.ImageDownloadHead;
import com.draritra.android.zbm.yzhh.util.ImageTool;
import com.draritra.android.zbm.yzhh.util.StringUtil;
import com.draritra.android.zbm.yzhh.util.ThreadTool;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DrHomePagerFragment extends QHFragment {

	private TextView tvbtn_submit;
	private TextView tv_homeTitle;
	private RelativeLayout imgbtn_back;
	private ImageView img_exclusive, img_head, img_head1, img_head2;
	private RelativeLayout relay_recommend;
	private LinearLayout ll_concern_no;
	private LinearLayout ll_concern_yes;
	/** 医生名字 */
	private TextView tv_name;
	/** 粉丝数量 */
	private TextView tv_fans;
	/** 会诊数量 */
	private TextView tv_service;
	/** 推荐等级 */
	private TextView tv_recommend;
	/** 专属价格 */
	private TextView tv_vipprice;
	/** 个人简介 */
	private TextView tv_profiles;
	/** 副主任还是主任 */
	private TextView tv_drjob;

	private TextView tv_month, tv_gao;
	/** 第一条评价 */
	private LinearLayout layout_pingjia1;
	/** 第二条评价 */
	private LinearLayout layout_pingjia2;

	/** 评价用户的电话号码 */
	private TextView tv_farmphone;
	/** 评价用户的电话号码 */
	private TextView tv_farmphone2;
	/** 这里是判断总评 */
	private TextView tv_score;
	private TextView tv_score2;
	private TextView tv_content;
	private TextView tv_content2;

	private LinearLayout layout_moreevaluate;
	private LinearLayout layout_buyexclusive;
	private FollowJob followJob;
	private StopFollowJob stopFollow;
	private IsFollowJob isFollowJob;
	private GetCommentListJob getcommentJob;
	private IsVipJob isvipjob;
	/**
	 * Set to true only by isvipHandler on a success code and never set back to false here, so once
	 * a VIP result arrives the price row stays in its "bought" form.
	 */
	private boolean isvip = false;
	private GetDrInforJob getinforJob;
	/**
	 * Read once from the activity intent and passed to every job and outgoing intent, mostly as
	 * the QTSVETID extra.
	 */
	private String getDrid;
	private boolean isexclusive;
	/**
	 * Starts empty and is later overwritten with "" + the QTNVIPPRICE map value, so a missing key
	 * becomes the text "null"; the buy click treats "-", "" and "null" as no price.
	 */
	private String vipprice = "";
	LinearLayout diVetBtn;// 问电话兽医
	LinearLayout addCallVetBtn;// 添加兽医
	/**
	 * Stays null until getinforHandler succeeds; after that it holds "" + the QTSPHONE value,
	 * which may be the text "null" if the key was absent.
	 */
	String QTSPHONE=null;//兽医电话

	/**
	 * Shared by two threads: sethead adds entries on the UI thread and imgdownloadthread removes
	 * them in the background.
	 */
	private List<ImageDownloadHead> imageDownloadHeadList;
	/**
	 * The current background downloader, or null; it is replaced after every comment response and
	 * cleared when the view is destroyed.
	 */
	private imgdownloadthread imgDownloader;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_dr_homepager, null);
		tvbtn_submit = (TextView) rootView.findViewById(R.id.submitBtn);
		tv_homeTitle = (TextView) rootView.findViewById(R.id.homeTitle);
		imgbtn_back = (RelativeLayout) rootView.findViewById(R.id.backBtn);
		img_exclusive = (ImageView) rootView.findViewById(R.id.img_exclusive);
		img_head = (ImageView) rootView.findViewById(R.id.img_firms_head);
		img_head1 = (ImageView) rootView.findViewById(R.id.img_head1);
		img_head2 = (ImageView) rootView.findViewById(R.id.img_head2);
		relay_recommend = (RelativeLayout) rootView
				.findViewById(R.id.relay_recommend);
		ll_concern_no = (LinearLayout) rootView
				.findViewById(R.id.ll_concern_no);
		ll_concern_yes = (LinearLayout) rootView
				.findViewById(R.id.ll_concern_yes);
		tv_name = (TextView) rootView.findViewById(R.id.tv_drname);
		tv_fans = (TextView) rootView.findViewById(R.id.tv_fans);
		tv_service = (TextView) rootView.findViewById(R.id.tv_servicenum);
		tv_recommend = (TextView) rootView
				.findViewById(R.id.tv_recommendleavel);
		tv_vipprice = (TextView) rootView.findViewById(R.id.tv_vipprice);
		tv_profiles = (TextView) rootView.findViewById(R.id.tv_drprofiles);
		tv_drjob = (TextView) rootView.findViewById(R.id.tv_homepage_drjob);
		tv_month = (TextView) rootView.findViewById(R.id.tv_month);
		tv_gao = (TextView) rootView.findViewById(R.id.tv_gao);

		layout_pingjia1 = (LinearLayout) rootView
				.findViewById(R.id.layout_pingjia1);
		layout_pingjia2 = (LinearLayout) rootView
				.findViewById(R.id.layout_pingjia2);

		tv_farmphone = (TextView) rootView.findViewById(R.id.tv_farmphone);
		tv_farmphone2 = (TextView) rootView.findViewById(R.id.tv_farmphone2);
		tv_score = (TextView) rootView.findViewById(R.id.tv_score);
		tv_score2 = (TextView) rootView.findViewById(R.id.tv_score2);
		tv_content = (TextView) rootView.findViewById(R.id.tv_content);
		tv_content2 = (TextView) rootView.findViewById(R.id.tv_content2);
		layout_moreevaluate = (LinearLayout) rootView
				.findViewById(R.id.layout_moreevaluate);
		layout_buyexclusive = (LinearLayout) rootView
				.findViewById(R.id.layout_buyexclusive);

		// Wrapped as synchronized because the UI thread and the downloader thread both change this
		// list at the same time.
		imageDownloadHeadList = Collections
				.synchronizedList(new ArrayList<ImageDownloadHead>());

		Intent intent = getActivity().getIntent();
		getDrid = intent.getStringExtra("drid");

		diVetBtn = (LinearLayout) rootView.findViewById(R.id.diVetBtn);

		diVetBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getContext(), QuickAskActivity.class);
				intent.putExtra("QTNQUESTIONTYPE", "2");// 1普通提问 2电话兽医 3添加兽医
				intent.putExtra("QTSVETID", getDrid);
				startActivity(intent);

			}
		});
		addCallVetBtn = (LinearLayout) rootView.findViewById(R.id.addCallVetBtn);

		addCallVetBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Does nothing until the detail response has filled QTSPHONE, so early taps are
				// ignored.
				if(QTSPHONE!=null){
				// 记录电话兽医数据
				Map askData = new HashMap();
				askData.put("QTNQUESTIONTYPE", "3");// 1普通提问 2电话兽医 3添加兽医
				askData.put("QTSVETID", getDrid);
				// The handler is null, so the result of this call-log job is not observed; logging
				// and dialing happen independently.
				AddCallLogJob addCallLogJob = new AddCallLogJob(getActivity(),
						askData, null);
				addCallLogJob.startJob();
				Uri uri = Uri.parse("tel:" + QTSPHONE);
				// ACTION_DIAL only opens the dialer with the number filled in; the user still has
				// to place the call.
				Intent it = new Intent(Intent.ACTION_DIAL, uri);
				startActivity(it);
				}

			}
		});

		isexclusive = intent.getBooleanExtra("isexclusive", false);
		// This follow check runs again in onResume, so on first display two IsFollowJob requests
		// are made; the later response decides which button is shown.
		isFollowJob = new IsFollowJob(getActivity(), getDrid, isfollowHandler);
		isFollowJob.startJob();
		// Requests comments for this vet; only the first two entries of the result are shown
		// below.
		getcommentJob = new GetCommentListJob(getActivity(), getDrid, "", "2",
				"", commentHandler);
		getcommentJob.startJob();
		fitHeader(rootView);
		initView();
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Detail data is not requested here directly: the VIP check must finish first so
		// getinforHandler can read isvip when it sets the price text.
		startisvipjob();
		isFollowJob = new IsFollowJob(getActivity(), getDrid, isfollowHandler);
		isFollowJob.startJob();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Stops the polling thread so it does not keep running and setting images after the views
		// are gone.
		stopImgDownloader();
	}

	private void stopImgDownloader() {
		if (imgDownloader != null) {
			// The thread only checks this flag at the top of its loop, so it exits after its
			// current sleep or download finishes.
			imgDownloader.running = false;
			imgDownloader = null;
		}
	}

	private void initView() {
		tvbtn_submit.setText("");
		tv_homeTitle.setText("");
		if (isexclusive) {
			img_exclusive.setVisibility(View.VISIBLE);
		}
		imgbtn_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				getActivity().finish();
			}
		});
		ll_concern_yes.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				stopFollow = new StopFollowJob(getActivity(), getDrid,
						stopfollowHandler);
				stopFollow.startJob();
			}
		});
		ll_concern_no.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				followJob = new FollowJob(getActivity(), getDrid, followHandler);
				followJob.startJob();
			}
		});

		relay_recommend.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getContext(), VetRecommendActivity.class);
				intent.putExtra("QTSVETID", getDrid);
				startActivity(intent);

			}
		});
		layout_moreevaluate.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getContext(), EvaluateListActivity.class);
				intent.putExtra("QTSVETID", getDrid);
				startActivity(intent);

			}
		});
		layout_buyexclusive.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// All three placeholder forms mean the vet set no exclusive price: a toast is
				// shown and nothing opens; any other value opens BuyExclusiveActivity with the
				// price text passed on unchanged.
				if ("-".equals(StringUtil.notNullNoTrim(vipprice))
						|| "".equals(StringUtil.notNullNoTrim(vipprice))
						|| "null".equals(StringUtil.notNullNoTrim(vipprice))) {
					QHToast.show(getActivity(), "医师未设置专属收费，暂时不能购买！", 3,
							2000);
				} else {
					Intent intent = new Intent();
					intent.setClass(getContext(), BuyExclusiveActivity.class);
					intent.putExtra("QTSVETID", getDrid);
					intent.putExtra("PRICE", vipprice);
					startActivity(intent);

				}
			}
		});
	}

	/**
	 * 获取医生详情的回调
	 */
	private Handler getinforHandler = new Handler() {
		public void handleMessage(Message msg) {
			Bundle b = msg.getData();
			if (msg.what == 1) {
				String dataStr = b.getString("DATA");

				// Every field below is built with "" + value, so a missing key turns into the text
				// "null", which later checks compare against.
				Map map = StringUtil.jsonToMapService(dataStr);

				String drId = "" + map.get("QTSVETID");
				String name = "" + map.get("QTSVETNAME");
				 QTSPHONE = "" + map.get("QTSPHONE");

				String job = "" + map.get("QTSQUALIFICATIONS");
				String fans = "" + map.get("QTNFANSCOUNT");
				String service = "" + map.get("QTNSERVICECOUNT");
				// Falls back to 0 when QTNSCORE is missing or cannot be parsed; a score of 4 or
				// more shows tv_gao, and a lower score leaves that view as it was.
				double recom = Double.parseDouble(""
						+ StringUtil.parseFloat(map.get("QTNSCORE"), 0));
				if (recom >= 4) {
					tv_gao.setVisibility(View.VISIBLE);
				}
				// Rounds to two decimals in the default locale, for example 4.5 becomes "4.50" and
				// 3.456 becomes "3.46".
				String recommend = String.format("%.2f", recom);// 截位
				vipprice = "" + map.get("QTNVIPPRICE");
				String profiles = "" + map.get("QTSVETMEMO");
				String headid = "" + map.get("QTSHEAD");
				// If the avatar is not cached, the download only starts once a downloader started
				// by commentHandler is running.
				sethead(headid, img_head);
				String area = "" + map.get("QTSAREA");

				if (job.equals("null")) {
					tv_drjob.setText("");
				} else {
					tv_drjob.setText(job);
				}
				tv_homeTitle.setText(name);
				tv_name.setText(name);
				tv_fans.setText(fans);
				tv_service.setText(service);
				tv_recommend.setText(recommend);
				// For a VIP the monthly label is hidden and a fixed text replaces the price;
				// otherwise tv_vipprice keeps its layout text when the price is "" or "null".
				if (isvip) {
					tv_month.setVisibility(View.GONE);
					tv_vipprice.setText("已购买");
				} else {
					if (!"".equals(vipprice) && !"null".equals(vipprice)) {
						tv_vipprice.setText(vipprice);
					}
				}
				if (!"".equals(profiles) && !"null".equals(profiles)) {
					tv_profiles.setText(profiles);
				}
			} else if (msg.what == 0) {
				// Any msg.what other than these codes is ignored without a message.
				QHToast.show(getActivity(), b.getString("ERRORMSG"), 1, 2000);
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
	 * 是否关注的回调
	 */
	private Handler isfollowHandler = new Handler() {
		public void handleMessage(Message msg) {
			Bundle b = msg.getData();
			// Code 1 means the user already follows this vet and code 2 means they do not; the two
			// layouts are always switched as a pair.
			if (msg.what == 1) {
				ll_concern_no.setVisibility(View.GONE);
				ll_concern_yes.setVisibility(View.VISIBLE);
			} else if (msg.what == 2) {
				ll_concern_no.setVisibility(View.VISIBLE);
				ll_concern_yes.setVisibility(View.GONE);
			} else if (msg.what == 0) {
				QHToast.show(getActivity(), b.getString("ERRORMSG"), 1, 2000);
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
	 * 取消关注的回调
	 */
	private Handler stopfollowHandler = new Handler() {
		public void handleMessage(Message msg) {
			Bundle b = msg.getData();
			// A successful unfollow just switches the buttons back; the fan count text is not
			// refreshed until the next detail load.
			if (msg.what == 1) {
				ll_concern_no.setVisibility(View.VISIBLE);
				ll_concern_yes.setVisibility(View.GONE);
			} else if (msg.what == 0) {
				QHToast.show(getActivity(), b.getString("ERRORMSG"), 1, 2000);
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
	 * 关注的回调
	 */
	private Handler followHandler = new Handler() {
		public void handleMessage(Message msg) {
			Bundle b = msg.getData();
			// A successful follow shows the unfollow layout; clicking it starts StopFollowJob, so
			// the two buttons take turns.
			if (msg.what == 1) {
				ll_concern_no.setVisibility(View.GONE);
				ll_concern_yes.setVisibility(View.VISIBLE);
			} else if (msg.what == 0) {
				QHToast.show(getActivity(), b.getString("ERRORMSG"), 1, 2000);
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
	 * 评价的回调
	 */
	private Handler commentHandler = new Handler() {
		public void handleMessage(Message msg) {
			Bundle b = msg.getData();
			Log.i("DrHomePager", "ttt" + b.toString());

			if (msg.what == 1) {

				String dataStr = b.getString("DATA");
				Map map = StringUtil.jsonToMapService(dataStr);
				// The loop visits every entry, but only indexes 0 and 1 fill views; layouts for
				// missing entries stay in their layout visibility.
				List list = (List) map.get("DATALIST");
				for (int i = 0; i < list.size(); i++) {
					Map evaluatemap = (Map) list.get(i);
					Log.i("EvaluateLog", "evaluate" + evaluatemap.toString());
					// Masks the phone number, for example "13812345678" becomes "138" + "****" +
					// "5678". The value must have at least 7 characters, or substring throws.
					String phone = evaluatemap.get("QTSPHONE").toString()
							.substring(0, 3);
					phone += "****";
					phone += evaluatemap.get("QTSPHONE").toString().substring(7);
					// Adds the service and professional ratings, with 0 for missing values. A
					// total of 8 or more shows "很满意" (for example 4 + 4), 6 or 7 shows "满意", and 5
					// or less shows "一般".
					int score = StringUtil.parseInt(
							evaluatemap.get("QTNSERVICE"), 0)
							+ StringUtil.parseInt(
									evaluatemap.get("QTNPROFESSIONAL"), 0);
					if (i == 0) {
						layout_pingjia1.setVisibility(View.VISIBLE);
						tv_farmphone.setText(phone);

						if (score > 7) {
							tv_score.setText("很满意");
						} else if (score > 5 && score < 8) {
							tv_score.setText("满意");
						} else {
							tv_score.setText("一般");
						}

						tv_content
								.setText(""
										+ evaluatemap.get("QTSCOMMENTCONTENT"));
						String headid1 = StringUtil.notNullNoTrim(evaluatemap
								.get("QTSHEAD"));
						sethead(headid1, img_head1);

					}
					if (i == 1) {
						layout_pingjia2.setVisibility(View.VISIBLE);
						tv_farmphone2.setText(phone);
						if (score > 7) {
							tv_score2.setText("很满意");
						} else if (score > 5 && score < 8) {
							tv_score2.setText("满意");
						} else {
							tv_score2.setText("一般");
						}
						tv_content2
								.setText(""
										+ evaluatemap.get("QTSCOMMENTCONTENT"));
						String headid2 = StringUtil.notNullNoTrim(evaluatemap
								.get("QTSHEAD"));
						sethead(headid2, img_head2);
					}
				}
			} else if (msg.what == 0) {
				String ERRORMSG = b.getString("ERRORMSG");
				QHToast.show(getActivity(), ERRORMSG.toString(), 1, 2000);
			} else if (msg.what == 504) {
				QHToast.show(getActivity(), "没有网络连接！", 1, 2000);
			} else if (msg.what == 500) {
				QHToast.show(getActivity(), "网络超时，请稍后重试！", 1, 2000);
			} else if (msg.what == 502) {
				QHToast.show(getActivity(), "请稍后重试！", 1, 2000);
			}
			// Runs for every msg.what, including errors. The old thread is stopped and a new one
			// is started so that heads queued by this response are downloaded. The getView check
			// stops a thread from starting after the view is destroyed.
			stopImgDownloader();
			if (getView() != null) {
				imgDownloader = new imgdownloadthread();
				new Thread(imgDownloader).start();
			}
		}
	};

	/**
	 * A head id of "null" or empty shows the default avatar. Otherwise the cached file is named by
	 * the head id inside the project cache directory. A cached file is decoded at the view's
	 * layout size and made round. If there is no cached file, a download is queued using the
	 * stored TOKEN.
	 */
	public void sethead(String headid, ImageView img_head) {
		if (headid.equals("null") || "".equals(headid)) {
			// 使用注册默认头像
			img_head.setImageResource(R.drawable.head);
		} else {
			// 读取本地缓存，没有则加入下载队列
			String headcontent = DAO.getProjectCacheImageDir() + File.separator
					+ headid;
			File headimagePath = new File(headcontent);
			// A zero-length file is treated like a missing one, so an empty cache entry causes a
			// new download instead of a decode.
			if (headimagePath.exists() && headimagePath.length() != 0) {
				Bitmap bitimg = ClipHeadFragment.decodeSampledBitmapFromFile(
						headcontent, img_head.getLayoutParams().width,
						img_head.getLayoutParams().height);
				img_head.setImageBitmap(ImageTool.toRoundBitmap(bitimg));
			} else {
				ImageDownloadHead imgdownloadhead = new ImageDownloadHead(
						getActivity(), headid,
						DAO.readSP(getActivity(), "TOKEN"), img_head);
				// Queued only; the download starts when an imgdownloadthread reaches this entry,
				// so views keep their current image until then.
				imageDownloadHeadList.add(imgdownloadhead);

			}
		}
	}

	/**
	 * 判断是否是专属
	 */
	private Handler isvipHandler = new Handler() {
		public void handleMessage(Message msg) {
			// The finished VIP job is closed and dropped first, whatever code arrived.
			resetisvipJob();
			Bundle b = msg.getData();
			// Both 1 (VIP) and 0 go on to load the details, with 0 leaving isvip unchanged and
			// showing no toast; network error codes do not load them, so the page keeps its layout
			// text.
			if (msg.what == 1) {
				isvip = true;
				getinforJob = new GetDrInforJob(getActivity(), getDrid,
						getinforHandler);
				getinforJob.startJob();
			} else if (msg.what == 0) {
				getinforJob = new GetDrInforJob(getActivity(), getDrid,
						getinforHandler);
				getinforJob.startJob();
			} else if (msg.what == 504) {
				QHToast.show(getActivity(), "没有网络连接！", 1, 2000);
			} else if (msg.what == 500) {
				QHToast.show(getActivity(), "网络超时，请稍后重试！", 1, 2000);
			} else if (msg.what == 502) {
				QHToast.show(getActivity(), "请稍后重试！", 1, 2000);
			}
		}
	};

	public void startisvipjob() {
		// Called from every onResume, so the details are refetched each time the fragment becomes
		// visible again.
		isvipjob = new IsVipJob(getActivity(), getDrid, isvipHandler);
		isvipjob.startJob();
	}

	private void resetisvipJob() {
		if (isvipjob != null) {
			isvipjob.closeJob();
			isvipjob = null;
		}
	}

	/**
	 * Downloads queued heads oldest first, pausing 100 ms before each one. An entry is removed
	 * only after its download returns. When the queue is empty it polls once a second until it is
	 * stopped.
	 */
	class imgdownloadthread implements Runnable {
		/**
		 * An alias to the fragment's synchronized list, so heads queued by sethead after the
		 * thread starts are still picked up.
		 */
		private final List<ImageDownloadHead> queue = imageDownloadHeadList;
		/**
		 * Volatile so the UI thread's write in stopImgDownloader is seen by this background loop.
		 */
		volatile boolean running = true;

		public void run() {
			while (running) {
				if (queue.size() > 0) {
					ThreadTool.sleepy(100);
					// Only this thread removes entries, so index 0 is still the same head when it
					// is removed after the blocking download.
					queue.get(0).downloadImage();
					queue.remove(0);
				} else {
					ThreadTool.sleepy(1000);
				}
			}
		}
	}
}
