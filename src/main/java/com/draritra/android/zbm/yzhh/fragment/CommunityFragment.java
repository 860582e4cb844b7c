/*
 * Shows a horizontal strip of community columns above a WebView that displays the chosen column's
 * page. onCreateView wires the views and starts GetColumnJob, whose result comes back as a Message
 * on getcolumHandler. That handler turns the returned channel list into ID/NAME/LNAME maps in
 * columnmessage, which the adapter renders. Tapping a column builds a page URL and calls showNow,
 * which loads the page and shows the refresh spinner until onPageFinished hides it. Links tapped
 * inside the page are not followed in place but open one of two comment activities.
 */
package com.draritra.android.zbm.yzhh.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.Toast;

import com.draritra.android.zbm.yzhh.R;
import com.draritra.android.zbm.yzhh.activity.CommentsCCActivity;
import com.draritra.android.zbm.yzhh.activity.CommentsOneActivity;
import com.draritra.android.zbm.yzhh.adapter.CommunityColumnAdapter;
import com.draritra.android.zbm.yzhh.base.QHFragment;
import com.draritra.android.zbm.yzhh.base.QHToast;
import com.draritra.android.zbm.yzhh.job.GetColumnJob;
import com.draritra.android.zbm.yzhh.refresh.MySwipeRefresh;
import com.draritra.android.zbm.yzhh.util.PixelUtils;
import com.draritra.android.zbm.yzhh.util.ScreenUtils;
import com.draritra.android.zbm.yzhh.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("JavascriptInterface")
public class CommunityFragment extends QHFragment {


    /**
     * Host fragment reference, only stored and returned through setHomeHost and getHomeHost.
     */
    HomeFragment homeHost = null;
    private ImageView img_slid;
    
