/*
 * Runs a worker thread for the service's lifetime. Each second it drains the application's shared
 * send list from the head: it calls doSend, broadcasts a local QH_SENDCHAT intent with the chat
 * id, recipient and result string, then removes the job. onBind returns null, so the service is
 * started, never bound.
 */
package com.draritra.android.zbm.yzhh.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.draritra.android.zbm.yzhh.base.QHApp;
import com.draritra.android.zbm.yzhh.job.ChatSendJob;

public class ChatMessageSendService extends Service implements Runnable{

    public static final String TAG = "MyService";
    QHApp qhApp = null;
    /**
     * Cleared in onDestroy. The loop sees it only after its current sleep and full drain finish.
     */
    boolean running = true;
    
    @Override
    public void onCreate() {
            super.onCreate();
            Log.w(TAG, "in onCreate");
            qhApp = (QHApp)getApplication();
            new Thread(this).start();
    }

    @Override
    public void onDestroy() {
            super.onDestroy();
            this.running = false;
            Log.w(TAG, "in onDestroy");
    }

    @Override
    public IBinder onBind(Intent intent) {
            return null;
    }

	@Override
	public void run()
	{
		while(running)
		{
			try
			{
				Thread.sleep(1000);
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}
			ChatSendJob chatSendJob = null;
			while(qhApp.getSendChatMessageList().size()>0)
			{
				
				chatSendJob = qhApp.getSendChatMessageList().get(0);
				int sendResult = chatSendJob.doSend();
				
				LocalBroadcastManager mLocalBroadcastManager = LocalBroadcastManager.getInstance(getApplication());
				Intent intent = new Intent("QH_SENDCHAT");
				intent.putExtra("chatId", chatSendJob.getChatMessage().getChatId());
				intent.putExtra("QTSCHATTO", chatSendJob.getChatFragment().getQTSCHATTO());
				intent.putExtra("sendResult",""+sendResult);
				mLocalBroadcastManager.sendBroadcast(intent);
				// Removal comes after the broadcast, so the job stays at index 0 until its result
				// has been sent.
				qhApp.getSendChatMessageList().remove(0);
			}
			
		}
		
	}
}
