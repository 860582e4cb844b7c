/*
 * Shows the orders for one paystate, loading them SIZE rows per page with GetOrderListJob. Its
 * results arrive at messageHandler and fill maplist, the same list the OrderAdapter was built
 * with. Pull-to-refresh and onResume reload page 1, and scrolling down to the last row asks for
 * the next page. The adapter's callbacks dial a vet, open PayActivity, or confirm receipt through
 * ReceiptGoodsJob, whose result at receiptHandler reloads page 1. Successful loads and receipts
 * also call the UpdateParentListener set by the parent, if one was set.
 */
package com.draritra.android.zbm.yzhh.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.draritra.android.zbm.yzhh.R;
import com.draritra.android.zbm.yzhh.activity.PayActivity;
import com.draritra.android.zbm.yzhh.adapter.OrderAdapter;
import com.draritra.android.zbm.yzhh.base.QHPopWindow;
import com.draritra.android.zbm.yzhh.base.QHToast;
import com.draritra.android.zbm.yzhh.job.AddCallLogJob;
import com.draritra.android.zbm.yzhh.job.GetOrderListJob;
import com.draritra.android.zbm.yzhh.job.ReceiptGoodsJob;
import com.draritra.android.zbm.yzhh.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OrderAllFragment extends Fragment {
    /**
     * Job handles are held so each handler can close its job once the result arrives.
     */
    private GetOrderListJob getorderlistjob;
    private ReceiptGoodsJob receiptgoodsjob;

    private RecyclerView recycler;
    private OrderAdapter allAdapter;
    private SwipeRefreshLayout refresh;
    /**
     * Backing rows shared with allAdapter. The handler changes this same list and then notifies
     * the adapter, so the list must not be replaced after initrecycler.
     */
    private List<Map> maplist;
    /**
     * PAGE is the page last requested; SIZE is the row count sent to the job for each page.
     */
    private int PAGE = 1;
    private int SIZE = 10;
    private int itempositon = 0;
    private String paystate;
    private View child;

    /**
     * Used when the system recreates the fragment; paystate then comes back from the saved bundle
     * in onCreateView.
     */
    public OrderAllFragment() {
    }

    /**
     * Hands the order status to the page. It is not put in the arguments bundle, so
     * onSaveInstanceState carries it instead.
     */
    public OrderAllFragment(String paystate) {
        this.paystate = paystate;
    }

    /**
     * Keeps the order status of this page, so a recreated fragment lists the same orders.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        savedInstanceState.putString("paystate", paystate);
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads from page 1 on every resume.
        PAGE = 1;
        startgetorderlistjob();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates without a parent, so the layout params of the layout's root are not resolved
        // against container.
        View rootView = inflater.inflate(R.layout.fragment_order_all, null);
        // Restores paystate before initrecycler, which passes it to the adapter.
        if (savedInstanceState != null) {
            paystate = savedInstanceState.getString("paystate");
        }
        child = inflater.inflate(R.layout.view_footloading, null);
        refresh = (SwipeRefreshLayout) rootView.findViewById(R.id.refresh_order);
        recycler = (RecyclerView) rootView.findViewById(R.id.recycler_order);

        // Created before initrefresh and initrecycler run, because they need refresh, recycler and
        // this list already set.
        maplist = new ArrayList<>();

        initrefresh();
        initrecycler();

        recycler.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
                // 当不滚动时
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    //获取最后一个完全显示的ItemPosition
                    int lastVisibleItem = manager.findLastCompletelyVisibleItemPosition();
                    // A load-more fires when the last row is fully visible after a downward
                    // scroll. With 10 rows at PAGE 1, fully showing position 9 moves to PAGE 2,
                    // and if that page fails, messageHandler gives the number back.
                    int totalItemCount = manager.getItemCount();
                    // 判断是否滚动到底部，并且是向下滚动
                    if (lastVisibleItem == (totalItemCount - 1) && isSlidingToLast) {
                        //加载更多功能的代码
                        PAGE++;
                        itempositon = lastVisibleItem;
                        startgetorderlistjob();
                        isSlidingToLast = false;
                    }
                }

            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
                //获取最后一个可见view的位置
                int lastVisibleItemPosition = manager.findLastCompletelyVisibleItemPosition();

                if (dy > 0)
                    isSlidingToLast = true;
                else {
                    isSlidingToLast = false;
                }
            }
        });
        // Replaces the 24dp offset set by initrefresh with a 0 to 100 pixel travel, and shows the
        // indicator until the first load, started by onResume, answers.
        refresh.setProgressViewOffset(false, 0, 100);
        refresh.setRefreshing(true);
        return rootView;
    }

    /**
     * Pull-to-refresh goes back to page 1 and scrolls to the top. The 24dp end offset is converted
     * to pixels, for example 48 at a display density of 2.0.
     */
    public void initrefresh() {
        refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                PAGE = 1;
                startgetorderlistjob();
                recycler.smoothScrollToPosition(0);

            }
        });
        refresh.setColorSchemeColors(getResources().getColor(R.drawable.FROT_COLOR));
        refresh.setProgressViewOffset(false, 0,
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics()));
    }

    private void initrecycler() {
        allAdapter = new OrderAdapter(getActivity(), paystate, maplist);
        allAdapter.setCallListener(new OrderAdapter.CallPhoneListener() {
            @Override
            public void callClick(String vetid, String phonenum) {
                // Ignores a null or empty number. Otherwise it logs the call with AddCallLogJob,
                // passing question type "3", the vet id and no handler, then opens the dialer with
                // the number filled in; ACTION_DIAL does not place the call itself.
                if (phonenum != null && !"".equals(phonenum)) {
                    Map askData = new HashMap();
                    askData.put("QTNQUESTIONTYPE", "3");
                    askData.put("QTSVETID", vetid);
                    AddCallLogJob addCallLogJob = new AddCallLogJob(getActivity(), askData, null);
                    addCallLogJob.startJob();

                    Uri uri = Uri.parse("tel:" + phonenum);
                    Intent it = new Intent(Intent.ACTION_DIAL, uri);
                    startActivity(it);
                }
            }
        });
        allAdapter.setPayListener(new OrderAdapter.OnlinePayListener() {
            @Override
            public void payClick(String QTSORDERID, String QTSORDERTOTAL, String QTSFARMQUESTIONID) {
                // Forwards the order id, total and question id unchanged to PayActivity, under the
                // same extra names.
                Intent intent = new Intent();
                Log.i("total", QTSORDERTOTAL);
                Log.i("orderid", QTSORDERID);
                intent.putExtra("QTSORDERTOTAL", QTSORDERTOTAL);
                intent.putExtra("QTSFARMQUESTIONID", QTSFARMQUESTIONID);
                intent.putExtra("QTSORDERID", QTSORDERID);
                intent.setClass(OrderAllFragment.this.getContext(), PayActivity.class);
                startActivity(intent);
            }
        });
        allAdapter.setConfirmListener(new OrderAdapter.ConfirmReceiptListener() {
            @Override
            public void confirmClick(final String QTSORDERID) {
                // Asks for confirmation first. Only the confirm button starts ReceiptGoodsJob,
                // whose result goes to receiptHandler.
                QHPopWindow.initPopuptWindow("是否确定收货？", getActivity(), new QHPopWindow.EnterOnclickListener() {
                    @Override
                    public void enteronclick() {
                        receiptgoodsjob = new ReceiptGoodsJob(getActivity(), receiptHandler, QTSORDERID);
                        receiptgoodsjob.startJob();

                    }
                });

            }
        });
        recycler.setHasFixedSize(true);
        recycler.setAdapter(allAdapter);
        recycler.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
    }

    /**
     * Lets the parent react after a successful list load or a confirmed receipt.
     */
    public interface UpdateParentListener {
        void childrenClick();
    }

    private UpdateParentListener updateparentListener;

    public void setUpadataParentListener(UpdateParentListener updateparentListener) {
        this.updateparentListener = updateparentListener;
    }

    /**
     * Shows the indicator and requests PAGE of paystate with SIZE rows; the job's reply goes to
     * messageHandler. Callers set PAGE before calling.
     */
    public void startgetorderlistjob() {
        refresh.setRefreshing(true);
        getorderlistjob = new GetOrderListJob(getActivity(), messageHandler, paystate, PAGE, SIZE);
        getorderlistjob.startJob();
    }

    /**
     * Bound to the Looper of the thread that constructs the fragment, so results are handled on
     * that thread.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            refresh.setRefreshing(false);
            // The no-more flag is cleared on every reply and set again only below, so an earlier
            // end-of-list state does not carry over.
            allAdapter.setNoMore(false);
            resetOrderJob();

            // Page 1 replaces the list; later pages append. The list is cleared before msg.what is
            // checked, so a failed page-1 load also leaves it empty; a failed later page gives its
            // number back.
            if (PAGE == 1) {
                maplist.clear();
                allAdapter.notifyDataSetChanged();
            }
            if (msg.what != 1 && PAGE > 1) {
                PAGE--;
            }

            Bundle dataBundle = msg.getData();
            if (msg.what == 1) {
                // Called on every successful load. A page the system recreated has no listener,
                // as its parent hands one only to the pages it builds.
                if (updateparentListener != null) {
                    updateparentListener.childrenClick();
                }
                Map searchDATA = StringUtil.jsonToMapService(dataBundle.getString("DATA"));
                List searchLIST = (List) searchDATA.get("DATALIST");

                // DATA is parsed to a map whose DATALIST holds the row maps. Each row is copied
                // into a new map with only fifteen keys, and a missing key gives null.
                for (int i = 0; i < searchLIST.size(); i++) {
                    Map searchMap = (Map) searchLIST.get(i);
                    Map tempMap = new HashMap();
                    tempMap.put("QTSVETHEAD", searchMap.get("QTSVETHEAD"));
                    tempMap.put("QTSVETNAME", searchMap.get("QTSVETNAME"));
                    tempMap.put("QTSVETPHONE", searchMap.get("QTSVETPHONE"));
                    tempMap.put("QTSDISTRIBUTORNAME", searchMap.get("QTSDISTRIBUTORNAME"));
                    tempMap.put("QTSFARMNAME", searchMap.get("QTSFARMNAME"));
                    tempMap.put("QTSFARMPHONE",searchMap.get("QTSFARMPHONE"));
                    tempMap.put("QTSFARMHEAD", searchMap.get("QTSFARMHEAD"));
                    tempMap.put("QTNORDERTOTAL", searchMap.get("QTNORDERTOTAL"));
                    tempMap.put("QTNORDERSTATUS", searchMap.get("QTNORDERSTATUS"));
                    tempMap.put("QTSORDERID", searchMap.get("QTSORDERID"));
                    tempMap.put("QTSFARMQUESTIONID", searchMap.get("QTSFARMQUESTIONID"));
                    tempMap.put("QHTORDERDETAIL", searchMap.get("QHTORDERDETAIL"));
                    tempMap.put("QTSVETID",searchMap.get("QTSVETID"));
                    tempMap.put("QTNORDERTYPE",searchMap.get("QTNORDERTYPE"));
                    tempMap.put("QTSFACTORYNAME",searchMap.get("QTSFACTORYNAME"));
                    maplist.add(tempMap);
                }
                allAdapter.notifyDataSetChanged();
                // A later page that returns no rows marks the end, and PAGE keeps that number.
                // Page 1 with fewer than 10 rows also marks the end, for example a first reply
                // with 7 rows.
                if (searchLIST.size() == 0 && PAGE > 1) {
                    allAdapter.setNoMore(true);
                    allAdapter.notifyDataSetChanged();
                }
                if (maplist.size() < 10 && PAGE == 1) {
                    allAdapter.setNoMore(true);
                }

            } else if (msg.what == 0) {
                // A what of 0 shows the server's ERRORMSG, and 504, 500 and 502 each show a fixed
                // message. Any other code only hides the indicator.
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
     * Handles the reply to a confirmed receipt. On success it tells the parent and fetches page 1
     * again.
     */
    private Handler receiptHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            refresh.setRefreshing(false);
            resetReceiptJob();
            Bundle dataBundle = msg.getData();
            if (msg.what == 1) {
                QHToast.show(getActivity(), "收货成功！", 2, 2000);
                if (updateparentListener != null) {
                    updateparentListener.childrenClick();
                }
                PAGE = 1;
                startgetorderlistjob();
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
     * Closes and drops the held list job; called whenever a list reply arrives.
     */
    private void resetOrderJob() {
        if (getorderlistjob != null) {
            getorderlistjob.closeJob();
            getorderlistjob = null;
        }
    }

    private void resetReceiptJob() {
        if (receiptgoodsjob != null) {
            receiptgoodsjob.closeJob();
            receiptgoodsjob = null;
        }
    }


    /**
     * Set by onScrolled when dy is positive and read once scrolling stops; cleared after each
     * load-more.
     */
    boolean isSlidingToLast = false;


}
