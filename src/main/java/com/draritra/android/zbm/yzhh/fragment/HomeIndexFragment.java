/*
 * Builds the home tab. Shop tiles and shortcut buttons open other screens, a horizontal strip
 * lists past questions with their head images, and a banner flipper cycles through promoted
 * pictures. Each resume or pull-to-refresh runs FarmIndexJob, whose reply reaches indexHandler.
 * That handler forwards farm and unread data to the parent listener and starts a head-image pass
 * over the question list. The pass walks the list one item at a time through setaskhistory and
 * getImageAllList, waiting on mediaDownloadHandler when a download is needed; only when it ends is
 * the adapter refilled and the banner chain of initImage and initFlipper started.
 */
package com.draritra.android.zbm.yzhh.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.draritra.android.zbm.yzhh.R;
import com.draritra.android.zbm.yzhh.activity.DiagnoseReportActivity;
import com.draritra.android.zbm.yzhh.activity.DrRecommendActivity;
import com.draritra.android.zbm.yzhh.activity.FactoryWebActivity;
import com.draritra.android.zbm.yzhh.activity.FindVetsActivity;
import com.draritra.android.zbm.yzhh.activity.QuickAskActivity;
import com.draritra.android.zbm.yzhh.activity.VeterinaryDrugActivity;
import com.draritra.android.zbm.yzhh.adapter.AskHistoryAdapter;
import com.draritra.android.zbm.yzhh.base.ImageBrowsingViewFlipper;
import com.draritra.android.zbm.yzhh.base.ImageBrowsingViewFlipper.FlipperOnclicklistener;
import com.draritra.android.zbm.yzhh.base.ImageBrowsingViewFlipper.FlipperOntouchlistener;
import com.draritra.android.zbm.yzhh.base.ImageBrowsingViewFlipper.IImageBrowsingMark;
import com.draritra.android.zbm.yzhh.base.MarkView;
import com.draritra.android.zbm.yzhh.base.QHFragment;
import com.draritra.android.zbm.yzhh.base.QHToast;
import com.draritra.android.zbm.yzhh.db.DAO;
import com.draritra.android.zbm.yzhh.fragment.clipimg.ClipHeadFragment;
import com.draritra.android.zbm.yzhh.job.AdapterImageDownLoadJob;
import com.draritra.android.zbm.yzhh.job.AskHistoryJob;
import com.draritra.android.zbm.yzhh.job.FarmIndexJob;
import com.draritra.android.zbm.yzhh.job.GetProductImageJob;
import com.draritra.android.zbm.yzhh.util.ImageTool;
import com.draritra.android.zbm.yzhh.util.PixelUtils;
import com.draritra.android.zbm.yzhh.util.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 首页
 */
public class HomeIndexFragment extends QHFragment implements OnGestureListener {
	static final int PD_STATE_LOADING_MAIN = 1;
	static final int PD_STATE_LOADING_MEDIA = 2;
	static final int PD_STATE_LOADING_FINISH = 3;
	/**
	 * Index of the question whose head image is being resolved, or -1 when no pass runs;
	 * indexHandler checks it to decide whether a new list must wait in pendingAskHistoryList.
	 */
	private int position = -1;
	private SwipeRefreshLayout refresh;
	private FarmIndexJob getindexjob;
	private RelativeLayout QuickQuestion,DrRecommend,findDocBtn;
	private ImageBrowsingViewFlipper flipper;
	private MarkView markView;

	public static int flag=-1;
	private AskHistoryJob askhistoryjob;
	HomeFragment homeHost = null;
	private RecyclerView recycler;
	/**
	 * Static so getAskHistoryAdapter can hand it out without an instance; each onCreateView
	 * replaces it with a new adapter bound to this fragment.
	 */
	private static AskHistoryAdapter askhistoryadapter;
	private UpdateParentListener1 updateparentListener1;
	private ScrollView qhscrollview;
	/**
	 * Parallel arrays filled by setfetchimage: index i of each belongs to the same banner item,
	 * and a flipper click at position i reads contenturl[i] and title[i].
	 */
	private String[] title,contenturl,bitmapurl;
	/**
	 * Banner bitmaps collected in order; its size is the index of the next banner image initImage
	 * must load.
	 */
	private List<Bitmap> flipperbitmap;

