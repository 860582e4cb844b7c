/*
 * Polls the server once for one question's chat messages on a worker thread and applies the reply
 * to a ChatFragment on the thread that built the job. startJob runs run() on a new thread; run()
 * posts the request, sets jobState to 2 and sends receiveHandler a Message whose what is 1
 * (success), 0 (server error), 500, 504 or 502. The handler prepends unseen messages to the
 * fragment's adapter, advances its last receive time, scrolls, and calls receiveHandlerOfQuestion
 * to update the head image, status prompts and buttons. _doState2 opens the report screen from
 * those buttons.
 */
package com.draritra.android.zbm.yzhh.job;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draritra.android.zbm.yzhh.R;
import com.draritra.android.zbm.yzhh.activity.CreateVetReportActivity;
import com.draritra.android.zbm.yzhh.base.QHApp;
import com.draritra.android.zbm.yzhh.base.QHJob;
import com.draritra.android.zbm.yzhh.base.QHPopWindowPrompt;
import com.draritra.android.zbm.yzhh.base.QHPopWindowPromptYN;
import com.draritra.android.zbm.yzhh.base.QHToast;
import com.draritra.android.zbm.yzhh.db.DAO;
import com.draritra.android.zbm.yzhh.fragment.ChatFragment;
import com.draritra.android.zbm.yzhh.net.HttpClientPart;
import com.draritra.android.zbm.yzhh.refresh.ChatMessage;
import com.draritra.android.zbm.yzhh.util.StringUtil;

import java.io.File;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 接收聊天消息任务
 */
public class ChatReciveJob extends QHJob {
	/**
	 * Kept in a field so closeJob, called from another thread, can close the client that run()
	 * created.
	 */
	HttpClientPart httpClientPart = null;
	ChatFragment chatFragment;
	String QTSFARMQUESTIONID;//问题Id
	String QTSCHATTO;//ID
	
	/**
	 * The receiveHandler field initializer runs during this constructor, so the constructing
	 * thread must have a Looper, and every result is handled on that thread.
	 */
	public ChatReciveJob(ChatFragment chatFragment,String QTSFARMQUESTIONID,String QTSCHATTO) {
		super();
		this.chatFragment = chatFragment;
		this.QTSFARMQUESTIONID=QTSFARMQUESTIONID;
		this.QTSCHATTO=QTSCHATTO;
	}

	@Override
	public void run() {
		Map DATA = new HashMap();
		DATA.put("ROLE", "FARM");// FARM养殖户VET兽医
		DATA.put("QTSFARMQUESTIONID", QTSFARMQUESTIONID);// 问题Id
		if (chatFragment.getLastReceiveTime().length() > 0) {//已有最后接收时间
			DATA.put("TIME", StringUtil.dateFromLongToDateTimeString(Long.parseLong(new StringBuilder(String.valueOf(chatFragment
					.getLastReceiveTime())).toString())));
		} else {
			DATA.put("TIME", "");
		}
		DATA.put("QTSCHATTO", QTSCHATTO);
		String url = QHApp.getQhApp().getString(R.string.APP_SERVER_LOC);
		// Created before the try so that the success, error and every exception branch all end in
		// the same sendMessage at the bottom.
		Message message = new Message();
		Bundle dataBundle = new Bundle();
		httpClientPart = new HttpClientPart();
		try {
			String questData = StringUtil.buildRequest("chatService_list", DATA, chatFragment.getActivity());//拼装参数
			Map response;

			// A null reply is turned into an exception so it falls into the generic catch and
			// reports 502.
			response = httpClientPart.post(url, questData);
			if (response == null)
				throw new Exception("response->" + response);

			String ERRORMSG = StringUtil.notNull(response.get("ERRORMSG"));
			// A missing or non-numeric RESULT becomes -1, which is treated like any other non-1
			// result and sends the server's ERRORMSG with what 0.
			int RESULT = StringUtil.parseInt(response.get("RESULT"), -1);
			Map aip = (Map) response.get("DATA");
			if (RESULT == 1){
				message.what = 1;
				// The DATA map travels as a JSON string because a Bundle only carries simple
				// values; the handler parses it back.
				dataBundle.putString("DATA", StringUtil.mapToJson(aip));
			}
			else{
				message.what = 0;
				dataBundle.putString("ERRORMSG", ERRORMSG);
			}
		} catch (SocketTimeoutException e) {
			e.printStackTrace();
			// Timeouts are caught before the generic branch and report 500.
			message.what = 500;
		} catch (ConnectException e) {
			e.printStackTrace();
			// Refused or failed connections report 504.
			message.what = 504;
		} catch (Exception e) {
			e.printStackTrace();
			// Any other failure, including a null reply or a failed parse inside the try, reports
			// 502.
			message.what = 502;
		}
		// Set before posting, so by the time the handler runs this job counts as over and startJob
		// will not run it again.
		jobState = 2;
		message.setData(dataBundle);
		receiveHandler.sendMessage(message);
	}

