/*
 * Creates a delivery address on the app server from six values the user entered, running the
 * request on a background thread and reporting to the caller's Handler. startJob checks the
 * activity and the job state, then starts a Thread on run. run maps each value to its request key
 * and posts them to the address service. It then sends back the response DATA as JSON, the
 * server's error text, or a network code. closeJob marks the job closed and closes the client if
 * one exists.
 */
package com.draritra.android.zbm.yzhh.job;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.draritra.android.zbm.yzhh.R;
import com.draritra.android.zbm.yzhh.base.QHJob;
import com.draritra.android.zbm.yzhh.net.HttpClientPart;
import com.draritra.android.zbm.yzhh.util.StringUtil;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Map;

public class AddReceiptJob extends QHJob {
    Activity activity;
    Handler mHandler;

    HttpClientPart httpClientPart = null;

    private String name;

    private String phone;

    private String code;

    private String areaid;

    private String addr;

    private String isdefault;

    /**
     * All six values are strings passed through unchanged; isdefault goes out as given under
     * QTSADDRESSDEFAULT.
     */
    public AddReceiptJob(Activity activity, String name, String phone, String code, String areaid, String addr, String isdefault, Handler h) {
        this.activity = activity;
        mHandler = h;
        this.name = name;
        this.phone = phone;
        this.code = code;
        this.areaid = areaid;
        this.addr = addr;
        this.isdefault = isdefault;
    }

    @Override
    public void run() {
        // Each value goes to one key: name, phone, code, areaid, addr and isdefault become
        // QTSADDRESSNAME, QTSADDRESSSJ, QTSADDRESSPOSTCODE, QTSAREAID, QTSADDRESSDZ and
        // QTSADDRESSDEFAULT.
        Map DATA = new HashMap();
        DATA.put("QTSADDRESSNAME", this.name);
        DATA.put("QTSADDRESSSJ", this.phone);
        DATA.put("QTSADDRESSPOSTCODE", this.code);
        DATA.put("QTSAREAID", this.areaid);
        DATA.put("QTSADDRESSDZ", this.addr);
        DATA.put("QTSADDRESSDEFAULT", this.isdefault);
        Message msg = new Message();
        Bundle b = new Bundle();
        try {
            String questData = StringUtil.buildRequest("addressService_addAddress", DATA, activity);

            String url = activity.getString(R.string.APP_SERVER_LOC);
            // Built after the request text, so a failure in buildRequest leaves httpClientPart
            // unset and closeJob skips the close.
            httpClientPart = new HttpClientPart();

            Map preResults = httpClientPart.post(url, questData);
            String ERRORMSG = StringUtil.notNull(preResults.get("ERRORMSG"));
            // Parsed with -1 passed as the fallback, so only a RESULT of 1 reaches the success
            // branch and anything else sends what 0 with ERRORMSG.
            int RESULT = StringUtil.parseInt(preResults.get("RESULT"), -1);

            Map results = (Map)preResults.get("DATA");
            if (RESULT == 1) {
                msg.what = 1;
                // The created address data is serialized to JSON so it fits in the Bundle under
                // the single key "DATA".
                b.putString("DATA", StringUtil.mapToJson(results));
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
        mHandler.sendMessage(msg);
    }

    /**
     * 终止job线程。
     */
    public void closeJob() {
        this.jobState = 2;
        if (httpClientPart != null) {
            httpClientPart.close();
        }
    }

    /**
     * 执行job
     */
    public void startJob() {
        if (activity == null) {
            return;
        }
        if (jobState == 2) {
            Log.e("LoginBI", "LoginBI have overed!");
            return;
        }
        else if (jobState == 1) {
            Log.e("LoginBI", "LoginBI is running!");
            return;
        }
        // Set before the thread starts so that a second startJob call meanwhile is refused;
        // nothing here resets it.
        jobState = 1;
        Thread loginBIRun = new Thread(this);
        loginBIRun.start();
    }

}
