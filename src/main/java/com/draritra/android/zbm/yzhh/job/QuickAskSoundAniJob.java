/*
 * Animates the speaker icon of the chat sound that QuickAskFragment is playing. While the
 * fragment's current sound id is 32 characters long, a background loop advances a frame index 0,
 * 1, 2 every 400 ms; otherwise it polls every 100 ms. The loop runs until closeJob sets jobState
 * to 2. The handler looks up the chat message and the view tagged with the id plus "_si", then
 * picks speak_from frames for sign 0 or speak_to frames for sign 1.
 */
package com.draritra.android.zbm.yzhh.job;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ImageView;

import com.draritra.android.zbm.yzhh.R;
import com.draritra.android.zbm.yzhh.base.QHJob;
import com.draritra.android.zbm.yzhh.fragment.QuickAskFragment;
import com.draritra.android.zbm.yzhh.refresh.ChatMessage;

public class QuickAskSoundAniJob extends QHJob {
	public static final int MEIDA_TYPE_IMAGE = 1;
	public static final int MEIDA_TYPE_SOUND = 2;

	Activity activity;
	QuickAskFragment quickAskFragment;
	int pos = -1;

	public QuickAskSoundAniJob(QuickAskFragment quickAskFragment) {
		this.quickAskFragment = quickAskFragment;
		// The activity is captured once here; if the fragment had no activity at construction,
		// startJob never starts the thread.
		this.activity = quickAskFragment.getActivity();
	}

	public void setPos(int pos) {
		this.pos = pos;
	}

	private Handler soundAniHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Checked again when the message is handled, because the id can change after the frame
			// was queued.
			if (quickAskFragment.getAniAniSoundId().length() == 32) {
				// 取出对应的对象
				ChatMessage chatMessage = quickAskFragment.getChatAdapter()
						.findChatMessage(
								quickAskFragment.getAniAniSoundId());
				ImageView speakImage = (ImageView) quickAskFragment
						.getmRecyclerView().findViewWithTag(
								quickAskFragment.getAniAniSoundId() + "_si");
				// Either lookup may return null, for example when no view carries the tag, and
				// then the frame is skipped.
				if (chatMessage != null && speakImage != null) {
					// Frame 0 maps to the _3 image and frames 1 and 2 to _1 and _2; a sign other
					// than 0 or 1 leaves the icon unchanged.
					if (chatMessage.getSign() == 0) {
						if (msg.what == 1) {
							speakImage
									.setImageResource(R.drawable.speak_from_1);
						} else if (msg.what == 2) {
							speakImage
									.setImageResource(R.drawable.speak_from_2);
						} else if (msg.what == 0) {
							speakImage
									.setImageResource(R.drawable.speak_from_3);
						}
					} else if(chatMessage.getSign() == 1){
						if (msg.what == 1) {
							speakImage
									.setImageResource(R.drawable.speak_to_1);
						} else if (msg.what == 2) {
							speakImage
									.setImageResource(R.drawable.speak_to_2);
						} else if (msg.what == 0) {
							speakImage
									.setImageResource(R.drawable.speak_to_3);
						}
					}
				}
			}
		}
	};

	@Override
	public void run() {
		while (jobState == 1) {
			if (quickAskFragment.getAniAniSoundId().length() == 32) {
				// 准备数据并发送到handler
				Message message = new Message();
				// Because pos starts at -1, the frames go 0, 1, 2, 0 and so on; setPos shifts the
				// phase.
				pos++;
				pos %= 3;
				message.what = pos;
				soundAniHandler.sendMessage(message);
				try {
					Thread.sleep(400);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			} else {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}

	}

	public void closeJob() {
		jobState = 2;
	}

	public void startJob() {
		if (activity != null)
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