	/**
	 * Marks the job over and closes the client; a run() already in progress still ends by posting
	 * a message to receiveHandler.
	 */
	public void closeJob() {
		jobState = 2;
		if (httpClientPart != null)
			httpClientPart.close();
	}

	/**
	 * Silently does nothing when the fragment is detached. jobState 2 and 1 only log, so each
	 * instance runs at most once, and a new poll needs a new job.
	 */
	public void startJob() {
		if (chatFragment.getActivity() == null)
			return;
		if (jobState == 2)
			Log.e("LoginBI", "LoginBI have overed!");
		else if (jobState == 1)
			Log.e("LoginBI", "LoginBI is running!");
		else {
			jobState = 1;
			Thread thread = new Thread(this);
			thread.start();
		}
	}

	/**
	 * Bound to the Looper of the thread that built the job, which lets it touch the fragment's
	 * views and adapter.
	 */
	private Handler receiveHandler = new Handler() {
		@SuppressWarnings("rawtypes")
		public void handleMessage(Message msg) {
			Bundle dataBundle = msg.getData();
			// The success branch expects DATA_QUESTION and DATALIST in the reply; QHTVET may be
			// absent.
			if (msg.what == 1) {
				Map DATA = StringUtil.jsonToMapService((String) dataBundle.getString("DATA"));
				Map DATA_QUESTION = (Map) DATA.get("DATA_QUESTION");//跟问题有关
				Map toPersonMap = (Map) DATA.get("QHTVET");//跟人有关
				receiveHandlerOfQuestion(toPersonMap, DATA_QUESTION, chatFragment, QTSFARMQUESTIONID, QTSCHATTO);

				List cmList = (List) DATA.get("DATALIST");
				
				//设置当前chatfragment的最后接收消息时间
				if(cmList.size()>0){
					// The last entry's QTDCHATTIME becomes the TIME for the next poll.
					Map cmMapLast = (Map)cmList.get(cmList.size()-1);
					chatFragment.setLastReceiveTime(StringUtil.notNull(cmMapLast.get("QTDCHATTIME")));
				}
				// Each new message is inserted at index 0. If the server returns A, B, C, the list
				// front ends up C, B, A.
				for (int cmli = 0; cmli < cmList.size(); cmli++) {
					Map cmMap = (Map) cmList.get(cmli);
					// QTNCHATTYPE and QTNCHATORDER must be numeric, because a missing value
					// becomes the text "null" and Integer.parseInt throws.
					int QTNCHATTYPE = Integer.parseInt("" + cmMap.get("QTNCHATTYPE"));// 1文字，2图片，3语音，4开诊治请求,5已开,6作废,10已解决,12未解决
					String QTSCHATCONTENT = StringUtil.notNull(cmMap.get("QTSCHATCONTENT"));
					String QTSMEDIAID = StringUtil.notNull(cmMap.get("QTSMEDIAID"));
					int QTNCHATORDER = Integer.parseInt("" + cmMap.get("QTNCHATORDER"));// 1消息来自VET，2消息来自Farm
					int mround=0;
					String QTSCHATID = StringUtil.notNull(cmMap.get("QTSCHATID"));
					
					// A message whose id the adapter already holds is skipped, so overlapping
					// polls add no duplicates.
					if (chatFragment.getChatAdapter().findPos(QTSCHATID) > -1){
						continue;
					}

					if ("FARM".equals("VET")) {
						if (QTNCHATORDER == 1)
							{mround=1;} else if (QTNCHATORDER == 2){
								mround=0;
							}
					} else if ("FARM".equals("FARM")) {
						// Messages from the vet (order 1) get mround 1, the other party's side in
						// ChatAdapter; the farm's own (order 2) and any other order keep 0.
						if (QTNCHATORDER == 1)
						{mround=1;} else if (QTNCHATORDER == 2){
							mround=0;
						}
					}
				
					// Only types 1, 2, 3, 4, 5, 6, 10 and 12 add an item; any other type is
					// dropped without notice.
					if (QTNCHATTYPE == 1) {
						
						chatFragment.getChatAdapter().getChatmessageList()
								.add(0, 
										new ChatMessage(QTSMEDIAID, mround, QTSCHATCONTENT,
												1, -1, false));
					} else if (QTNCHATTYPE == 2){
						// Images and sounds are shown from the local cache, at the cache directory
						// joined with the media id, instead of from the server content.
						QTSCHATCONTENT = DAO.getProjectCacheImageDir() + File.separator + QTSMEDIAID;
						ChatMessage chatMessage = new ChatMessage(QTSMEDIAID, 
								mround, QTSCHATCONTENT,
								2, -1, false);
						chatFragment.getChatAdapter().getChatmessageList()
						.add(0, chatMessage);
					}else if (QTNCHATTYPE == 3){
						// Only voice messages carry a duration; other types pass -1.
						int QTNSOUNDTIME = Integer.parseInt("" + cmMap.get("QTNSOUNDTIME"));
						QTSCHATCONTENT = DAO.getProjectCacheSoundDir() + File.separator + QTSMEDIAID;
						ChatMessage chatMessage = new ChatMessage(QTSMEDIAID, 
								mround, QTSCHATCONTENT,
								3, QTNSOUNDTIME, false);
						chatFragment.getChatAdapter().getChatmessageList()
						.add(0, chatMessage);
					}else if (QTNCHATTYPE == 4){
						QTSCHATCONTENT = "请求开诊治报告";
						chatFragment.getChatAdapter().getChatmessageList()
						.add(0, 
								new ChatMessage(QTSMEDIAID, mround, QTSCHATCONTENT,
										4, -1, false));
					}
					else if (QTNCHATTYPE == 6){
						QTSCHATCONTENT = "诊治报告已作废";
						chatFragment.getChatAdapter().getChatmessageList()
						.add(0, 
								new ChatMessage(QTSMEDIAID, mround, QTSCHATCONTENT,
										6, -1, false));
					}
					//发完诊治报告
					else if (QTNCHATTYPE == 5){
						QTSCHATCONTENT = "医生针对您的问题。已出诊治报告请点击查看您的诊治报告";
						ChatMessage rokChatMessage = new ChatMessage(QTSMEDIAID, mround, QTSCHATCONTENT,
								5, -1, false);
						// The report message keeps QTSCHATMEMO from the reply.
						String QTSCHATMEMO= StringUtil.notNull(cmMap.get("QTSCHATMEMO"));
						rokChatMessage.setQTSCHATMEMO(QTSCHATMEMO);
						chatFragment.getChatAdapter().getChatmessageList().add(0, rokChatMessage);
					}else if(QTNCHATTYPE == 12){
						QTSCHATCONTENT = "问题未解决";
						chatFragment.getChatAdapter().getChatmessageList()
						.add(0, 
								new ChatMessage(QTSMEDIAID, mround, QTSCHATCONTENT,
										12, -1, false));
					}else if(QTNCHATTYPE == 10){
						QTSCHATCONTENT = "问题已解决";
						chatFragment.getChatAdapter().getChatmessageList()
						.add(0, 
								new ChatMessage(QTSMEDIAID, mround, QTSCHATCONTENT,
										10, -1, false));
					}
				}
				// Uses the fetched count, not the number actually added, so a reply made only of
				// duplicates still notifies and scrolls.
				if (cmList.size() > 0) {
					chatFragment.getChatAdapter().notifyDataSetChanged();
					if (chatFragment.isFirstLoad()) {
						chatFragment.getmRecyclerView().scrollToPosition(
								chatFragment.getChatAdapter().getItemCount() - 1); // 滚动到当前位置
						chatFragment.setFirstLoad(false);
					} else {
						// On later polls the view scrolls to position equal to the fetched count.
						// With 5 fetched items it scrolls to position 5, just past the block that
						// was prepended.
						chatFragment.getmRecyclerView().scrollToPosition(cmList.size()); // 滚动到当前位置
					}
				} else {
					// An empty first load only clears the flag; an empty later poll shows a "no
					// more messages" toast.
					if(chatFragment.isFirstLoad()){
						chatFragment.setFirstLoad(false);
					} else {
						QHToast.show(chatFragment.getActivity(), "没有消息了。", 2, 2000);
					}
				}

			} else if (msg.what == 0) {
				String ERRORMSG = dataBundle.getString("ERRORMSG");
				chatFragment.errorPick(ERRORMSG);
			} else if (msg.what == 504) {
				QHToast.show(chatFragment.getActivity(), "没有网络连接！", 1, 2000);
			} else if (msg.what == 500) {
				QHToast.show(chatFragment.getActivity(), "网络超时，请稍后重试！", 1, 2000);
			} else if (msg.what == 502) {
				QHToast.show(chatFragment.getContext(), "请稍后重试！", 1, 2000);
			} 
			// Reached on every result code, so the pull-to-refresh spinner always stops.
			chatFragment.getmSwipeRefreshLayout().setRefreshing(false);
		}
	};

