/*
 * Sends a report about one comment, with the report text, to the app server and shows the outcome
 * in the hosting web fragment. startJob starts a Thread on run, which posts the comment id and
 * text to the tip-log service and sends a result code to jobHandler on the thread that built the
 * job. jobHandler then thanks the user, passes the server's error to errorPick, or shows a network
 * toast. closeJob marks the job closed and closes the client.
 */
package com.draritra.android.zbm.yzhh.job;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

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

public class AddTipLogJob extends QHJob {
    String QTSCONTENTCOMMENTID;

    String QTSTIPLOGCONTENT;
    
    QHWebFragment commentsFragment;

    HttpClientPart httpClientPart = null;

    /**
     * The fragment is kept for the activity that builds the request and for the errorPick call and
     * toasts when the result arrives.
     */
    public AddTipLogJob(QHWebFragment commentsFragment, String QTSCONTENTCOMMENTID, String QTSTIPLOGCONTENT) {
    	this.QTSCONTENTCOMMENTID = QTSCONTENTCOMMENTID;
        this.QTSTIPLOGCONTENT = QTSTIPLOGCONTENT;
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
                // Success carries no data; this toast is the only feedback.
                QHToast.show(commentsFragment.getActivity(), "感谢你的举报。", 2, 3500);
            }
            else if (msg.what == 0) {
                String ERRORMSG = b.getString("ERRORMSG");
                // A refused report (what 0) goes to the fragment's errorPick with the server text;
                // codes other than the five checked fall through with no feedback.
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
        // Created before the try, so closeJob can reach the client as soon as run begins.
        httpClientPart = new HttpClientPart();
        try {
            // 填写数据
        	DATA.put("QTSCONTENTCOMMENTID", QTSCONTENTCOMMENTID);
        	DATA.put("QTSTIPLOGCONTENT", QTSTIPLOGCONTENT);
            // 编辑数据格式
            String questData = StringUtil.buildRequest("cmsService_addTipLog", DATA, commentsFragment.getActivity());
            // Needs the fragment's activity; if getActivity returns null by now, getString throws
            // and the job reports 502.
            String url = commentsFragment.getActivity().getString(R.string.APP_SERVER_LOC);
            // 发送及接收数据
            Map preResults = httpClientPart.post(url, questData);

            // 数据筛选与解析
            String ERRORMSG = StringUtil.notNull(preResults.get("ERRORMSG"));
            int RESULT = StringUtil.parseInt(preResults.get("RESULT"), -1);
            Map results = (Map)preResults.get("DATA");
            // RESULT was parsed with -1 passed as the fallback, so only an explicit 1 counts as
            // success.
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
        // State 2 blocks any later startJob; the worker thread is not stopped and still sends its
        // code unless an Error escapes.
        this.jobState = 2;
        if (httpClientPart != null) {
            httpClientPart.close();
        }
    }

    /**
     * 执行job
     */
    public void startJob() {
        if (commentsFragment.getActivity() == null) {
            return;
        }

        // jobState 1 is set just before the thread starts and is never reset here, so each job
        // instance reports at most once.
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
