package com.draritra.android.zbm.yzhh.job;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.draritra.android.zbm.yzhh.R;
import com.draritra.android.zbm.yzhh.base.QHApp;
import com.draritra.android.zbm.yzhh.base.QHJob;
import com.draritra.android.zbm.yzhh.db.DAO;
import com.draritra.android.zbm.yzhh.fragment.ChatFragment;
import com.draritra.android.zbm.yzhh.net.HttpClientPart;
import com.draritra.android.zbm.yzhh.refresh.ChatMessage;
import com.draritra.android.zbm.yzhh.util.StringUtil;

import java.io.File;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Polls the server every timeWeak ms (6000) for unread messages of one question and adds the new
 * ones to the chat adapter.
 */
public class ChatUnreadReciveJob extends QHJob {

	HttpClientPart httpClientPart = null;

	ChatFragment chatFragment;

	String QTSFARMQUESTIONID;
	String QTSCHATTO;

	public ChatUnreadReciveJob(ChatFragment chatFragment, Handler mHandler,
			String QTSFARMQUESTIONID, String QTSCHATTO) {
		this.chatFragment = chatFragment;
		this.QTSFARMQUESTIONID = QTSFARMQUESTIONID;
		this.QTSCHATTO = QTSCHATTO;
	}

	int timeWeak = 6000;
	
	boolean pause = false;