	/**
	 * 根据问题状态更新界面：状态发生变化时隐藏工具栏，并按新状态显示提示或按钮
	 */
	public static void receiveHandlerOfQuestion(Map toPersonMap, Map DATA_QUESTION, ChatFragment chatFragment, String QTSFARMQUESTIONID, String QTSCHATTO) {

		// The head image is cached under the other party's QTSVETID and is downloaded only on
		// first load when the file is missing or empty.
		if (toPersonMap != null) {
			String QTSVETID = StringUtil.notNull(toPersonMap.get("QTSVETID")); // 对方ID
			String QTSHEAD = StringUtil.notNull(toPersonMap.get("QTSHEAD")); // 对方头像
			File toPersonHeadFile = new File(DAO.getProjectCacheImageDir() + File.separator + QTSVETID);
			if (chatFragment.isFirstLoad()) {
				if (!toPersonHeadFile.exists() || toPersonHeadFile.length() == 0) {
					new ChatHeadImageDownloadJob(chatFragment, QTSHEAD, QTSVETID).startJob();
				}
			}
		}
		chatFragment.setQuestionMap(DATA_QUESTION);//更新问题信息Map;
		// DATA_QUESTION must be non-null with a numeric QTNQUESTIONSTATUS, otherwise this line
		// throws.
		int QTNQUESTIONSTATUS = Integer.parseInt("" + DATA_QUESTION.get("QTNQUESTIONSTATUS"));// 问题状态

		ViewGroup chatToolBar = (ViewGroup)chatFragment.getRootView().findViewById(R.id.chatToolBar);
		final TextView submitBtn = (TextView) chatFragment.getRootView().findViewById(R.id.submitBtn);
		final LinearLayout sloveNowPanel=(LinearLayout)chatFragment.getRootView().findViewById(R.id.sloveNowPanel);
		// When the status differs from getLastQTNQUESTIONSTATUS, all three controls are hidden
		// first. The branches below then show only what the new status needs, and each one runs
		// only when QTNQUESTIONSTATUSChangeDismiss accepts the status.
		if (chatFragment.getLastQTNQUESTIONSTATUS()!=QTNQUESTIONSTATUS) {
			chatToolBar.setVisibility(View.GONE);
			submitBtn.setVisibility(View.GONE);
			sloveNowPanel.setVisibility(View.GONE);
		}
		//如果是尚未接受界面提醒和问题状态发生该变
		if (QTNQUESTIONSTATUS == 0 && chatFragment.QTNQUESTIONSTATUSChangeDismiss(QTNQUESTIONSTATUS)) {
			QHPopWindowPrompt.popdismiss();
			QHPopWindowPrompt.initPopuptWindow("医生尚未接受，请稍等", "", "我知道了", "", chatFragment.getActivity(), new QHPopWindowPrompt.PromptEnterOnclickListener() {
				@Override
				public void enteronclick() {
					QHPopWindowPrompt.popdismiss();
				}
			});
		} else if (QTNQUESTIONSTATUS == 1 && chatFragment.QTNQUESTIONSTATUSChangeDismiss(QTNQUESTIONSTATUS)) {
			// Status 1 shows an end-consultation button. In its confirm popup, the confirm choice
			// sends a type-4 report request and the other choice shows the solve panel instead of
			// the toolbar.
			submitBtn.setText("结束咨询");
			submitBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					(new android.app.AlertDialog.Builder(chatFragment.getActivity())).setTitle("结束咨询");
					QHPopWindowPromptYN.initPopuptWindow("是否开诊治报告？", "", "取消", "确定", chatFragment.getActivity(), new QHPopWindowPromptYN.PromptBTNOnclickListener() {
						@Override
						public void enteronclick() {
							chatFragment.sendChatMessage(new ChatMessage(0, "", 4, -1, false),true);
						}
						
						@Override
						public void dissmissclick() {
							sloveNowPanel.setVisibility(View.VISIBLE);
							chatToolBar.setVisibility(View.GONE);
						}
					});
					
				}
			});
			submitBtn.setVisibility(View.VISIBLE);
			chatToolBar.setVisibility(View.VISIBLE);
		} else if (QTNQUESTIONSTATUS >= 2 && QTNQUESTIONSTATUS < 5
				&& chatFragment.QTNQUESTIONSTATUSChangeDismiss(QTNQUESTIONSTATUS)) {
			// Statuses 2 to 4 show only a waiting prompt. Statuses 7 to 9 and those above 11 match
			// no branch.
			QHPopWindowPrompt.popdismiss();
			QHPopWindowPrompt.initPopuptWindow("您已请求开诊治报告，请等待医生开诊治报告", "", "我知道了", "",
					chatFragment.getActivity(), new QHPopWindowPrompt.PromptEnterOnclickListener() {
						@Override
						public void enteronclick() {
							
						}
					});
		} else if ((QTNQUESTIONSTATUS == 5 || QTNQUESTIONSTATUS == 6)
				&& chatFragment.QTNQUESTIONSTATUSChangeDismiss(QTNQUESTIONSTATUS)) {
			// Statuses 5 and 6 share a view-report button and popup, and both switch the fragment
			// into report mode; only status 5 also shows the solve panel.
			submitBtn.setText("查看报告");
			submitBtn.setVisibility(View.VISIBLE);
			submitBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					_doState2(chatFragment, DATA_QUESTION);
				}
			});
			QHPopWindowPrompt.popdismiss();
			QHPopWindowPrompt.initPopuptWindow("医生已开诊治报告，点击查看", "", "我知道了", "查看报告", chatFragment.getActivity(), new QHPopWindowPrompt.PromptEnterOnclickListener() {
				
				@Override
				public void enteronclick() {
					_doState2(chatFragment, DATA_QUESTION);
				}
			});
			chatFragment.setCreatedReportMode(true);
			if(QTNQUESTIONSTATUS==5){
				sloveNowPanel.setVisibility(View.VISIBLE);
			}
		} else if (QTNQUESTIONSTATUS == 10 && chatFragment.QTNQUESTIONSTATUSChangeDismiss(QTNQUESTIONSTATUS)) {
			QHPopWindowPrompt.popdismiss();
			QHPopWindowPrompt.initPopuptWindow("问题已解决", "", "我知道了", "", chatFragment.getActivity(), new QHPopWindowPrompt.PromptEnterOnclickListener() {
				@Override
				public void enteronclick() {
				}
			});
		}else if (QTNQUESTIONSTATUS == 11 && chatFragment.QTNQUESTIONSTATUSChangeDismiss(QTNQUESTIONSTATUS)) {
			QHPopWindowPrompt.popdismiss();
			QHPopWindowPrompt.initPopuptWindow("问题已关闭", "", "我知道了", "", chatFragment.getActivity(), new QHPopWindowPrompt.PromptEnterOnclickListener() {
				@Override
				public void enteronclick() {
				}
			});
		}
		
		TextView qtt = (TextView) chatFragment.getRootView().findViewById(R.id.qtt);// 话题标题
		// The title and date are refreshed on every reply, whatever the status; QTDQUESTIONDATE
		// must be a millisecond number.
		qtt.setText("问题:" + DATA_QUESTION.get("QTSQUESTIONTITILE"));
		
		TextView chatTimeTV = (TextView) chatFragment.getRootView().findViewById(R.id.chatTimeTV);//问题时间
		chatTimeTV.setText(""
				+ StringUtil.dateFromLongToDateTimeString(Long.parseLong("" + DATA_QUESTION.get("QTDQUESTIONDATE"))));

	}
	
	/**
	 * 打开诊治报告页面并关闭当前页面
	 * @param chatFragment
	 * @param DATA_QUESTION
	 */
	static void _doState2(ChatFragment chatFragment, Map DATA_QUESTION) {
		Intent intent = new Intent();
		intent.setClass(chatFragment.getActivity(), CreateVetReportActivity.class);
		// Question type 3 maps to report type "2" and type 4 maps to "3"; every other question
		// type keeps "1".
		String QTNDGREPORTTYPE = "1";
		String QTNQUESTIONTYPE = "" + DATA_QUESTION.get("QTNQUESTIONTYPE");
		if (QTNQUESTIONTYPE.equals("1") && QTNQUESTIONTYPE.equals("2")) {
			QTNDGREPORTTYPE = "1";
		} else if (QTNQUESTIONTYPE.equals("3")) {
			QTNDGREPORTTYPE = "2";
		} else if (QTNQUESTIONTYPE.equals("4")) {
			QTNDGREPORTTYPE = "3";
		}
		// Values are joined to "", so a missing key is passed on as the text "null".
		intent.putExtra("QTSDGREPORTID", ""+DATA_QUESTION.get("QTSCHATDGREPORTID"));
		intent.putExtra("QTSFARMQUESTIONID", ""+DATA_QUESTION.get("QTSFARMQUESTIONID"));
		intent.putExtra("QTSVETID", ""+DATA_QUESTION.get("QTSVETID"));
		intent.putExtra("QTNDGREPORTTYPE", QTNDGREPORTTYPE);
		chatFragment.getActivity().startActivity(intent);
		// Finishing the hosting activity means leaving the report screen does not return to this
		// chat.
		chatFragment.getActivity().finish();
	}

}
