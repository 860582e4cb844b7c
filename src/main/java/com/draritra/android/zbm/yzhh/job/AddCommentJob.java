/*
 * Submits comment text for the content item QTSCHANNELCONTENTID, together with
 * QTSCONTENTCOMMENTPID, and shows the outcome in the hosting web fragment. startJob starts a
 * Thread on run, which posts the three fields to the comment service and sends a result code to
 * jobHandler. jobHandler then clears the comment box and shows a toast, passes the server's error
 * to the fragment's errorPick, or shows a network toast. The fragment supplies both the activity
 * needed to build the request and the views the handler updates, so it stays in use until the
 * result arrives.
 */
package com.draritra.android.zbm.yzhh.job;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.EditText;

import com.draritra.android.zbm.yzhh.R;
import com.draritra.android.zbm.yzhh.base.QHJob;
import com.draritra.android.zbm.yzhh.base.QHToast;
import com.draritra.android.zbm.yzhh.base.QHWebFragment;
import com.draritra.android.zbm.yzhh.net.HttpClientPart;
import com.draritra.android.zbm.yzhh.util.StringUtil;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Map;

public class AddCommentJob extends QHJob {
    String QTSCHANNELCONTENTID;

    String QTSCONTENTCOMMENTTEXT;
    
    String QTSCONTENTCOMMENTPID;
    
    QHWebFragment commentsFragment;

    HttpClientPart httpClientPart = null;

    /**
     * All three strings are sent as given; the fragment is kept for its activity and views.
     */
    public AddCommentJob(QHWebFragment commentsFragment, String QTSCHANNELCONTENTID, String QTSCONTENTCOMMENTTEXT,
            String QTSCONTENTCOMMENTPID) {
        this.QTSCHANNELCONTENTID = QTSCHANNELCONTENTID;
        this.QTSCONTENTCOMMENTTEXT = QTSCONTENTCOMMENTTEXT;
        this.QTSCONTENTCOMMENTPID = QTSCONTENTCOMMENTPID;
        this.commentsFragment = commentsFragment;
    }

    /**
     * 处理结果Handler
     */
    private Handler jobHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle b = msg.getData();
            if (msg.what == 1) {
                // The fragment's view can be gone by the time the reply arrives, so the comment
                // box is cleared only when it still exists.
                if (commentsFragment.getView() != null) {
                    ((EditText)commentsFragment.getView().findViewById(R.id.commentET)).setText("");
                }
                QHToast.show(commentsFragment.getActivity(), "评论已提交！请等待审核。", 2, 3500);
            }
            else if (msg.what == 0) {
                String ERRORMSG = b.getString("ERRORMSG");
                // A server refusal (what 0) goes to the fragment's errorPick with the ERRORMSG
                // text rather than to a toast; codes other than the five checked here are ignored.
                commentsFragment.errorPick(ERRORMSG);
            }
            else if (msg.what == 504) {
                QHToast.show(commentsFragment.getActivity(), "没有网络连接！", 1, 2000);
            }
            else if (msg.what == 500) {
                QHToast.show(commentsFragment.getActivity(), "网络超时，请稍后重试！", 1, 2000);
            }
            else if (msg.what == 502) {
                QHToast.show(commentsFragment.getActivity(), "请稍后重试！", 1, 2000);
            }
        }
    };

    @Override
    public void run() {
        // 准备发送数据
        Map DATA = new HashMap();
        Message msg = new Message();
        Bundle b = new Bundle();
        httpClientPart = new HttpClientPart();
        try {
            // 填写数据
            DATA.put("QTSCHANNELCONTENTID", QTSCHANNELCONTENTID);
            DATA.put("QTSCONTENTCOMMENTTEXT", QTSCONTENTCOMMENTTEXT);
            DATA.put("QTSCONTENTCOMMENTPID", QTSCONTENTCOMMENTPID);
            // 编辑数据格式
            String questData = StringUtil.buildRequest("cmsService_addComment", DATA, commentsFragment.getActivity());

            String url = commentsFragment.getActivity().getString(R.string.APP_SERVER_LOC);
            // 发送及接收数据
            Map preResults = httpClientPart.post(url, questData);

            // 数据筛选与解析
            String ERRORMSG = StringUtil.notNull(preResults.get("ERRORMSG"));
            int RESULT = StringUtil.parseInt(preResults.get("RESULT"), -1);

            Map results = (Map)preResults.get("DATA");
            // Success carries no payload, so the bundle stays empty and the handler only clears
            // the input and shows a toast.
            if (RESULT == 1) {
                msg.what = 1;
            }
            else {
                msg.what = 0;
                b.putString("ERRORMSG", ERRORMSG);
            }
        }
        catch (SocketTimeoutException e) {
            e.printStackTrace();
            msg.what = 500;
        }
        catch (ConnectException e) {
            e.printStackTrace();
            msg.what = 504;
        }
        catch (Exception e) {
            e.printStackTrace();
            msg.what = 502;
        }

        msg.setData(b);
        jobHandler.sendMessage(msg);
    }

    /**
     * 终止job线程。
     */
    public void closeJob() {
        // Closing the client does not stop the worker thread, which still sends its code to
        // jobHandler unless an Error escapes.
        this.jobState = 2;
        if (httpClientPart != null) {
            httpClientPart.close();
        }
    }

    /**
     * 执行job
     */
    public void startJob() {
        // run depends on the fragment's activity, so nothing starts while the fragment has none.
        if (commentsFragment.getActivity() == null) {
            return;
        }

        if (jobState == 2) {
            Log.e("QuickAskJob", "QuickAskJob have overed!");

            return;
        }
        else if (jobState == 1) {
            Log.e("QuickAskJob", "QuickAskJob is running!");

            return;
        }

        jobState = 1;
        Thread loginBIRun = new Thread(this);
        loginBIRun.start();
    }

    /**
     * 获得当前job状态
     */
    @Override
    public int getJobState() {
        return jobState;
    }
}
