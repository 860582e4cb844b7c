/*
 * Loads one page of phone-consultation questions for CallConsultListFragment and merges it into
 * that fragment's adapter. On a worker thread, run sends farmQuestionService_listQuestion with
 * question type 3, size 10, the page number and the fragment's TIME cursor, then passes the
 * returned DATA map back as JSON in a Message. jobHandler parses that JSON and sets the adapter's
 * no-more flag. It then clears the list on a fresh load, moves TIME to the last row's date and
 * appends the rows. Failures become an error callback or a toast, and every outcome stops the
 * swipe-refresh indicator.
 */
package com.draritra.android.zbm.yzhh.job;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.draritra.android.zbm.yzhh.R;
import com.draritra.android.zbm.yzhh.base.QHJob;
import com.draritra.android.zbm.yzhh.base.QHToast;
import com.draritra.android.zbm.yzhh.fragment.CallConsultListFragment;
import com.draritra.android.zbm.yzhh.net.HttpClientPart;
import com.draritra.android.zbm.yzhh.util.StringUtil;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 获取电话咨询列表
 */
public class ListCallConsultJob extends QHJob
{
    CallConsultListFragment callConsultListFragment;

    String ROLE;

    String QTSVETID;

    /**
     * PAGE is kept as text for the request map and parsed back with Integer.parseInt when the
     * reply is handled.
     */
    String PAGE;

    HttpClientPart httpClientPart = null;

    public ListCallConsultJob(CallConsultListFragment callConsultListFragment, int PAGE, String ROLE, String QTSVETID)
    {
	this.callConsultListFragment = callConsultListFragment;
	this.ROLE = ROLE;
	this.QTSVETID = QTSVETID;
	this.PAGE = PAGE + "";

    }

    @Override
    public void run()
    {
	Map DATA = new HashMap();
	DATA.put("ROLE", ROLE);
	DATA.put("QTNQUESTIONTYPE", "3");
	DATA.put("QTDQUESTIONDATE", "100");
	// TIME is the paging cursor: empty on a fresh load, otherwise the date of the last row already
	// appended.
	DATA.put("TIME", callConsultListFragment.getTIME());
	DATA.put("SIZE", "10");
	// 页数
	DATA.put("PAGE", PAGE);
	String url = callConsultListFragment.getString(R.string.APP_SERVER_LOC);
	Message message = new Message();
	Bundle dataBundle = new Bundle();
	httpClientPart = new HttpClientPart();
	try
	{
	    String questData = StringUtil.buildRequest("farmQuestionService_listQuestion", DATA);
	    Map response = httpClientPart.post(url, questData);
	    String ERRORMSG = StringUtil.notNull(response.get("ERRORMSG"));
	    int RESULT = StringUtil.parseInt(response.get("RESULT"), -1);
	    Map dataMap = (Map) response.get("DATA");
	    if (RESULT == 1)
	    {
		message.what = 1;
		// DATA travels as a JSON string in the Bundle, and jobHandler parses it back into a Map.
		dataBundle.putString("DATA", StringUtil.mapToJson(dataMap));
	    }
	    else
	    {
		message.what = 0;
		dataBundle.putString("ERRORMSG", ERRORMSG);
	    }
	}
	// 服务器连接超时异常
	catch (SocketTimeoutException ste)
	{
	    ste.printStackTrace();
	    message.what = 500;
	}
	// 连接异常
	catch (ConnectException ce)
	{
	    ce.printStackTrace();
	    message.what = 504;
	}
	// 其他异常
	catch (Exception e)
	{
	    e.printStackTrace();
	    message.what = 502;
	}
	message.setData(dataBundle);
	jobHandler.sendMessage(message);
    }

    /**
     * The no-argument Handler is created while the job is constructed, so handleMessage runs on
     * that thread's Looper and the adapter and view updates happen there rather than on the worker
     * thread.
     */
    private Handler jobHandler = new Handler()
    {
	public void handleMessage(Message msg)
	{
	    Bundle dataBundle = msg.getData();
	    // The flag is reset first so that each reply decides it afresh; only the two checks below
	    // can set it again.
	    callConsultListFragment.getCallConsultListAdapter().setNoMore(false);
	    if (msg.what == 1)
	    {
		String str = dataBundle.getString("DATA");
		Map dataMap = StringUtil.jsonToMapService(str);
		List<Map<String, Object>> DATALIST = (List) dataMap.get("DATALIST");
		// 第二页以上没数据了
		if (DATALIST.size() == 0 && Integer.parseInt(PAGE) > 1)
		{
		    callConsultListFragment.getCallConsultListAdapter().setNoMore(true);
		    callConsultListFragment.getCallConsultListAdapter().notifyDataSetChanged();
		}
		// 第一页数据不足一页
		if (DATALIST.size() < 10 && Integer.parseInt(PAGE) == 1)
		{
		    callConsultListFragment.getCallConsultListAdapter().setNoMore(true);
		}
		// TIME is read here before it is advanced below, so an empty cursor marks a fresh load and
		// the old rows are dropped. Doing this after setTIME would never clear the list.
		if (callConsultListFragment.getTIME().length() == 0)
		{
		    callConsultListFragment.getCallConsultListAdapter().getCallList().clear();
		    callConsultListFragment.getCallConsultListAdapter().notifyDataSetChanged();
		}
		if (DATALIST.size() > 0)
		{
		    // The next request sends this row's QTDQUESTIONDATE as TIME.
		    Map mapLast = (Map) DATALIST.get(DATALIST.size() - 1);
		    callConsultListFragment.setTIME(StringUtil.notNull(mapLast.get("QTDQUESTIONDATE")));
		}
		callConsultListFragment.getCallConsultListAdapter().getCallList().addAll(DATALIST);
		callConsultListFragment.getCallConsultListAdapter().notifyDataSetChanged();
	    }
	    else if (msg.what == 0)
	    {
		String ERRORMSG = dataBundle.getString("ERRORMSG");
		callConsultListFragment.errorPick(ERRORMSG);
	    }
	    else if (msg.what == 504)
	    {
		QHToast.show(callConsultListFragment.getActivity(), "没有网络连接！", 1, 2000);
	    }
	    else if (msg.what == 500)
	    {
		QHToast.show(callConsultListFragment.getActivity(), "网络超时，请稍后重试！", 1, 2000);
	    }
	    else if (msg.what == 502)
	    {
		QHToast.show(callConsultListFragment.getActivity(), "请稍后重试！", 1, 2000);
	    }
	    // This runs for every what code, including codes that no branch above handles.
	    callConsultListFragment.getSwipeRefreshLayout().setRefreshing(false);
	}
    };

    public void closeJob()
    {
	jobState = 2;
	if (httpClientPart != null)
	{
	    httpClientPart.close();
	}
    }

    public void startJob()
    {
	if (callConsultListFragment.getActivity() != null)
	{
	    // The job starts only while the fragment has an activity, and only from a state other than
	    // 1 or 2.
	    if (jobState == 2)
	    {
		Log.e("LoginBI", "LoginBI have overed!");
	    }
	    else if (jobState == 1)
	    {
		Log.e("LoginBI", "LoginBI is running!");
	    }
	    else
	    {
		jobState = 1;
		Thread thread = new Thread(this);
		thread.start();
	    }
	}
    }
}
