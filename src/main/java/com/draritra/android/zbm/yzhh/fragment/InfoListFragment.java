package com.draritra.android.zbm.yzhh.fragment;

import android.content.Intent;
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
import android.widget.Toast;

import com.draritra.android.zbm.yzhh.R;
import com.draritra.android.zbm.yzhh.activity.InfoContentActivity;
import com.draritra.android.zbm.yzhh.adapter.MessageAdapter;
import com.draritra.android.zbm.yzhh.base.QHFragment;
import com.draritra.android.zbm.yzhh.base.QHMsgTipButton;
import com.draritra.android.zbm.yzhh.base.QHToast;
import com.draritra.android.zbm.yzhh.job.GetMessageJob;
import com.draritra.android.zbm.yzhh.job.GetNoReadInformationJob;
import com.draritra.android.zbm.yzhh.refresh.InfoMessage;
import com.draritra.android.zbm.yzhh.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 通知信息列表
 */
public class InfoListFragment extends QHFragment {

    private SwipeRefreshLayout refresh_info;
    private RecyclerView recycler_info;
    private List<InfoMessage> infoMessage;
    private GetNoReadInformationJob getnoreadinformationjob;
    private QHMsgTipButton msg_tip_hbb;
    private QHMsgTipButton msg_tip_sys;
    private GetMessageJob getmessagejob;
    private MessageAdapter messageadapter;
    private int PAGE = 1;
    private int SIZE = 10;
    private boolean isloading = true;
    private String InfoType;
    public InfoListFragment() {
    }

    public InfoListFragment(String InfoType) {
        this.InfoType = InfoType;
    }