    private GetColumnJob getColumnJob;
    /**
     * Shared list backing columnAdapter; each entry is a map of ID, NAME and LNAME strings filled
     * by getcolumHandler.
     */
    private List<Map> columnmessage;
    private CommunityColumnAdapter columnAdapter;
    private RecyclerView recycler_column;
    private MySwipeRefresh refresh;
    private WebView columnWebView;
    private FragmentPagerAdapter mAdapter;
    private List<Fragment> mData;
    private int paddingright;
    private int viewPagerW;
    private int img_length;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.community_index, container, false);
        img_slid=(ImageView)rootView.findViewById(R.id.img_mslid);
        refresh=(MySwipeRefresh)rootView.findViewById(R.id.refresh_community);
        recycler_column=(RecyclerView)rootView.findViewById(R.id.recycler_community_column);
        columnWebView=(WebView)rootView.findViewById(R.id.webview_column);
        columnmessage=new ArrayList<Map>();
        // columnAdapter is created in initrecycler, which runs only after the job starts, and
        // getcolumHandler calls notifyDataSetChanged on it, so the job's result must not be
        // handled before initrecycler returns.
        initRefresh();
        initWebView();
        startGetColumnJob();
        initrecycler();
            return rootView;
    }

    private void initRefresh() {
        refresh.setProgressViewOffset(false, 0, 100);
        refresh.setColorScheme(R.drawable.COLOR_FRONT);
        // The pull gesture is switched off, but the spinner is still driven in code by showNow and
        // onPageFinished; a refresh, if one fires, loads the HOME_LOC page rather than the current
        // column.
        refresh.setEnabled(false);
        refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                showNow(getActivity().getString(R.string.HOME_LOC));
            }
        });
    }


    private void initWebView() {
        WebSettings webSettings = columnWebView.getSettings();
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBlockNetworkImage(false);
        webSettings.setDomStorageEnabled(true);//DOM Storage
        // With LOAD_NO_CACHE every showNow fetches the page from the network.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        columnWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Intent intent;
                // Links containing "cc.xhtml?id=" open CommentsCCActivity and every other link
                // opens CommentsOneActivity; both get the URL under "COL_UTL", and returning true
                // keeps the WebView on the current page.
                if(url.indexOf("cc.xhtml?id=")>-1){
                    intent=new Intent(getActivity(), CommentsCCActivity.class);
                }else{
                    intent=new Intent(getActivity(), CommentsOneActivity.class);
                }
                intent.putExtra("COL_UTL", url);
                startActivity(intent);
                return true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // The failed load is stopped, and the error text plus a retry message is written
                // into the page body through a javascript: URL.
                view.stopLoading();
                description=description+"请稍后再试！";
                view.loadUrl("javascript:document.body.innerHTML=\"" + description + "\"");
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Ends the spinner started by showNow, whether the page loaded or shows the error
                // text.
                refresh.setRefreshing(false);
                super.onPageFinished(view, url);
            }
        });
    }

    private void initrecycler() {
        columnAdapter = new CommunityColumnAdapter(getActivity(), columnmessage);
        columnAdapter.setshelfclick(new CommunityColumnAdapter.ColumnAdapterClick() {
            @Override
            public void onclickcolumn(View view, int position, String ColumnID, String ColumnLNAME) {
                // The column's LNAME picks the page: for LNAME "news" the URL is the COMMUNITY_LOC
                // string followed by "news.htm". ColumnID plays no part.
                String ColumnURL=getActivity().getString(R.string.COMMUNITY_LOC)+ColumnLNAME+".htm";
                showNow(ColumnURL);
            }
        });
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recycler_column.setFocusable(false);
        recycler_column.setHasFixedSize(true);
        recycler_column.setAdapter(columnAdapter);
        recycler_column.setLayoutManager(linearLayoutManager);
    }

	/*Fragment的支持*/
	public HomeFragment getHomeHost() {
		return homeHost;
	}

	public void setHomeHost(HomeFragment homeHost) {
		this.homeHost = homeHost;
	}
    
	
    /**
     * Sizes img_slid to one fifth of the screen width left after 25dp. On a 1080px screen where
     * 25dp is 75px, (1080 - 75) / 5 = 201px, with integer division dropping any remainder. Also
     * sets mData and paddingright.
     */
    private void init() {
        mData = new ArrayList<>();
        paddingright = PixelUtils.dip2px(getContext(),10);
        img_length = (ScreenUtils.getScreenWidth(getContext())-PixelUtils.dip2px(getContext(),25))/5;
        ViewGroup.LayoutParams params =img_slid.getLayoutParams();
        params.width=img_length;
        img_slid.setLayoutParams(params);

    }

	private void startGetColumnJob() {
		// The job reports back only through getcolumHandler; the reference is kept so
		// resetColumnJob can close it.
		getColumnJob=new GetColumnJob(getActivity(), getcolumHandler);
		getColumnJob.startJob();
	}
	
	
	private Handler getcolumHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Every reply, success or failure, first closes and drops the job and empties
			// columnmessage before the what code is checked.
			resetColumnJob();
			columnmessage.clear();
			Bundle dataBundle=msg.getData();
			if(msg.what==1){//加载成功
				Map map=new HashMap();
				map=StringUtil.jsonToMapService(dataBundle.getString("DATA"));
				List list_channel=(List) map.get("DATALIST");
				// DATALIST is taken to be a list of maps. Each value is turned into a string with
				// "" +, so a missing key yields the text "null" rather than a null value.
				for (int i = 0; i < list_channel.size(); i++) {
					Map searchMap=(Map) list_channel.get(i);
					String columnID=""+searchMap.get("QTSCHANNELID");
					String columnName=""+searchMap.get("QTSCHANNELNAME");
					String columnLName=""+searchMap.get("QTSCHANNELLNAME");
					Map columnMap=new HashMap();
					columnMap.put("ID", columnID);
					columnMap.put("NAME", columnName);
					columnMap.put("LNAME", columnLName);
			    	columnmessage.add(columnMap);
				}
			    columnAdapter.notifyDataSetChanged();
			    // Builds a new adapter over the same list and attaches it again, together with the
			    // column click handler.
			    initrecycler();
			}else if(msg.what==0){//加载出错
				QHToast.show(getActivity(), dataBundle.getString("ERRORMSG"), Toast.LENGTH_LONG, 2000);
			}else if(msg.what==504){
				QHToast.show(getActivity(), "没有网络连接！", Toast.LENGTH_LONG, 2000);
			}else if(msg.what==500){
				QHToast.show(getActivity(), "网络超时，请稍后重试！", Toast.LENGTH_LONG, 2000);
			}else if(msg.what==502){
				QHToast.show(getActivity(), "请稍后重试！", Toast.LENGTH_LONG, 2000);
			}
		}
	};
		/**
		 * Relies on getView(), so it must run after onCreateView; the spinner stays on until
		 * onPageFinished.
		 */
		public void showNow(String ColumnURL) {
			getView().setVisibility(View.VISIBLE);
			columnWebView.loadUrl(ColumnURL);
			refresh.setRefreshing(true);
		}


		public void unshowNow() {
			getView().setVisibility(View.GONE);
		}
		
		 
		/**
		 * Does nothing when getColumnJob is already null, so later replies don't close the job a
		 * second time.
		 */
		private void resetColumnJob() {
		    if(getColumnJob!=null){
		    	getColumnJob.closeJob();
		    	getColumnJob=null;
		    }
		}
}