	public static AskHistoryAdapter getAskHistoryAdapter() {
		return askhistoryadapter;
	}

	int pdState = PD_STATE_LOADING_MAIN;
	View rootView = null;
	private AdapterImageDownLoadJob adapterimgdownloadJob;

	private List fetchImageList;
	/**
	 * Latest question list from the index reply; each item is a map that receives an "imagehead"
	 * bitmap during the head-image pass.
	 */
	private List askHistoryList;
	private List pendingAskHistoryList;//avatar pass running: list waiting to be shown next
	private ImageView img_veterinary_drug,img_instrument,img_divice;
	private GestureDetector gestureDetector;// 创建用户处理手势事件
	@Override
	public void onResume() {
		// Reloads the index on every resume, so returning to the tab refreshes counts and lists.
		startgetindexjob();
		super.onResume();
	};

	public HomeFragment getHomeHost() {
		return homeHost;
	}

	public void setHomeHost(HomeFragment homeHost) {
		this.homeHost = homeHost;
	}

	/**
	 * Finds views, wires gestures and refresh, and creates the empty lists before initRecycler and
	 * initView; the lists must exist before any index reply arrives.
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.home_index2, container, false);
		QuickQuestion=(RelativeLayout)rootView.findViewById(R.id.quickQskBtn);
		DrRecommend=(RelativeLayout)rootView.findViewById(R.id.docGroomBtn);
		findDocBtn=(RelativeLayout)rootView.findViewById(R.id.findDocBtn);
		img_veterinary_drug=(ImageView)rootView.findViewById(R.id.img_veterinary_drug);
		img_instrument=(ImageView)rootView.findViewById(R.id.img_instrument);
		img_divice=(ImageView)rootView.findViewById(R.id.img_divice);
		recycler=(RecyclerView)rootView.findViewById(R.id.recycler);
		refresh=(SwipeRefreshLayout)rootView.findViewById(R.id.refresh_homeindex);
		flipper=(ImageBrowsingViewFlipper)rootView.findViewById(R.id.flipper);
		markView=(MarkView)rootView.findViewById(R.id.markview);
		qhscrollview=(ScrollView)rootView.findViewById(R.id.qhscrollview);
		gestureDetector=new GestureDetector(getActivity(), this);
		// Root touches feed the gesture detector, which calls this fragment's OnGestureListener
		// methods such as onFling.
		rootView.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return gestureDetector.onTouchEvent(event);
			}
		});
		flipperbitmap=new ArrayList<>();
		refresh.setColorScheme(R.drawable.COLOR_FRONT);
		// A swipe-down starts another index job; indexHandler turns the spinner off when any reply
		// comes.
		refresh.setOnRefreshListener(new OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				startgetindexjob();
			}
		});
		askHistoryList = new ArrayList();
		fetchImageList = new ArrayList();
		initRecycler();
		initView();
		return rootView;
	}
  /**
   * Each shop tile carries a tag map holding a category id from string resources and a display
   * title; the shared onclicklistener reads both keys, so any view given that listener needs such
   * a tag.
   */
  private void initshop(){
	  Map temMap=new HashMap();
	  Map temMap1=new HashMap();
	  Map temMap2=new HashMap();
	  temMap.put("reclassifyid", getString(R.string.str_veterinary));
	  temMap.put("titlename", "兽药");
	  img_veterinary_drug.setTag(temMap);
	  img_veterinary_drug.setOnClickListener(onclicklistener);
	  temMap1.put("reclassifyid", getString(R.string.str_instrument));
	  temMap1.put("titlename", "仪器");
	  img_instrument.setTag(temMap1);
	  img_instrument.setOnClickListener(onclicklistener);
	  temMap2.put("reclassifyid", getString(R.string.str_divice));
	  temMap2.put("titlename", "设备");
	  img_divice.setTag(temMap2);
	  img_divice.setOnClickListener(onclicklistener);
  }
   private  OnClickListener  onclicklistener=new OnClickListener() {
	
	@Override
	public void onClick(View v) {
		// Passes the tapped tile's category id and title to VeterinaryDrugActivity; a missing key
		// throws here because toString is called on the looked-up value.
		Intent intent = new Intent();
		Map paramsMap = (Map)v.getTag();
		intent.putExtra("reclassifyid", paramsMap.get("reclassifyid").toString());
		intent.putExtra("titlename", paramsMap.get("titlename").toString());
		intent.setClass(
		HomeIndexFragment.this.getContext(),
		VeterinaryDrugActivity.class);
		startActivity(intent);
	}
};
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.i("devuser", "ondestroy************************");
	}

	private void initView() {
		initshop();
		QuickQuestion.setOnClickListener(new OnClickListener() {

			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(HomeIndexFragment.this.getContext(),
						QuickAskActivity.class);
				intent.putExtra("QTNQUESTIONTYPE", "1");
				startActivity(intent);
			}
		});
		findDocBtn.setOnClickListener(new OnClickListener() {

			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(HomeIndexFragment.this.getContext(),
						FindVetsActivity.class);
				startActivity(intent);
			}
		});
		DrRecommend.setOnClickListener(new OnClickListener() {

			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(HomeIndexFragment.this.getContext(),
						DrRecommendActivity.class);
				startActivity(intent);
			}
		});
		RelativeLayout selfDocBtn = (RelativeLayout) rootView
				.findViewById(R.id.selfDocBtn);
		selfDocBtn.setOnClickListener(new OnClickListener() {

			public void onClick(View arg0) {
				// Delegates to the host fragment's tab switch; homeHost must be set through
				// setHomeHost before this button is tapped, since it is used without a null check.
				HomeIndexFragment.this.homeHost.toTab(5);
			}
		});
	}

	/**
	 * Horizontal list of past questions backed by the static adapter; setaskhistory later replaces
	 * the adapter's list contents and notifies it.
	 */
	private void initRecycler() {
		askhistoryadapter=new AskHistoryAdapter(this);
		LinearLayoutManager linearLayoutManager=new LinearLayoutManager(getActivity());
		linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		recycler.setFocusable(false);
		recycler.setHasFixedSize(true);
		recycler.setAdapter(askhistoryadapter);
		recycler.setLayoutManager(linearLayoutManager);
	}
	
	private void startgetasklistjob() {
		askhistoryjob = new AskHistoryJob(this);
		askhistoryjob.startJob();
	}

	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	public void onDestroyView() {
		super.onDestroyView();
	}

	
	
	/**
	 * Each call makes a new job that reports to indexHandler; the field holds only the latest job,
	 * which indexHandler closes and clears when a reply comes.
	 */
	public void startgetindexjob() {
		getindexjob = new FarmIndexJob(getActivity(), indexHandler);
		getindexjob.startJob();

	}

	/**
	 * Closes and drops the current index job; called at the top of every indexHandler message.
	 */
	private void resetgetindexJob() {
		if (getindexjob != null) {
			getindexjob.closeJob();
			getindexjob = null;
		}
	}

	public void setUpadataParentListener(
			UpdateParentListener1 updateparentListener11) {
		this.updateparentListener1 = updateparentListener11;
	}

	/**
	 * Success (what 1) parses the JSON reply into per-service maps; 0 shows the server's error
	 * text, and 504, 500 and 502 show fixed network messages. The refresh spinner stops for every
	 * code.
	 */
	private Handler indexHandler = new Handler() {
		public void handleMessage(Message msg) {
			resetgetindexJob();
			refresh.setRefreshing(false);
			Bundle dataBundle = msg.getData();
			if (msg.what == 1) {
				String json = dataBundle.getString("DATA");
				Map API = StringUtil.jsonToMapService(json);
				Map DATA = (Map) API.get("farmService_getFarmSelf");
				// updateparentListener1 must be registered through setUpadataParentListener before
				// a success reply arrives, as it is used without a null check.
				updateparentListener1.updateHeadClick(DATA);
				Map comMap = (Map) API.get("userInformationService_countUnread");
				updateparentListener1.updateNoReadCount(comMap);
				Map fetchMap=(Map)API.get("cmsService_fetchImgList");
				// Stored now but shown only when the head-image pass ends, because setaskhistory
				// calls setfetchimage at that point.
				fetchImageList=(List)fetchMap.get("DATALIST");
				Map asktMap=(Map)API.get("farmQuestionService_listQuestion");
				// Starts the head-image pass over the question list. The banner images load only
				// after that pass ends (see setaskhistory). A list that comes while a pass runs
				// waits until that pass finishes.
				if(position!=-1){
					pendingAskHistoryList=(List)asktMap.get("DATALIST");
				}else{
					askHistoryList=(List)asktMap.get("DATALIST");
					setaskhistory();
				}
				
		} else if (msg.what == 0) {
			String errorMsg = dataBundle.getString("ERRORMSG");
			errorPick(errorMsg);
		} else if (msg.what == 504) {
			QHToast.show(getHostActivity(), "没有网络连接！",
					Toast.LENGTH_LONG, 2000);
		} else if (msg.what == 500) {
			QHToast.show(getHostActivity(),
					"网络超时，请稍后重试！", Toast.LENGTH_LONG, 2000);
		} else if (msg.what == 502) {
			QHToast.show(getHostActivity(), "请稍后重试！",
					Toast.LENGTH_LONG, 2000);
		}
		}
	};
	/**
	 * Splits each banner map into link, image address and title at the same index, passing each
	 * value through notNullNoTrim, then clears old bitmaps and starts loading from index 0. An
	 * empty list leaves the flipper as it was.
	 */
	public void setfetchimage(List DATALIST){
		contenturl=new String[DATALIST.size()];
		bitmapurl=new String[DATALIST.size()];
		title=new String[DATALIST.size()];
		for (int i = 0; i< DATALIST.size(); i++) {
			Map tempMap = (Map) DATALIST.get(i);
			contenturl[i] = StringUtil.notNullNoTrim(tempMap.get("QTSURL"));
			bitmapurl[i] = StringUtil.notNullNoTrim(tempMap.get("QTSCONTENTIMAGE"));
			title[i] = StringUtil.notNullNoTrim(tempMap.get("QTSCONTENTTITLE"));
		}
		flipperbitmap.clear();
		if (bitmapurl.length > 0) {
			initImage(0);
		}
	}
	
	/**
	 * Derives a cache file name from the image address: the text between "image/" and the last
	 * dot, with underscores and slashes removed, so "files/image/ab_c/d1.jpg" gives "abcd1". A
	 * name that is empty or "null" uses the bundled flipper1 picture, a cached non-empty file is
	 * decoded at once, and otherwise a download starts.
	 */
	public void initImage(int position){
		String url=bitmapurl[position];
		String imageid="";
		// Requires a non-empty address longer than 13 characters whose last dot is at or after the
		// end of "image/", so the substring bounds are in order.
		if(!"".equals(StringUtil.notNullNoTrim(url))&&url.length()>13&&url.lastIndexOf(".")>=url.indexOf("image/")+6){
			imageid=url.substring(url.indexOf("image/")+6, url.lastIndexOf(".")).replace("_", "").replace("/", "");
		}
		if(imageid.equals("null")||"".equals(imageid)){
			Bitmap bitmap=BitmapFactory.decodeResource(getContext().getResources(), R.drawable.flipper1);
			initFlipper(bitmap);
		}else{
			String headcontent = DAO.getProjectCacheImageDir()
					+ File.separator + imageid;
			File headimagePath = new File(headcontent);
			if (headimagePath.exists()&&headimagePath.length()!=0) {
				Bitmap bitimg =ImageTool.compressImageAuto(headcontent);
				initFlipper(bitimg);
			} else {
				// Asynchronous: bannerDownloadHandler continues the chain by calling initFlipper
				// when the download ends.
				GetProductImageJob getproductimagejob=new GetProductImageJob(getContext(), url, imageid, bannerDownloadHandler);
				getproductimagejob.startJob();
			}
		}
	}
	
	 /**
	  * Appends one banner bitmap and, while there are fewer bitmaps than addresses, loads the next
	  * index; with three addresses the chain runs initImage(1), initImage(2), then configures the
	  * flipper on the third bitmap. Configuration clears old pages and marks, installs click and
	  * touch callbacks, sets one mark per bitmap with the first selected, and starts auto-flipping
	  * unless it is already flipping.
	  */
	 public void initFlipper(Bitmap bitmap){
		 flipperbitmap.add(bitmap);
		 if(flipperbitmap.size()<bitmapurl.length){
			 initImage(flipperbitmap.size());
		 }else{
			 flipper.removeAllViews();
			 markView.removeAllViews();
			 flipper.setImgsDraw(flipperbitmap);
			 flipper.setFlipperOnclickListener(new FlipperOnclicklistener() {
				
				@Override
				public void onFlipperClick(int position) {
					Intent intent = new Intent();
					intent.putExtra("factoryurl", contenturl[position]);
					intent.putExtra("factoryname", title[position]);
					intent.setClass(
							HomeIndexFragment.this.getActivity(),
							FactoryWebActivity.class);
					startActivity(intent);
					
				}
			});
			 flipper.setFlipperOntouchlistener(new FlipperOntouchlistener() {
				
				@Override
				//true不拦截，false拦截
				public void onFlipperTouchu(boolean flag) {
					// With true the scroll view stops intercepting, so horizontal drags on the
					// banner reach the flipper instead of scrolling the page.
					qhscrollview.requestDisallowInterceptTouchEvent(flag);
				}
			});
			 markView.setMarkCount(flipperbitmap.size());
			 markView.setMark(0);
			 flipper.setInAnimation(getContext(), R.anim.right_in);
			 flipper.setOutAnimation(getContext(), R.anim.left_out);
			 flipper.setAutoStart(true);
			 if (flipper.isAutoStart() && !flipper.isFlipping()){
				 flipper.startFlipping();
			 }
			 flipper.setmImgBrowsingMark(new IImageBrowsingMark() {
				
				@Override
				public MarkView getMarkView() {
					return markView;
				}
			});
		 }
		 
	 }
	 
	 //position标识正在下载位置
		private Handler mediaDownloadHandler = new Handler() {
				// Continues the head-image pass after a download for the item at position. With no
				// context the pass is dropped by resetting position to -1. A success decodes the
				// cached file at 44dp square into that item's "imagehead"; the listed error codes
				// show a toast and move on without an image.
				public void handleMessage(Message msg) {
				if (getContext() == null) {
					position = -1;
					return;
				}
				Bundle dataBundle = msg.getData();
				if (msg.what == 1) {
					//下载完成后，根据本地路径取出图片
					Log.i("position","下载序列为"+position+"下载已完成，取本地信息");
					String content = DAO.getProjectCacheImageDir()+ File.separator
							+dataBundle.getString("mediaId");
					Bitmap bitimg=ClipHeadFragment.decodeSampledBitmapFromFile
							(content, PixelUtils.dip2px(getContext(), 44),
									PixelUtils.dip2px(getContext(), 44));
					((Map) askHistoryList.get(position)).put("imagehead", bitimg);
					setaskhistory();
					Log.i("position","下载序列为"+position);
					
				} else if (msg.what == 0) {
					String errorMsg = dataBundle.getString("ERRORMSG");
					QHToast.show(getActivity(), errorMsg,
							Toast.LENGTH_LONG, 2000);
					setaskhistory();
				} else if (msg.what == 504) {
					QHToast.show(getActivity(), "没有网络连接！",
							Toast.LENGTH_LONG, 2000);
					setaskhistory();
				} else if (msg.what == 500) {
					QHToast.show(getActivity(),
							"网络超时，请稍后重试！", Toast.LENGTH_LONG, 2000);
					setaskhistory();
				} else if (msg.what == 502) {
					QHToast.show(getActivity(), "请稍后重试！",
							Toast.LENGTH_LONG, 2000);
					setaskhistory();
				} 
			}
		};
	 
	 
	
	/**
	 * Receives GetProductImageJob results: a success decodes the downloaded file sized to the
	 * flipper's layout width and height and hands it to initFlipper, which loads the next banner
	 * or builds the flipper; the what 0 branch only shows the error text.
	 */
	private Handler bannerDownloadHandler = new Handler() {
			public void handleMessage(Message msg) {
			Bundle dataBundle = msg.getData();
			if (msg.what == 1) {
				
				String content = DAO.getProjectCacheImageDir()+ File.separator
						+dataBundle.getString("mediaId");
				 Bitmap bitimg=ClipHeadFragment.decodeSampledBitmapFromFile
						(content, flipper.getLayoutParams().width,flipper.getLayoutParams().height);
				 initFlipper(bitimg);
			} else if (msg.what == 0) {
				String errorMsg = dataBundle.getString("ERRORMSG");
				QHToast.show(getActivity(), errorMsg,
						Toast.LENGTH_LONG, 2000);
			}
		}
	};
	
	/**
	 * Opens the diagnosis report screen for a result, with request code 100.
	 */
	private class OrderDealListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(getActivity(),
					DiagnoseReportActivity.class);
			startActivityForResult(intent, 100);
		}
	}

	/**
	 * Callbacks into the parent: indexHandler passes the farm's own data and the unread-count map,
	 * and onFling requests the menu.
	 */
	public interface UpdateParentListener1 {
		public void updateHeadClick(Map intent);
		public void updateNoReadCount(Map map);
		public void openMenu();
	}
    
	/**
	 * Advances the pass by one item. While position is inside the list, getImageAllList resolves
	 * that item's head image and calls back here, directly or through mediaDownloadHandler. Past
	 * the end, position returns to -1, the adapter's list is replaced with askHistoryList, the
	 * banner chain starts from fetchImageList, and any waiting list becomes current and starts its
	 * own pass. With two items, position goes 0, 1, then 2 finishes; an empty list finishes at
	 * once.
	 */
	public void setaskhistory(){
		position++;
		if(position<askHistoryList.size()){
			getImageAllList( position);
		}else{
			position=-1;
			getAskHistoryAdapter().getAskHistoryList().clear();
			getAskHistoryAdapter().getAskHistoryList().addAll(askHistoryList);
			getAskHistoryAdapter().notifyDataSetChanged();
			setfetchimage(fetchImageList);
			if(pendingAskHistoryList!=null){
				askHistoryList=pendingAskHistoryList;
				pendingAskHistoryList=null;
				setaskhistory();
			}
		}
	}
	
	/**
	 * Fills "imagehead" for the item at the given index. A non-empty id other than "null" names a
	 * cache file, decoded at 44dp square when present and non-empty, or else downloaded with the
	 * stored TOKEN; no id gives the bundled head picture. Local paths call setaskhistory directly,
	 * so the pass continues without waiting on a handler.
	 */
	public void getImageAllList(int position) {
			Log.i("position",position+"");
			Map askhistoryMap = (Map)askHistoryList.get(position);
			String headid = StringUtil.notNullNoTrim(askhistoryMap
					.get("QTSHEAD"));
				if (!headid.equals("null") && !"".equals(headid)) {
					String headcontent = DAO.getProjectCacheImageDir()
							+ File.separator + headid;
					File headimagePath = new File(headcontent);
					if (headimagePath.exists()&&headimagePath.length()!=0) {
						Log.i("position","取本地图片");
						Bitmap bitimg = ClipHeadFragment.decodeSampledBitmapFromFile(
								headcontent, PixelUtils.dip2px(getContext(), 44),
								PixelUtils.dip2px(getContext(), 44));
						askhistoryMap.put("imagehead", bitimg);
						setaskhistory();
					} else {
						adapterimgdownloadJob = new AdapterImageDownLoadJob(
								getActivity(), headid, "FARM",
								DAO.readSP(getActivity(), "TOKEN"),
								mediaDownloadHandler);
						adapterimgdownloadJob.startJob();
					}
				} else {
					Bitmap bitmap = BitmapFactory.decodeResource(
							getContext().getResources(), R.drawable.head);
					askhistoryMap.put("imagehead", bitmap);
					setaskhistory();
					Log.i("position","取默认图片");
				}
	    	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// 手势向右划动且e2.x - e1.x >120
		if (e2.getX() - e1.getX() > 120 && Math.abs(velocityX) > 200&&e1.getY()-e2.getY()<220&&e2.getY()-e1.getY()<220) {
				updateparentListener1.openMenu();
		}	
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
		
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}
	
	

}
