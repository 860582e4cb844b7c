/*
 * Shows two switchable question lists, unreplied and replied, in one RecyclerView, each backed by
 * its own string list and ReplyAdapter and seeded with ten placeholder rows. The tab buttons swap
 * the adapter and install a scroll listener that appends ten more rows after a short background
 * delay whenever the list is scrolled to the bottom. Pull-to-refresh posts a request on a worker
 * thread, turns the outcome into a Message code, and the handler on the main thread inserts the
 * returned FIELD1 values at the top of whichever list isnoreply selects. The flags isnoreply and
 * isLoading and the counter itemIndex are shared by both lists; onCreateView must fill the lists
 * before onViewCreated wraps them in adapters.
 */
package com.draritra.android.zbm.yzhh.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.draritra.android.zbm.yzhh.R;
import com.draritra.android.zbm.yzhh.activity.ProblemDetailsActivity;
import com.draritra.android.zbm.yzhh.adapter.ReplyAdapter;
import com.draritra.android.zbm.yzhh.base.QHApp;
import com.draritra.android.zbm.yzhh.base.QHFragment;
import com.draritra.android.zbm.yzhh.base.QHToast;
import com.draritra.android.zbm.yzhh.net.HttpClientPart;
import com.draritra.android.zbm.yzhh.refresh.DividerItemDecoration;
import com.draritra.android.zbm.yzhh.util.StringUtil;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements SwipeRefreshLayout.OnRefreshListener so that the fragment can register itself as the
 * pull-to-refresh callback in onViewCreated.
 */