    /**
     * Keeps the message type, so a recreated fragment lists the same messages.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        savedInstanceState.putString("InfoType", InfoType);
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_info_list, container, false);
        if (savedInstanceState != null) {
            InfoType = savedInstanceState.getString("InfoType");
        }
        refresh_info = (SwipeRefreshLayout)rootView.findViewById(R.id.refresh_info);
        recycler_info = (RecyclerView)rootView.findViewById(R.id.recycler_info);
        msg_tip_hbb = (QHMsgTipButton)getActivity().findViewById(R.id.msg_tip_hbb);
        msg_tip_sys = (QHMsgTipButton)getActivity().findViewById(R.id.msg_tip_sys);
        infoMessage = new ArrayList<InfoMessage>();
        initrefresh();
        initadapter();
        initrecycler();
        recycler_info.setOnScrollListener(new RecyclerView.OnScrollListener() {
            boolean isSlidingToLast = false;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    int lastVisibleItem = manager.findLastCompletelyVisibleItemPosition();
                    int totalItemCount = manager.getItemCount();
                    // 判断是否滚动到底部，并且是向下滚动
                    if (lastVisibleItem == (totalItemCount - 1) && isSlidingToLast) {
                        PAGE++;
                        resetMessageJob();
                        startgetmessagejob();
                        isSlidingToLast = false;
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
                //获取最后一个可见view的位置
                manager.findLastCompletelyVisibleItemPosition();
                if (dy > 0) {   //向下滚动
                    isSlidingToLast = true;
                } else { //向上滚动
                    isSlidingToLast = false;
                }
            }
        });
        return rootView;
    }

    /**
     * 刷新
     */
    public void initrefresh() {
        refresh_info.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                PAGE = 1;
                startgetmessagejob();
                startgetnoreadinformationjob();
                recycler_info.smoothScrollToPosition(0);
            }
        });
        refresh_info.setColorSchemeColors(getResources().getColor(R.drawable.FROT_COLOR));
        refresh_info.setProgressViewOffset(false, 0, (int) TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources()
                        .getDisplayMetrics()));
    }

    public void initadapter() {
        messageadapter = new MessageAdapter(getContext(), infoMessage);
        messageadapter.setinfoclick(new MessageAdapter.InfoClick() {
            @Override
            public void onclickitem(View view, int position, String title, String content, String time, String id, String status, String userinformationid) {
                 Intent mintent = new Intent();
                 mintent.setClass(getContext(), InfoContentActivity.class);
                 mintent.putExtra("id", id);
                 mintent.putExtra("status",status);
                 mintent.putExtra("title",title);
                 mintent.putExtra("content",content);
                 mintent.putExtra("time",time);
                 mintent.putExtra("userinformationid",userinformationid);
                 startActivity(mintent);
            }
        });
    }

    public void initrecycler() {
        recycler_info.setHasFixedSize(true);
        recycler_info.setAdapter(messageadapter);
        recycler_info.setLayoutManager(new LinearLayoutManager(getContext(),
                LinearLayoutManager.VERTICAL, false));
    }

    @Override
    public void onStart() {
        super.onStart();
        infoMessage.clear();
        PAGE = 1;
        startgetmessagejob();
        startgetnoreadinformationjob();
    }
    //======================默认开启的任务======================//
    /**
     * 获取消息内容
     */
    public void startgetmessagejob() {
        refresh_info.setRefreshing(true);
        getmessagejob = new GetMessageJob(getActivity(),InfoType, PAGE, SIZE, messageHandler);
        getmessagejob.startJob();
    }

    private Handler messageHandler = new Handler() {
        @SuppressWarnings({"unchecked", "rawtypes"})
        @Override
        public void handleMessage(Message msg) {
            refresh_info.setRefreshing(false);
            messageadapter.setNoMore(false);
            if (PAGE == 1) {
                infoMessage.clear();
                messageadapter.notifyDataSetChanged();
            }
            if (msg.what != 1 && PAGE > 1) {
                PAGE--;
            }
            resetMessageJob();
            Bundle dataBundle = msg.getData();
            if (msg.what == 1) {
                Map<String, Object> searchMap = StringUtil.jsonToMapService(dataBundle
                        .getString("DATA"));
                List<Map<String, Object>> searchLIST =
                        (List<Map<String, Object>>) searchMap.get("DATALIST");
                for (int i = 0; i < searchLIST.size(); i++) {
                    Map<String, Object> dataMap = searchLIST.get(i);
                    String qtsinformationtitle = "" + dataMap.get("QTSINFORMATIONTITLE");
                    String qtdinformationtime = "" + dataMap.get("QTDINFORMATIONTIME");
                    String qtsinformationcontent = "" + dataMap.get("QTSINFORMATIONCONTENT");
                    String qtsinformationid = "" + dataMap.get("QTSINFORMATIONID");
                    String qtninformationtype = "" + dataMap.get("QTNINFORMATIONTYPE");
                    String qtnstatus = "" + dataMap.get("QTNSTATUS");
                    String qtsuserinformationid = "" + dataMap.get("QTSUSERINFORMATIONID");
                    infoMessage.add(new InfoMessage(qtsinformationid,qtninformationtype, qtsinformationtitle, qtdinformationtime, qtsinformationcontent,qtnstatus,qtsuserinformationid));
                }
                if (searchLIST.size() == 0 && PAGE > 1) {
                    messageadapter.setNoMore(true);
                    messageadapter.notifyDataSetChanged();
                }
                if (searchLIST.size() < 10 && PAGE == 1) {
                    messageadapter.setNoMore(true);
                }
                messageadapter.notifyDataSetChanged();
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

    private void resetMessageJob() {
        if (getmessagejob != null) {
            getmessagejob.closeJob();
            getmessagejob = null;
        }
    }

    /**
     * 消息统计
     */
    public void startgetnoreadinformationjob() {
        getnoreadinformationjob = new GetNoReadInformationJob(getActivity(), noreadinformationHandler);
        getnoreadinformationjob.startJob();
    }

    private Handler noreadinformationHandler = new Handler() {
        @SuppressWarnings({"unchecked", "rawtypes"})
        @Override
        public void handleMessage(Message msg) {
            resetNoReadInformationJob();
            Bundle dataBundle = msg.getData();
            if (msg.what == 1) {
                Map<String, Object> DATA = StringUtil.jsonToMapService(dataBundle
                        .getString("DATA"));
                if (DATA.get("BLACKBOARD").toString().equals("0")) {
                    msg_tip_hbb.setVisibility(View.GONE);
                } else {
                    msg_tip_hbb.setVisibility(View.VISIBLE);
                    msg_tip_hbb.setText(DATA.get("BLACKBOARD").toString());
                }
                if (DATA.get("SYSTEM").toString().equals("0")) {
                    msg_tip_sys.setVisibility(View.GONE);
                } else {
                    msg_tip_sys.setVisibility(View.VISIBLE);
                    msg_tip_sys.setText(DATA.get("SYSTEM").toString());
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

    private void resetNoReadInformationJob() {
        if (getnoreadinformationjob != null) {
            getnoreadinformationjob.closeJob();
            getnoreadinformationjob = null;
        }
    }
}