	public void setPause(boolean pause) {
		this.pause = pause;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void run() {

		while (jobState == 1) {

			// While the fragment is still on its first load or the job is paused, no request is
			// made; the loop only sleeps and checks again.
			if (chatFragment.isFirstLoad()||pause) {
				try {
					Thread.sleep(timeWeak);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				continue;
			}

			// On an error or a RESULT other than 1, listUnread returns an empty list, so the loop
			// below is skipped.
			List DLIST = listUnread(chatFragment, QTSFARMQUESTIONID, QTSCHATTO);
			//取到数据处理顺序列表的
			for(int dli = 0;dli<DLIST.size();dli++){
				
				Map dMap = (Map)DLIST.get(dli);
				// QTNCHATTYPE, QTNCHATORDER and, for sound, QTNSOUNDTIME must be numeric. Nothing
				// here catches NumberFormatException, so a bad value propagates out of run().
				int QTNCHATTYPE = Integer.parseInt(dMap.get("QTNCHATTYPE")+"");
				String QTSCHATID = StringUtil.notNull(dMap.get("QTSCHATID"));
				// Messages already in the adapter are skipped by QTSCHATID, so repeated polls
				// never add the same entry twice.
				if(chatFragment.getChatAdapter().findPos(QTSCHATID)>-1){//如果存在的话，则跳过
					continue;
				}
				String QTSCHATCONTENT = StringUtil.notNull(dMap.get("QTSCHATCONTENT"));
				int QTNCHATORDER = Integer.parseInt(dMap.get("QTNCHATORDER")+"");
				
				// Order 1 (the vet) gives mround 1, the other party's side in ChatAdapter; order 2
				// and any other order keep 0.
				int mround = 0;
				if("FARM".equals("FARM")){
					if(QTNCHATORDER==1){
						mround = 1;
					}else if(QTNCHATORDER==2) {
						mround = 0;
					}
				}else if("FARM".equals("VET")){
					if(QTNCHATORDER==1){
						mround = 1;
					}else if(QTNCHATORDER==2) {
						mround = 0;
					}
				}
				
				// Types other than 1 to 6, 10 and 12 add nothing but still count toward
				// DLIST.size(), so they can trigger a refresh.
				if(QTNCHATTYPE==1){//文本消息
					
					chatFragment.getChatAdapter().getChatmessageList().add(new ChatMessage(QTSCHATID,mround,QTSCHATCONTENT,1,-1,false));
					
				}else if(QTNCHATTYPE == 2){//图片消息
					
					// For image and sound messages the content is replaced by a cache path named
					// after the chat id; the server's content is not kept.
					QTSCHATCONTENT = DAO.getProjectCacheImageDir()+File.separator+QTSCHATID;
					ChatMessage chatMessage = new ChatMessage(QTSCHATID,mround,QTSCHATCONTENT,2,-1,false);
					
					chatFragment.getChatAdapter().getChatmessageList().add(chatMessage);
					
				}else if(QTNCHATTYPE == 3){//声音消息
					int QTNSOUNDTIME = Integer.parseInt(dMap.get("QTNSOUNDTIME")+"");
					QTSCHATCONTENT = DAO.getProjectCacheSoundDir()+File.separator+QTSCHATID;
					ChatMessage chatMessage = new ChatMessage(QTSCHATID,mround,QTSCHATCONTENT,3,QTNSOUNDTIME,false);
					
					chatFragment.getChatAdapter().getChatmessageList().add(chatMessage);
					
				}else if(QTNCHATTYPE == 4){//请求开诊治报告
					QTSCHATCONTENT = "请求开诊治报告";
					chatFragment.getChatAdapter().getChatmessageList().add(new ChatMessage(QTSCHATID,mround,QTSCHATCONTENT,4,-1,false));
				}else if(QTNCHATTYPE == 6){//诊治报告已作废
					QTSCHATCONTENT = "诊治报告已作废";
					chatFragment.getChatAdapter().getChatmessageList().add(new ChatMessage(QTSCHATID,mround,QTSCHATCONTENT,6,-1,false));
				}else if(QTNCHATTYPE == 5){//给出诊断
					QTSCHATCONTENT = "医生针对您的问题。已出诊治报告请点击查看您的诊治报告";
					ChatMessage rokChatMessage = new ChatMessage(QTSCHATID,mround,QTSCHATCONTENT,5,-1,false);
					rokChatMessage.setQTSCHATMEMO(StringUtil.notNull(dMap.get("QTSCHATMEMO")));

					// Report messages go to the top of the list; every other type is appended at
					// the end.
					chatFragment.getChatAdapter().getChatmessageList().add(0,rokChatMessage);
					
					
				}else if(QTNCHATTYPE == 12){//问题未解决
					QTSCHATCONTENT = "问题未解决";
					chatFragment.getChatAdapter().getChatmessageList().add(new ChatMessage(QTSCHATID,mround,QTSCHATCONTENT,12,-1,false));
				} else if(QTNCHATTYPE == 10){//问题已解决
					QTSCHATCONTENT = "问题已解决";
					chatFragment.getChatAdapter().getChatmessageList().add(new ChatMessage(QTSCHATID,mround,QTSCHATCONTENT,10,-1,false));
				}
				
			}

			// The adapter is refreshed only when the server returned at least one entry.
			if (DLIST.size() > 0) {
				Message message = new Message();
				ChatUnreadReciveHandler.sendMessage(message);
			}

			try {
				Thread.sleep(timeWeak);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * notifyDataSetChanged has to come from the UI thread, so run() changes the list on the worker
	 * and defers the refresh to this handler.
	 */
	private Handler ChatUnreadReciveHandler = new Handler() {
		public void handleMessage(Message msg) {
			{
				chatFragment.getChatAdapter().notifyDataSetChanged();
				chatFragment.getmRecyclerView().smoothScrollToPosition(
						chatFragment.getChatAdapter().getChatmessageList()
								.size());
			}
		}
	};

	/**
	 * Static so it can be called without a running job. It sends ROLE "FARM" with the question id
	 * and chat target to "chatService_listUnread".
	 */
	@SuppressWarnings({ "unchecked", "unused" })
	public static List listUnread(ChatFragment chatFragment,
			String QTSFARMQUESTIONID, String QTSCHATTO) {
        Map DATA = new HashMap();
        DATA.put("ROLE","FARM");
        
		DATA.put("QTSFARMQUESTIONID", QTSFARMQUESTIONID);
		DATA.put("QTSCHATTO", QTSCHATTO);

		String url = QHApp.getQhApp().getString(R.string.APP_SERVER_LOC);
	
		List DATALIST = new ArrayList();

		HttpClientPart httpClientPart = new HttpClientPart();
		try {
			String questData = StringUtil.buildRequest("chatService_listUnread",DATA, chatFragment.getActivity());
			Map response = httpClientPart.post(url, questData);

			String ERRORMSG = StringUtil.notNull(response.get("ERRORMSG"));
			int RESULT = StringUtil.parseInt(response.get("RESULT"), -1);
			Map aip = (Map) response.get("DATA");
			
			if (RESULT == 1) {				
				
				// DATA_QUESTION is handed to the UI thread for
				// ChatReciveJob.receiveHandlerOfQuestion, and the message list is returned without
				// waiting for it.
				final Map DATA_QUESTION = (Map)aip.get("DATA_QUESTION");
				
				Runnable updateQuestionThread = new Runnable() {
					public void run() {
						ChatReciveJob.receiveHandlerOfQuestion(null,DATA_QUESTION, chatFragment,QTSFARMQUESTIONID,QTSCHATTO);
					}
				};				
				chatFragment.getActivity().runOnUiThread(updateQuestionThread);
				
				DATALIST = (List)aip.get("DATALIST");
				
			}

		} catch (SocketTimeoutException ste) {
			ste.printStackTrace();
		} catch (ConnectException ce) {
			ce.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return DATALIST;

	}

	public void closeJob() {
		jobState = 2;
		if (httpClientPart != null) {
			httpClientPart.close();
		}
	}

	/**
	 * Starts a thread only when the fragment has an activity and the state is neither 1 (running)
	 * nor 2 (closed).
	 */
	public void startJob() {
		if (chatFragment.getActivity() == null) {

		} else if (jobState == 2) {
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