public class IntelligentTriageFragment extends QHFragment implements SwipeRefreshLayout.OnRefreshListener {
    private GestureDetector gDetector;
    private boolean isnoreply;//判断当前是未回复还是已回复
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    private LinearLayoutManager mLayoutManager;
    private ImageView img_back_btn;
    /**
     * Set when a bottom-of-list load is requested and cleared once a task has appended its rows; a
     * task whose onPostExecute finds it already cleared appends nothing.
     */
    private boolean isLoading;
    private ReplyAdapter reAdapter, noAdapter;
    private ArrayList<String> re_data;//已回复数据
    private ArrayList<String> no_data;//未回复数据
    private LinearLayout ll_check_yes, ll_check_no;//已回复跟未回复选项布局按钮
    private LinearLayout ll_yes_reply, ll_no_reply;//已回复跟未回复按钮
    private int pageIndex = 1;
    private int getcount;
    private int itemcounts;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the returned view is attached to the container by the
        // fragment machinery, not here.
        View rootView = inflater.inflate(R.layout.fragment_quick_question, container, false);
        fitHeader(rootView);
        // Seeding happens here rather than in onViewCreated because the adapters created there
        // need these lists to exist already.
        isnoreply = true;//初始为未回复
        no_data = new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            no_data.add("未回复item" + i);
        }
        re_data = new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            re_data.add("已回复item" + i);
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Each adapter is given its list directly, so later add calls on no_data or re_data only
        // need a notifyDataSetChanged to show up.
        noAdapter = new ReplyAdapter(getContext(), no_data);
        reAdapter = new ReplyAdapter(getContext(), re_data);
        mLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_widget);
        img_back_btn = (ImageView) view.findViewById(R.id.backBtn);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        ll_check_yes = (LinearLayout) view.findViewById(R.id.ll_check_yes);
        ll_check_no = (LinearLayout) view.findViewById(R.id.ll_check_no);
        ll_yes_reply = (LinearLayout) view.findViewById(R.id.ll_yes_reply);
        ll_no_reply = (LinearLayout) view.findViewById(R.id.ll_no_reply);
        swipeRefreshLayout.setOnRefreshListener(this);
        // Must run after recyclerView is looked up and mLayoutManager is created, since it
        // installs both and the first scroll listener.
        initrecycle();//初始化数据加载布局
        //未回复列表 点击item监听 跳转到具体问题详情界面
        noAdapter.setRecyclerClickListener(new ReplyAdapter.RecyclerClickListener() {
            @Override
            public void onItemClick(View view, int position, String data) {
                Intent intent = new Intent();
                intent.setClass(getContext(), ProblemDetailsActivity.class);
                getActivity().startActivity(intent);
            }
        });
        //已回复列表 点击item监听 跳转到具体问题详情界面
        reAdapter.setRecyclerClickListener(new ReplyAdapter.RecyclerClickListener() {
            @Override
            public void onItemClick(View view, int position, String data) {
                Intent intent = new Intent();
                intent.setClass(getContext(), ProblemDetailsActivity.class);
                getActivity().startActivity(intent);
            }
        });

        //返回按钮
        img_back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                getActivity().finish();
            }
        });
        //已回复按钮点击监听
        ll_yes_reply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Swaps to the replied adapter first, then reloading replaces the scroll listener
                // so bottom loads go to re_data instead of no_data.
                checkreply();
                reloading();
            }
        });
        //未回复按钮点击监听
        ll_no_reply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Does the same work as checkreply but for the unreplied tab: the selected tab
                // gets the colour and the other a fully transparent one.
                ll_check_no.setBackgroundColor(Color.parseColor("#ae587b"));
                ll_check_yes.setBackgroundColor(Color.parseColor("#00000000"));
                recyclerView.setAdapter(noAdapter);
                isnoreply = true;//切换为查看未回复数据
                isLoading = true;
                noloading();
            }
        });

    }

    //切换到已回复列表
    private void checkreply() {
        ll_check_yes.setBackgroundColor(Color.parseColor("#ae587b"));
        ll_check_no.setBackgroundColor(Color.parseColor("#00000000"));
        recyclerView.setAdapter(reAdapter);
        isnoreply = false;//切换为查看已回复数据
        isLoading = true;
    }

    //初始化数据加载布局
    private void initrecycle() {
        // The adapter is attached before the layout manager, and the divider decoration is added
        // only here, so switching tabs never stacks extra dividers.
        isLoading = true;
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new DividerItemDecoration(getContext(), 1));
        recyclerView.setAdapter(noAdapter);
        recyclerView.setLayoutManager(mLayoutManager);
        noloading();
    }

    //已回复数据加载方法
    private void reloading() {
        // setOnScrollListener keeps a single listener, so installing this one drops the unreplied
        // loader and only the visible tab keeps loading.
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int lastVisibleItem = mLayoutManager.findLastVisibleItemPosition();
                int totalItemCount = reAdapter.getItemCount();
                // 判断是否滚动到底部，并且是向下滚动
                if (lastVisibleItem >= totalItemCount - 1 && dy > 0) {    //是否滑到低 且是否向下滚动
                    isLoading = true;
                    if (isLoading) {
                        new AsyncTask<Void, Void, Void>() {
                            @Override
                            protected Void doInBackground(Void... params) {
                                // Waits 100 ms on a background thread, so the rows are appended
                                // slightly after the scroll event instead of inside it.
                                SystemClock.sleep(100);
                                return null;
                            }

                            // onPostExecute runs on the main thread, so the rows are added and
                            // the adapter notified there, where the list is read.
                            @Override
                            protected void onPostExecute(Void aVoid) {
                                // Example: two scroll events start two tasks; the first adds ten
                                // rows and clears isLoading, the second finds it false, adds
                                // nothing and only notifies.
                                if (isLoading) {
                                    for (int i = 0; i < 10; i++) {
                                        // itemIndex is shared with the unreplied loader, so
                                        // numbering continues across both lists: after rows 1 to
                                        // 10 are added to one list, the next load in either list
                                        // gets 11 to 20.
                                        re_data.add("这是已回复刷新出来的数据" + itemIndex);
                                        itemIndex++;
                                    }
                                    isLoading = false;
                                }
                                reAdapter.notifyDataSetChanged();
                            }
                        }.execute();

                    } else {
                        isLoading = false;
                    }
                } else {
                    // When a scroll does not reach the bottom, a horizontal move of more than 200
                    // pixels shows a toast that includes dx.
                    if (dx > 200) {
                        Toast.makeText(getContext(), "hehe" + dx, 2000).show();
                    }
                }
            }
        });
    }

    //未回复数据加载方法
    private void noloading() {
        // Same scheme as reloading but bound to noAdapter and no_data; it is installed by
        // initrecycle at start-up and again when the unreplied tab is chosen.
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
                                             @Override
                                             public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                                                 super.onScrolled(recyclerView, dx, dy);
                                                 int lastVisibleItem = mLayoutManager.findLastVisibleItemPosition();
                                                 int totalItemCount = noAdapter.getItemCount();
                                                 // 判断是否滚动到底部，并且是向下滚动
                                                 if (lastVisibleItem >= totalItemCount - 1 && dy > 0) {    //是否滑到低 且是否向下滚动
                                                     isLoading = true;
                                                     if (isLoading) {
                                                         new AsyncTask<Void, Void, Void>() {
                                                             @Override
                                                             protected Void doInBackground(Void... params) {
                                                                 SystemClock.sleep(100);
                                                                 return null;
                                                             }

                                                             @Override
                                                             protected void onPostExecute(Void aVoid) {
                                                                 if (isLoading) {
                                                                     for (int i = 0; i < 10; i++) {
                                                                         no_data.add("这是未回复刷新出来的数据" + itemIndex);
                                                                         itemIndex++;
                                                                     }
                                                                     isLoading = false;
                                                                 }
                                                                 noAdapter.notifyDataSetChanged();
                                                             }
                                                         }.execute();

                                                     }
                                                 }else {
                                                     // Here any scroll that does not reach the bottom
                                                     // with dy > 0 clears isLoading, so a task still
                                                     // waiting out its 100 ms will then skip its append.
                                                     isLoading=false;
                                                 }

                                             }
                                         }

        );
    }

    //下拉刷新监听方法
    @Override
    public void onRefresh() {
        // The network call runs on a plain thread because it blocks; all results go back through
        // mHandler1 so views are only touched on the main thread.
        final Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // The server address comes from a string resource read through the application
                // object.
                String url = QHApp.getQhApp().getString(R.string.APP_SERVER_LOC);
                Message message = new Message();
                Bundle dataBundle = new Bundle();
                httpClientPart = new HttpClientPart();

                try {
                    // The request carries an empty parameter map, and both tabs send the same
                    // service name, so the reply does not depend on the active tab.
                    Map DATA = new HashMap();
                    String questData;
                    if (isnoreply) {
                        questData = StringUtil.buildRequest("factoryUserService_getList", DATA, getActivity());
                    } else {
                        questData = StringUtil.buildRequest("factoryUserService_getList", DATA, getActivity());
                    }
                    Map response = httpClientPart.post(url, questData);
                    String ERRORMSG = StringUtil.notNull(response.get("ERRORMSG"));
                    // -1 is the fallback passed to parseInt, so any RESULT other than 1 takes the
                    // error branch with code 0 and the server's ERRORMSG.
                    int RESULT = StringUtil.parseInt(response.get("RESULT"), -1);
                    Map responseData = (Map) response.get("DATA");
                    if (RESULT == 1) {//成功
                        message.what = 1;
                        // The response map is serialized to a JSON string so it can travel in the
                        // Bundle as a string; the handler parses it back into a map.
                        dataBundle.putString("DATA", StringUtil.mapToJson(responseData));
                    } else {
                        message.what = 0;
                        dataBundle.putString("ERRORMSG", ERRORMSG);
                    }
                } catch (SocketTimeoutException e1) {
                    e1.printStackTrace();
                    message.what = 500; //网络超时
                } catch (ConnectException e1) {
                    e1.printStackTrace();
                    message.what = 504; //没有网络连接
                } catch (Exception e1) {
                    e1.printStackTrace();
                    message.what = 502; //请稍后重试。
                }
                message.setData(dataBundle);
                mHandler1.sendMessage(message);
            }
        });
        thread.start();
        // The spinner is hidden as soon as the thread starts, not when the response arrives.
        swipeRefreshLayout.setRefreshing(false);

    }

    private int itemIndex = 1;

    /**
     * 从服务器获取数据后，更新页面并显示
     */
    private Handler mHandler1 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle dataBundle = msg.getData();
            if (msg.what == 1) {
                Map responseDataMap = StringUtil.jsonToMapService(dataBundle.getString("DATA"));
                //循环显示表格
                List xxLIST = (List) responseDataMap.get("XXLIST");
                for (int i = 0; i < xxLIST.size(); i++) {
                    Map xxMap = (Map) xxLIST.get(i);
                    // Concatenating with an empty string turns a missing FIELD1 into the text
                    // "null" instead of a null element.
                    String FIELD1 = "" + xxMap.get("FIELD1");
                    if (isnoreply) {
                        // Each value goes to index 0, so the order is reversed: A, B, C from
                        // XXLIST end up as C, B, A at the top. The target list is chosen by
                        // isnoreply when the message is handled.
                        no_data.add(0, FIELD1);
                        noAdapter.notifyDataSetChanged();
                    } else {
                        re_data.add(0, FIELD1);
                        reAdapter.notifyDataSetChanged();
                    }

                }

            } else if (msg.what == 0) {
                // Codes 0, 504, 500 and 502 each show a long toast; any other code is ignored.
                QHToast.show(getActivity(), dataBundle.getString("ERRORMSG"), Toast.LENGTH_LONG, 2000);
            } else if (msg.what == 504) {
                QHToast.show(getActivity(), "没有网络连接！", Toast.LENGTH_LONG, 2000);
            } else if (msg.what == 500) {
                QHToast.show(getActivity(), "网络超时，请稍后重试！", Toast.LENGTH_LONG, 2000);
            } else if (msg.what == 502) {
                QHToast.show(getActivity(), "请稍后重试！", Toast.LENGTH_LONG, 2000);
            }
        }
    };


}
