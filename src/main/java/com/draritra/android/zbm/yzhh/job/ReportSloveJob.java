/*
 * Posts a chat-service request built from a caller-supplied map on a worker thread and reacts to
 * the result on the thread that created the job. startJob spawns a thread that runs run. run turns
 * the server reply, or a network exception, into a Message code and sends it to the private
 * jobHandler. The handler dismisses the fragment's progress dialog, then opens ChatActivity,
 * finishes the activity, reports the server error through the fragment, or shows a toast. sendCmd,
 * fixed at construction, chooses between the two success paths.
 */
package com.draritra.android.zbm.yzhh.job;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.draritra.android.zbm.yzhh.activity.ChatActivity;
import com.draritra.android.zbm.yzhh.base.QHApp;
import com.draritra.android.zbm.yzhh.base.QHJob;
import com.draritra.android.zbm.yzhh.base.QHToast;
import com.draritra.android.zbm.yzhh.fragment.creport.CreateVetReporIndexFragment;
import com.draritra.android.zbm.yzhh.net.HttpClientPart;
import com.draritra.android.zbm.yzhh.util.StringUtil;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.Map;

public class ReportSloveJob extends QHJob {

    /**
     * Values for sendCmd that jobHandler compares on a success code; with any other value, nothing
     * happens beyond dismissing the progress dialog.
     */
    public static final int REPORT_SEND_UNSLOVE = 0;
    public static final int REPORT_SEND_SLVOED = 1;

    HttpClientPart httpClientPart = null;
    CreateVetReporIndexFragment createVetReporIndexFragment;
    Map dataMap ;
    int sendCmd=0;

    public int getSendCmd() {
        return sendCmd;
    }

    /**
     * dataMap is both the request body and the source of the two extras passed to ChatActivity, so
     * it must still hold QTSFARMQUESTIONID and QTSCHATTO when the handler runs.
     */
    public ReportSloveJob(CreateVetReporIndexFragment createVetReporIndexFragment, Map dataMap, int sendCmd ) {
         this.dataMap = dataMap;
         this.sendCmd = sendCmd;
        this.createVetReporIndexFragment=createVetReporIndexFragment;
     }

    public void run() {
        String url = QHApp.getServerUrl();
        Message message = new Message();
        Bundle dataBundle = new Bundle();
        // Assigned before the request, so a closeJob call from another thread can find and close
        // the client while post is in progress.
        httpClientPart = new HttpClientPart();
        try {
            String questData = StringUtil.buildRequest("chatService_add", dataMap);
             Map response = httpClientPart.post(url, questData);
            String ERRORMSG = StringUtil.notNull(response.get("ERRORMSG"));
            // Only RESULT 1 counts as success; any other value becomes code 0 with the server's
            // ERRORMSG.
            int RESULT = StringUtil.parseInt(response.get("RESULT"), -1);
            Map map=(Map) response.get("DATA");
            if (RESULT == 1) {
                message.what = 1;
            } else {
                message.what = 0;
                dataBundle.putString("ERRORMSG", ERRORMSG);
            }
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
            message.what = 500;
        } catch (ConnectException e) {
            e.printStackTrace();
            message.what = 504;
        } catch (Exception e) {
            e.printStackTrace();
            message.what = 502;
        }
        // The message is sent on every path, even after closeJob, because run never reads
        // jobState.
        message.setData(dataBundle);
        jobHandler.sendMessage(message);
    }

    public void closeJob() {
        jobState = 2;
        if (httpClientPart != null) {
            httpClientPart.close();
        }
    }

    public void startJob() {
        // While the fragment has no activity nothing happens, so no thread starts and no message
        // reaches the handler. Otherwise state 2 or 1 only logs, and any other value is set to 1
        // before one thread starts running this job.
        if (createVetReporIndexFragment.getActivity() != null) {
            if (jobState == 2) {
                Log.e("LoginBI", "LoginBI have overed!");
            } else if (jobState == 1) {
                Log.e("LoginBI", "LoginBI is running!");
            } else {
                jobState = 1;
                Thread thread = new Thread(this);
                thread.start();
            }
        }
    }
    /**
     * Built with the no-argument constructor, so it is bound to the Looper of the thread that
     * constructs the job, and handleMessage runs there rather than on the worker thread.
     */
    private Handler jobHandler = new Handler() {
        public void handleMessage(Message msg) {

            Bundle dataBundle = msg.getData();
                  // Dismissed first so the dialog closes for every code, including codes the chain
                  // below ignores.
                  createVetReporIndexFragment.getProgress().dismiss();
                if (msg.what == 1) {
                    if (sendCmd == REPORT_SEND_UNSLOVE) {
                        QHToast.show(createVetReporIndexFragment.getActivity(), "咨询未解决提交成功！", 2, 2000);
                        Intent intent = new Intent();
                        intent.setClass(createVetReporIndexFragment.getActivity(), ChatActivity.class);
                        // Concatenating with "" turns a missing key into the text "null" rather
                        // than throwing.
                        intent.putExtra("QTSFARMQUESTIONID",(dataMap.get("QTSFARMQUESTIONID")+""));
                        intent.putExtra("QTSCHATTO",(dataMap.get("QTSCHATTO")+""));
                         createVetReporIndexFragment.getActivity().startActivity(intent);

                                            // Finishing right after startActivity leaves
                                            // ChatActivity in place of the current screen.
                                            createVetReporIndexFragment.getActivity().finish();
                    } else if (sendCmd == REPORT_SEND_SLVOED) {
                        QHToast.show(createVetReporIndexFragment.getActivity(), "咨询已解决提交成功！", 2, 2000);

                            createVetReporIndexFragment.getActivity().finish();

                    }
                } else if (msg.what == 0) {
                    String ERRORMSG = dataBundle.getString("ERRORMSG");
                    createVetReporIndexFragment.errorPick(ERRORMSG);
                } else if (msg.what == 504) {
                    // Codes 504, 500 and 502 match the three catch branches in run: connection
                    // failure, timeout and any other exception.
                    QHToast.show(createVetReporIndexFragment.getActivity(), "没有网络连接！", 1, 2000);
                } else if (msg.what == 500) {
                    QHToast.show(createVetReporIndexFragment.getActivity(), "网络超时，请稍后重试！", 1, 2000);
                } else if (msg.what == 502) {
                    QHToast.show(createVetReporIndexFragment.getActivity(), "请稍后重试！", 1, 2000);
                }
        }
    };
  }
