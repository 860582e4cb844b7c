package com.draritra.android.zbm.yzhh.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.draritra.android.zbm.yzhh.R;
import com.draritra.android.zbm.yzhh.adapter.IntegralAdapter;
import com.draritra.android.zbm.yzhh.base.QHFragment;
import com.draritra.android.zbm.yzhh.base.QHToast;
import com.draritra.android.zbm.yzhh.db.DAO;
import com.draritra.android.zbm.yzhh.fragment.clipimg.ClipHeadFragment;
import com.draritra.android.zbm.yzhh.job.GetInformationJob;
import com.draritra.android.zbm.yzhh.job.GetIntegralJob;
import com.draritra.android.zbm.yzhh.job.ImageDownLoadJob;
import com.draritra.android.zbm.yzhh.refresh.IntegralMessage;
import com.draritra.android.zbm.yzhh.util.ImageTool;
import com.draritra.android.zbm.yzhh.util.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 积分管理页
 */
public class IntegralFragment extends QHFragment {

    private ImageView img_head;
    private TextView tv_farm_name;
    private TextView tv_farm_phone;
    private TextView tv_homeTitle;
    private RelativeLayout imgbtn_back;
    private SwipeRefreshLayout refresh_integral;
    private RecyclerView recycler_integral;
    private List<IntegralMessage> integralMessage;
    private GetIntegralJob getintegraljob;
    private IntegralAdapter integraladapter;
    private GetInformationJob getJob;
    private TextView tv_tip_noitg;
    private ImageDownLoadJob imgdownloadJob;
    private int PAGE = 1;
    private int SIZE = 10;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_integral, null);
            img_head = (ImageView) rootView.findViewById(R.id.img_farm_head);
            tv_farm_name = (TextView) rootView.findViewById(R.id.tv_farm_name);
            tv_farm_phone = (TextView) rootView.findViewById(R.id.tv_farm_phone);
            tv_homeTitle = (TextView)rootView.findViewById(R.id.homeTitle);
            tv_tip_noitg = (TextView)rootView.findViewById(R.id.tv_tip_nointegral);
            tv_homeTitle.setText("积分管理");
            imgbtn_back = (RelativeLayout)rootView.findViewById(R.id.backBtn);
            imgbtn_back.setOnClickListener(new View.OnClickListener() {
                public void onClick(View arg0) {
                    getActivity().finish();
                }
            });
            //头像
            String headcontent = DAO.getProjectCacheImageDir() + File.separator
                    + DAO.readSP(getActivity(),"TOKEN");
            Bitmap bitimg = ClipHeadFragment.decodeSampledBitmapFromFile(headcontent,img_head.getLayoutParams().width, img_head.getLayoutParams().height);
            img_head.setImageBitmap(ImageTool.toRoundBitmap(bitimg));
            fitHeader(rootView);
            recycler_integral = (RecyclerView) rootView.findViewById(R.id.recycler_integral);
            refresh_integral = (SwipeRefreshLayout) rootView.findViewById(R.id.refresh_integral);
            integralMessage = new ArrayList<IntegralMessage>();
            initrefresh();
            initadapter();
            initrecycler();
            recycler_integral.setOnScrollListener(new RecyclerView.OnScrollListener() {
                boolean isSlidingToLast = false;

                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    // 当不滚动时
                    LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        int lastVisibleItem = manager.findLastCompletelyVisibleItemPosition();
                        int totalItemCount = manager.getItemCount();
                        // 判断是否滚动到底部，并且是向下滚动
                        if (lastVisibleItem == (totalItemCount - 1) && isSlidingToLast) {
                            //加载更多功能的代码
                            PAGE++;
                            resetIntegralJob();
                            startgetintegraljob();
                            isSlidingToLast = false;
                        }
                    }
                }
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    LinearLayoutManager manager = (LinearLayoutManager) recyclerView
                            .getLayoutManager();
                    //获取最后一个可见view的位置
                    manager.findLastCompletelyVisibleItemPosition();
                    if (dy > 0) {   //向下滚动
                        isSlidingToLast = true;
                    } else { //向上滚动
                        isSlidingToLast = false;
                    }
                }
            });
            getJob = new GetInformationJob(getActivity(), getInforHandler);
            getJob.startJob();
        return rootView;
    }

    public void initrefresh() {
        refresh_integral.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                PAGE = 1;
                startgetintegraljob();
                recycler_integral.smoothScrollToPosition(0);
            }
        });
        refresh_integral.setColorSchemeColors(getResources().getColor(R.drawable.FROT_COLOR));
        refresh_integral.setProgressViewOffset(false, 0, (int) TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources()
                        .getDisplayMetrics()));
    }

    public void initadapter() {
        integraladapter = new IntegralAdapter(getContext(), integralMessage);
    }


    public void initrecycler() {
        recycler_integral.setHasFixedSize(true);
        recycler_integral.setAdapter(integraladapter);
        recycler_integral.setLayoutManager(new LinearLayoutManager(getContext(),
                LinearLayoutManager.VERTICAL, false));
    }

    @Override
    public void onStart() {
        super.onStart();
        PAGE = 1;
        startgetintegraljob();
    }
    //======================默认开启的任务======================//
    // 积分记录
    public void startgetintegraljob() {
        refresh_integral.setRefreshing(true);
        getintegraljob = new GetIntegralJob(getActivity(), messageHandler,PAGE,SIZE);
        getintegraljob.startJob();
    }
    private Handler messageHandler = new Handler() {
        @SuppressWarnings({ "unchecked", "rawtypes" })
        @Override
        public void handleMessage(Message msg) {
                refresh_integral.setRefreshing(false);
                integraladapter.setNoMore(false);
                resetIntegralJob();
                if (PAGE == 1) {
                    integralMessage.clear();
                    integraladapter.notifyDataSetChanged();
                }
                if (msg.what != 1 && PAGE > 1) {
                    PAGE--;
                }
                Bundle dataBundle = msg.getData();
                if (msg.what == 1) {
                    Map<String, Object> searchMap = StringUtil.jsonToMapService(dataBundle
                            .getString("DATA"));
                    List<Map<String, Object>> searchLIST = (List<Map<String, Object>>) searchMap
                            .get("DATALIST");
                    for (int i = 0; i < searchLIST.size(); i++) {
                        Map<String, Object> dataMap = searchLIST.get(i);
                        String qtdpointstime = "" + dataMap.get("QTDPOINTSTIME");
                        String log_type = "";
                        int qtnpointslogtype = Integer.parseInt(dataMap.get("QTNPOINTSLOGTYPE").toString());
                        switch (qtnpointslogtype) {
                        case 1:
                            log_type = "诊治报告订单";
                            break;
                        case 2:
                            log_type = "商城订单";
                            break;
                        case 3:
                            log_type = "购买专属医生";
                            break;
                        default:
                            break;
                        }
                        int qtnpoints = Integer.parseInt(dataMap.get("QTNPOINTS").toString());
                        IntegralMessage integral = new IntegralMessage();
                        integral.setQTDPOINTSTIME(qtdpointstime);
                        integral.setQTNPOINTS(qtnpoints);
                        integral.setQTSPOINTSMEMO(log_type);
                        integralMessage.add(integral);
                    }
                    integraladapter.notifyDataSetChanged();
                    if (searchLIST.size() == 0) {
                        if (PAGE == 1) {
                            tv_tip_noitg.setVisibility(View.VISIBLE);
                        }
                    } else {
                        tv_tip_noitg.setVisibility(View.GONE);
                    }
                    if (searchLIST.size() == 0 && PAGE > 1) {
                        integraladapter.setNoMore(true);
                        integraladapter.notifyDataSetChanged();
                    }
                    if (searchLIST.size() < 10 && PAGE == 1) {
                        integraladapter.setNoMore(true);
                    }
                } else if (msg.what == 0) {
                    QHToast.show(getActivity(), dataBundle.getString("ERRORMSG"), Toast.LENGTH_LONG,
                            2000);
                } else if (msg.what == 504) {
                    QHToast.show(getActivity(), "没有网络连接！", Toast.LENGTH_LONG, 2000);
                } else if (msg.what == 500) {
                    QHToast.show(getActivity(), "网络超时，请稍后重试！", Toast.LENGTH_LONG, 2000);
                } else if (msg.what == 502) {
                    QHToast.show(getActivity(), "请稍后重试！",Toast.LENGTH_LONG, 2000);
                }
            }
    };
    private void resetIntegralJob() {
        if (getintegraljob != null) {
            getintegraljob.closeJob();
            getintegraljob = null;
        }
    }
    private Handler getInforHandler = new Handler() {
        @SuppressWarnings({ "unchecked", "rawtypes" })
        @Override
        public void handleMessage(Message msg) {
            resetGetinforJob();
            Bundle dataBundle = msg.getData();
            if (msg.what == 1) {
                Map<String, Object> infordata = StringUtil.jsonToMapService(dataBundle
                        .getString("DATA"));
                String head = "" + infordata.get("QTSHEAD");
                String username = "" + infordata.get("QTSFARMNAME");
                String phone = "" + infordata.get("QTSPHONE");
                tv_farm_name.setText(username);
                tv_farm_phone.setText(phone);
            } else if (msg.what == 0) {
                QHToast.show(getActivity(), dataBundle.getString("ERRORMSG"), Toast.LENGTH_LONG, 2000);
            } else if (msg.what == 504) {
                QHToast.show(getActivity(), "没有网络连接！", Toast.LENGTH_LONG, 2000);
            } else if (msg.what == 500) {
                QHToast.show(getActivity(), "网络超时，请稍后重试！", Toast.LENGTH_LONG, 2000);
            } else if (msg.what == 502) {
                QHToast.show(getActivity(), "请稍后重试！",Toast.LENGTH_LONG, 2000);
            }
        }
        private void resetGetinforJob() {
            if (getJob != null) {
                getJob.closeJob();
                getJob = null;
            }
        }
    };
}
