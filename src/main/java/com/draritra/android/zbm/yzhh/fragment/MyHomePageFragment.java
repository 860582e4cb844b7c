/*
 * Shows the signed-in farm user's profile page: name, phone, follow count, expert count, question
 * count and a list of the user's past questions, each with the asker's avatar. onStart launches
 * four background jobs, and each job reports back through a Handler that updates one part of the
 * screen. When the profile result arrives, its question list goes through an avatar pass:
 * setaskhistory and getImageAllList walk the list one item at a time, load each avatar from the
 * image cache or by download, then copy the whole list into the adapter. The position field is
 * shared state for that pass and also marks whether a pass is running.
 */
package com.draritra.android.zbm.yzhh.fragment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draritra.android.zbm.yzhh.R;
import com.draritra.android.zbm.yzhh.adapter.MHPAskHistoryAdapter;
import com.draritra.android.zbm.yzhh.base.QHApp;
import com.draritra.android.zbm.yzhh.base.QHFragment;
import com.draritra.android.zbm.yzhh.base.QHToast;
import com.draritra.android.zbm.yzhh.db.DAO;
import com.draritra.android.zbm.yzhh.fragment.clipimg.ClipHeadFragment;
import com.draritra.android.zbm.yzhh.job.AdapterImageDownLoadJob;
import com.draritra.android.zbm.yzhh.job.FarmIndexJob;
import com.draritra.android.zbm.yzhh.job.GetConcernJob;
import com.draritra.android.zbm.yzhh.job.GetExclusiveListJob;
import com.draritra.android.zbm.yzhh.job.MyQuickAskJob;
import com.draritra.android.zbm.yzhh.util.ImageTool;
import com.draritra.android.zbm.yzhh.util.PixelUtils;
import com.draritra.android.zbm.yzhh.util.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MyHomePageFragment extends QHFragment {

    private TextView tv_homeTitle;
    private RelativeLayout imgbtn_back;
    private ImageView img_head;
    private TextView tv_name;
    private TextView tv_phone;
    private TextView tv_myconcern;
    private TextView tv_myvip;
    private TextView tv_myask;

    private RecyclerView recycler;
    /**
     * Static, so getAskHistoryAdapter returns whichever adapter initRecycler created last, for any
     * instance of this fragment.
     */
    private static MHPAskHistoryAdapter askhistoryadapter;//我的提问列表适配器
    private SwipeRefreshLayout refresh;

    /**
     * The list the avatar pass is working through; setaskhistory copies it into the adapter only
     * after every item has its "imagehead" bitmap.
     */
    private List askHistoryList;//我的提问历史内容集合
    /**
     * Holds only the latest list that arrived during a pass, so a second result before the pass
     * ends overwrites the first.
     */
    private List pendingAskHistoryList;//avatar pass running: list waiting to be shown next

    private FarmIndexJob getindexjob;
    private GetConcernJob getconcernJob;
    private GetExclusiveListJob getvipJob;
    private AdapterImageDownLoadJob adapterimgdownloadJob;//下载头像图片
    private MyQuickAskJob askCountJob;

    /**
     * Index of the item whose avatar is being loaded, or -1 when no pass is running.
     */
    private int position = -1;


    /**
     * Returns null if no instance has run initRecycler yet.
     */
    public static MHPAskHistoryAdapter getAskHistoryAdapter() {
        return askhistoryadapter;
    }



    public MyHomePageFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_my_homepager, null);
        tv_homeTitle = (TextView) rootView.findViewById(R.id.homeTitle);
        imgbtn_back = (RelativeLayout) rootView.findViewById(R.id.backBtn);
        img_head = (ImageView) rootView.findViewById(R.id.img_my_head);
        tv_name = (TextView) rootView.findViewById(R.id.tv_my_name);//用户名
        tv_phone = (TextView) rootView.findViewById(R.id.tv_my_phone);//用户手机号
        tv_myconcern = (TextView) rootView.findViewById(R.id.tv_my_concern);//我的关注

        tv_myvip = (TextView) rootView.findViewById(R.id.tv_myvip);//专家推荐


        tv_myask = (TextView) rootView.findViewById(R.id.tv_my_ask);//我的提问

        recycler = (RecyclerView) rootView.findViewById(R.id.recycler_my_ask);//提问列表
        refresh = (SwipeRefreshLayout) rootView.findViewById(R.id.refresh_my_ask);//刷新

        // Pull-to-refresh is turned off, so the refresh indicator is only cleared, never started
        // by a swipe.
        refresh.setEnabled(false);

        askHistoryList = new ArrayList<>();

        // initRecycler must run before any profile result arrives, because setaskhistory reaches
        // the adapter through the static getter.
        fitHeader(rootView);
        initRecycler();
        initView();
        return rootView;
    }


    @Override
    public void onStart() {
        super.onStart();
        startgetindexjob();
        startConcernGetJob();
        startGetVIPJob();
        startaskCountJob();
    }

    /**
     * 开启我的提问列表的job
     */
    private void startaskCountJob ( ) {
        // This job gets the question-count text view itself rather than a handler from this
        // fragment.
        askCountJob = new MyQuickAskJob(getContext(), tv_myask);
        askCountJob.startJob();
    }

    private void initRecycler() {
        // The adapter is given this fragment, and every new view replaces the static adapter.
        askhistoryadapter = new MHPAskHistoryAdapter(this);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recycler.setFocusable(false);
        recycler.setHasFixedSize(true);
        recycler.setAdapter(askhistoryadapter);
        recycler.setLayoutManager(linearLayoutManager);
    }

    private void initView() {
        tv_homeTitle.setText("个人资料");
        // The user's own avatar is cached in a file named after the login token.
        File dh = new File(DAO.getProjectCacheImageDir() + File.separator + QHApp.getTOKEN());
        // The avatar is shown only if the file exists, is a regular file and is non-empty;
        // otherwise the layout's image stays.
        if (dh.exists() && dh.length() > 0 && dh.isFile()) {
            img_head.setImageBitmap(ImageTool.toRoundBitmap(BitmapFactory.decodeFile(dh.getPath())));
        }
        imgbtn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                getActivity().finish();
            }
        });
    }

    /**
     * 我的基本信息
     */
    public void startgetindexjob() {
        getindexjob = new FarmIndexJob(getActivity(), indexHandler);
        getindexjob.startJob();
    }


    private void resetgetindexJob() {
        if (getindexjob != null) {
            getindexjob.closeJob();
            getindexjob = null;
        }
    }

    /**
     * Receives the profile result; what 1 carries the JSON in "DATA", what 0 the server message in
     * "ERRORMSG", and the other codes show fixed toasts.
     */
    private Handler indexHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Closes and drops the job on every message, success or failure.
            resetgetindexJob();
            refresh.setRefreshing(false);
            Bundle dataBundle = msg.getData();
            if (msg.what == 1) {
                Map DATA = StringUtil.jsonToMapService(dataBundle.getString("DATA"));
                Map userMap = (Map) DATA.get("farmService_getFarmSelf");

                // Concatenating with "" turns a missing value into the text "null" instead of
                // throwing.
                String username = userMap.get("QTSFARMNAME") + "";
                String phone = userMap.get("QTSPHONE") + "";

                Map askHistoryMap = (Map) DATA.get("farmQuestionService_listQuestion");


                tv_name.setText(username);
                tv_phone.setText(phone);
                // The new list replaces the old one when no avatar pass is running (position -1);
                // otherwise it waits until the running pass finishes.
                if (position != -1) {
                    // The list is parked here and setaskhistory picks it up after the running pass
                    // copies its own list into the adapter.
                    pendingAskHistoryList = (List) askHistoryMap.get("DATALIST");
                } else {
                    askHistoryList = (List) askHistoryMap.get("DATALIST");
                    setaskhistory();
                }
            } else if (msg.what == 0) {
                errorPick(dataBundle.getString("ERRORMSG"));
            } else if (msg.what == 504) {
                QHToast.show(getHostActivity(), "没有网络连接！", 1, 2000);
            } else if (msg.what == 500) {
                QHToast.show(getHostActivity(), "网络超时，请稍后重试！", 1, 2000);
            } else if (msg.what == 502) {
                QHToast.show(getHostActivity(), "请稍后重试454545！", 1, 2000);
            }
        }
    };


    /**
     * 依次为每条提问加载头像，全部加载完后刷新列表
     */
    public void setaskhistory() {
        // Advances to the next item, or publishes the list once all are done. Trace with two
        // items: -1→0 loads item 0, its callback calls back in, 0→1 loads item 1, then 1→2 ends
        // the pass. An empty list ends it at once and clears the adapter.
        position++;
        if (position < askHistoryList.size()) {
            getImageAllList(position);
        } else {
            // Reset before the pending check so the recursive call below starts a fresh pass from
            // index 0.
            position = -1;
            getAskHistoryAdapter().getAskHistoryList().clear();
            getAskHistoryAdapter().getAskHistoryList().addAll(askHistoryList);
            getAskHistoryAdapter().notifyDataSetChanged();
            // A list that arrived mid-pass becomes the current list and gets its own pass.
            if (pendingAskHistoryList != null) {
                askHistoryList = pendingAskHistoryList;
                pendingAskHistoryList = null;
                setaskhistory();
            }
        }
    }

    public void getImageAllList(int position) {
        // Either stores a bitmap and calls setaskhistory right away, or starts a download whose
        // handler calls it later; each item continues the pass one way or the other.
        Log.i("position", position + "");
        Map askhistoryMap = (Map) askHistoryList.get(position);
        String headid = StringUtil.notNullNoTrim(askhistoryMap.get("QTSHEAD"));

        // An empty head id or the literal text "null" means the asker has no avatar, so the
        // default head image is used.
        if (!headid.equals("null") && !"".equals(headid)) {
            String headcontent = DAO.getProjectCacheImageDir() + File.separator + headid;
            File headimagePath = new File(headcontent);
            //判断图片是否已经缓存完成
            if (headimagePath.exists() && headimagePath.length() != 0) {
                Log.i("position", "取本地图片");
                // A cached, non-empty file is decoded downsampled to 44dp square, the avatar size
                // in the list.
                final Bitmap bitimg = ClipHeadFragment.decodeSampledBitmapFromFile(headcontent, PixelUtils.dip2px(getContext(), 44), PixelUtils.dip2px(getContext(), 44));
                askhistoryMap.put("imagehead", bitimg);
                setaskhistory();
            } else {//下载图片
                // The item index is not passed to the job; the handler reads the shared position
                // field, which stays fixed until the pass moves on.
                adapterimgdownloadJob = new AdapterImageDownLoadJob(getActivity(), headid, "FARM", DAO.readSP(getActivity(), "TOKEN"), mediaDownloadHandler);
                adapterimgdownloadJob.startJob();
            }
        } else {
            // No avatar id: the bundled head drawable stands in.
            Bitmap bitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.head);
            askhistoryMap.put("imagehead", bitmap);
            setaskhistory();
            Log.i("position", "取默认图片");
        }

    }

    /**
     * Ends one download step of the avatar pass and moves the pass on.
     */
    private Handler mediaDownloadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // With no context the fragment is detached: the pass is abandoned with position reset,
            // and the adapter is not updated.
            if (getContext() == null) {
                position = -1;
                return;
            }
            Bundle dataBundle = msg.getData();

            if (msg.what == 1) {
                Log.i("position", "下载序列为" + position + "下载已完成，取本地信息");
                // The job saves the image in the cache directory under the "mediaId" it returns,
                // so the same path rule as the cache check applies.
                String content = DAO.getProjectCacheImageDir() + File.separator + dataBundle.getString("mediaId");
                final Bitmap bitimg = ClipHeadFragment.decodeSampledBitmapFromFile(content, PixelUtils.dip2px(getContext(), 44), PixelUtils.dip2px(getContext(), 44));
                ((Map) askHistoryList.get(position)).put("imagehead", bitimg);

                setaskhistory();

                Log.i("position", "下载序列为" + position);
            } else if (msg.what == 0) {
                QHToast.show(getActivity(), dataBundle.getString("ERRORMSG"), 1, 2000);
            } else if (msg.what == 504) {
                QHToast.show(getActivity(), "没有网络连接！", 1, 2000);
            } else if (msg.what == 500) {
                QHToast.show(getActivity(), "网络超时，请稍后重试！", 1, 2000);
            } else if (msg.what == 502) {
                QHToast.show(getActivity(), "请稍后重试！下载图片job", 1, 2000);
            }
            // Each of these failure codes gives the item the default head and goes on, so one
            // failed download doesn't halt the pass.
            if (msg.what == 0 || msg.what == 504 || msg.what == 500 || msg.what == 502) {
                ((Map) askHistoryList.get(position)).put("imagehead", BitmapFactory.decodeResource(getContext().getResources(), R.drawable.head));
                setaskhistory();
            }
        }
    };

    //我的关注数量
    private Handler getconcernHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Closes the job on any result; only what 1 changes the screen.
            resetConcernGetJob();
            Bundle dataBundle = msg.getData();
            if (msg.what == 1) {
                Map onshelfMAP = StringUtil.jsonToMapService(dataBundle.getString("DATA"));
                List onshelfLIST = (List) onshelfMAP.get("DATALIST");
                // The count shown is the number of entries in DATALIST.
                tv_myconcern.setText(onshelfLIST.size() + "");
            } else if (msg.what == 0) {
            } else if (msg.what == 504) {
            } else if (msg.what == 500) {
            } else if (msg.what == 502) {
            }
        }
    };

    //专家推荐
    private Handler getVIPHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            resetGetVIPJob();
            Bundle dataBundle = msg.getData();
            if (msg.what == 1) {
                Map onshelfMAP = StringUtil.jsonToMapService(dataBundle.getString("DATA"));
                List onshelfLIST = (List) onshelfMAP.get("DATALIST");
                // Same rule as the follow count: DATALIST's size is the number shown.
                tv_myvip.setText(onshelfLIST.size() + "");
            } else if (msg.what == 0) {
            } else if (msg.what == 504) {
            } else if (msg.what == 500) {
            } else if (msg.what == 502) {
            }
        }
    };

    private void startConcernGetJob() {

        // The job is given the string "1000000" and an empty string as its two arguments.
        getconcernJob = new GetConcernJob(getActivity(), "1000000", "",getconcernHandler);
        getconcernJob.startJob();
    }


    private void startGetVIPJob() {

        getvipJob = new GetExclusiveListJob(getActivity(), "", "",getVIPHandler);
        getvipJob.startJob();
    }


    /**
     * Called from the handler, so each started job is closed once its result arrives.
     */
    private void resetConcernGetJob() {
        if (getconcernJob != null) {
            getconcernJob.closeJob();
            getconcernJob = null;
        }
    }

    private void resetGetVIPJob() {
        if (getvipJob != null) {
            getvipJob.closeJob();
            getvipJob = null;
        }
    }
}
