/*
 * Loads one page of online-consultation questions for OnlineConsultListFragment and merges it into
 * its adapter's question list. The question type, title and date filters come from the caller,
 * while SIZE is fixed at 10. TIME is read from the fragment when run executes. run posts
 * farmQuestionService_listQuestion from a worker thread and hands the DATA map as JSON to
 * jobHandler, which runs on the thread that created the job. There the reply sets the no-more
 * flag, clears the list on a fresh load, advances TIME to the last row's QTDQUESTIONDATE and
 * appends the rows. Errors go to errorPick or to a toast, and the refresh spinner stops in every
 * case.
 */
package com.draritra.android.zbm.yzhh.job;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.draritra.android.zbm.yzhh.R;
import com.draritra.android.zbm.yzhh.base.QHJob;
import com.draritra.android.zbm.yzhh.base.QHToast;
import com.draritra.android.zbm.yzhh.fragment.OnlineConsultListFragment;
import com.draritra.android.zbm.yzhh.net.HttpClientPart;
import com.draritra.android.zbm.yzhh.util.StringUtil;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 获取在线咨询列表
 */
public class ListOnlineConsultJob extends QHJob
{
    OnlineConsultListFragment onlineConsultListFragment;

    String ROLE;

    /**
     * This and the two filter fields below are put into the request map exactly as passed to the
     * constructor.
     */
    String QTNQUESTIONTYPE;

    String QTSQUESTIONTITILE;

    String QTDQUESTIONDATE;

    String PAGE;

    HttpClientPart httpClientPart = null;

    public ListOnlineConsultJob(OnlineConsultListFragment onlineConsultListFragment, int PAGE, String ROLE,
	    String QTNQUESTIONTYPE, String QTSQUESTIONTITILE, String QTDQUESTIONDATE)
    {
	this.onlineConsultListFragment = onlineConsultListFragment;
	this.ROLE = ROLE;
	this.QTNQUESTIONTYPE = QTNQUESTIONTYPE;
	this.QTSQUESTIONTITILE = QTSQUESTIONTITILE;
	this.QTDQUESTIONDATE = QTDQUESTIONDATE;
	// PAGE is stored as text, and the handler parses it back to compare it with 1.
	this.PAGE = PAGE + "";

    }

    @Override
    public void run()
    {
	Map DATA = new HashMap();
	DATA.put("ROLE", ROLE);
	DATA.put("QTNQUESTIONTYPE", QTNQUESTIONTYPE);
	DATA.put("QTSQUESTIONTITILE", QTSQUESTIONTITILE);
	DATA.put("QTDQUESTIONDATE", QTDQUESTIONDATE);
	// TIME is read at run time, not at construction, so it reflects any cursor set by an earlier
	// reply.
	DATA.put("TIME", onlineConsultListFragment.getTIME());
	DATA.put("SIZE", "10");
	// 页数
	DATA.put("PAGE", PAGE);
	String url = onlineConsultListFragment.getString(R.string.APP_SERVER_LOC);
	Message message = new Message();
	Bundle dataBundle = new Bundle();
	httpClientPart = new HttpClientPart();
	try
	{
	    String questData = StringUtil.buildRequest("farmQuestionService_listQuestion", DATA);
	    // This is a blocking call; a timeout or a refused connection jumps to the matching catch
	    // and leaves the Bundle empty.
	    Map response = httpClientPart.post(url, questData);
	    String ERRORMSG = StringUtil.notNull(response.get("ERRORMSG"));
	    int RESULT = StringUtil.parseInt(response.get("RESULT"), -1);
	    Map dataMap = (Map) response.get("DATA");
	    if (RESULT == 1)
	    {
		message.what = 1;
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
	// The message goes to this class's own jobHandler, not to a caller-supplied Handler, so the
	// job updates the adapter itself.
	jobHandler.sendMessage(message);
    }

    private Handler jobHandler = new Handler()
    {
	public void handleMessage(Message msg)
	{
	    Bundle dataBundle = msg.getData();
	    // The flag is cleared first, so a reply that is neither an empty later page nor a short
	    // first page leaves loading open.
	    onlineConsultListFragment.getOnlineConsultListAdapter().setNoMore(false);
	    if (msg.what == 1)
	    {
		String str = dataBundle.getString("DATA");
		Map dataMap = StringUtil.jsonToMapService(str);
		List<Map<String, Object>> DATALIST = (List) dataMap.get("DATALIST");

		// A later page with no rows marks the end and redraws at once, without touching TIME.
		if (DATALIST.size() == 0 && Integer.parseInt(PAGE) > 1)
		{
		    onlineConsultListFragment.getOnlineConsultListAdapter().setNoMore(true);
		    onlineConsultListFragment.getOnlineConsultListAdapter().notifyDataSetChanged();
		}
		// 第一页数据不足一页
		if (DATALIST.size() < 10 && Integer.parseInt(PAGE) == 1)
		{
		    onlineConsultListFragment.getOnlineConsultListAdapter().setNoMore(true);
		}
		// This check comes before setTIME, so an empty cursor still means a fresh load and the old
		// questions are discarded before the new ones are added.
		if (onlineConsultListFragment.getTIME().length() == 0)
		{
		    onlineConsultListFragment.getOnlineConsultListAdapter().getQuestionList().clear();
		    onlineConsultListFragment.getOnlineConsultListAdapter().notifyDataSetChanged();
		}
		if (DATALIST.size() > 0)
		{
		    // The last row's date becomes the TIME that the next run sends. An empty page keeps
		    // the previous cursor.
		    Map mapLast = (Map) DATALIST.get(DATALIST.size() - 1);
		    onlineConsultListFragment.setTIME(StringUtil.notNull(mapLast.get("QTDQUESTIONDATE")));
		}
		onlineConsultListFragment.getOnlineConsultListAdapter().getQuestionList().addAll(DATALIST);
		onlineConsultListFragment.getOnlineConsultListAdapter().notifyDataSetChanged();
	    }
	    else if (msg.what == 0)
	    {
		String ERRORMSG = dataBundle.getString("ERRORMSG");
		onlineConsultListFragment.errorPick(ERRORMSG);
	    }
	    else if (msg.what == 504)
	    {
		QHToast.show(onlineConsultListFragment.getActivity(), "没有网络连接！", 1, 2000);
	    }
	    else if (msg.what == 500)
	    {
		QHToast.show(onlineConsultListFragment.getHostActivity(), "网络超时，请稍后重试！", 1, 2000);
	    }
	    else if (msg.what == 502)
	    {
		QHToast.show(onlineConsultListFragment.getActivity(), "请稍后重试！", 1, 2000);
	    }
	    // The spinner is stopped after every branch, including a what code that no branch matches.
	    onlineConsultListFragment.getSwipeRefreshLayout().setRefreshing(false);
	}
    };

    public void closeJob()
    {
	// Once this is 2, startJob only logs, so a closed job cannot be restarted.
	jobState = 2;
	if (httpClientPart != null)
	{
	    httpClientPart.close();
	}
    }

    public void startJob()
    {
	// Without an attached activity, startJob does nothing and jobState keeps its value.
	if (onlineConsultListFragment.getActivity() != null)
	{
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
