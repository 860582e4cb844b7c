/*
 * Animates the speaker icon of the chat voice message the fragment marks as active. run loops
 * while jobState is 1: when the fragment has a 32-character active sound id or pending history ids
 * it posts a frame index cycling 0, 1, 2 to soundAniHandler every 400 ms, otherwise it polls every
 * 100 ms. Each handled message first resets the icons of ids in the history list, then draws the
 * current frame for the active sound and adds its id to that list, so the next message resets it.
 * closeJob sets state 2, ending the loop after the current sleep.
 */
package com.draritra.android.zbm.yzhh.job;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ImageView;

import com.draritra.android.zbm.yzhh.R;
import com.draritra.android.zbm.yzhh.base.QHJob;
import com.draritra.android.zbm.yzhh.fragment.ChatFragment;
import com.draritra.android.zbm.yzhh.refresh.ChatMessage;

public class ChatSoundAniJob extends QHJob {

	public static final int MEIDA_TYPE_IMAGE = 1;
	public static final int MEIDA_TYPE_SOUND = 2;
	Activity activity;
	ChatFragment chatFragment;

	/**
	 * Starting at -1 makes the first frame 0; setPos lets a caller choose where the cycle resumes.
	 */
	int pos = -1;

	public ChatSoundAniJob(ChatFragment chatFragment) {
		this.chatFragment = chatFragment;
	}

	public void setPos(int pos) {
		this.pos = pos;
	}

	@Override
	public void run() {
		while (jobState == 1) {
			if (chatFragment.getAniAniSoundId().length() == 32
					|| chatFragment.getHistoryAniAniSoundIdList().size() > 0) {
				Message message = new Message();

				pos++;
				// Wraps the index, e.g. pos 2 becomes 3 and then 0.
				pos = pos % 3;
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

	/**
	 * The no-argument Handler binds to the Looper of the thread that constructs the job, so the
	 * view updates below run on that thread.
	 */
	private Handler soundAniHandler = new Handler() {
		public void handleMessage(Message msg) {

			// reset the icons of previously animated sounds
			while (chatFragment.getHistoryAniAniSoundIdList().size() > 0) {
				String anasi = (String) chatFragment.getHistoryAniAniSoundIdList().get(0);
				ImageView si = (ImageView) chatFragment.getmRecyclerView()
						.findViewWithTag(anasi + "_si");
				ChatMessage chatMessage = chatFragment.getChatAdapter()
						.findChatMessage(anasi);

				if (chatMessage != null && si != null) {
					// Sign 0 uses the "from" drawables and sign 1 the "to" drawables; any other
					// sign leaves the icon unchanged.
					if (chatMessage.getSign() == 0) {
						si.setImageResource(R.drawable.speak_from_3);
					} else if (chatMessage.getSign() == 1) {
						si.setImageResource(R.drawable.speak_to_3);
					}
				}
				chatFragment.getHistoryAniAniSoundIdList().remove(0);
			}

			if (chatFragment.getAniAniSoundId().length() == 32) {
				ChatMessage chatMessage = chatFragment.getChatAdapter()
						.findChatMessage(chatFragment.getAniAniSoundId());
				ImageView si = (ImageView) chatFragment.getmRecyclerView()
						.findViewWithTag(chatFragment.getAniAniSoundId() + "_si");

				if (chatMessage != null && si != null) {
					if (chatMessage.getSign() == 0) {
						if (msg.what == 1) {
							si.setImageResource(R.drawable.speak_from_1);
						} else if (msg.what == 2) {
							si.setImageResource(R.drawable.speak_from_2);
						} else if (msg.what == 0) {
							si.setImageResource(R.drawable.speak_from_3);
						}
					} else if (chatMessage.getSign() == 1) {
						if (msg.what == 1) {
							si.setImageResource(R.drawable.speak_to_1);
						} else if (msg.what == 2) {
							si.setImageResource(R.drawable.speak_to_2);
						} else if (msg.what == 0) {
							si.setImageResource(R.drawable.speak_to_3);
						}
					}
					// Recorded only when both the message and its view were found.
					chatFragment.getHistoryAniAniSoundIdList().add(
							chatFragment.getAniAniSoundId());
				}

			}

		}
	};

	public void startJob() {
		// Does nothing without a fragment; otherwise the same state guard as the other jobs
		// applies.
		if (chatFragment == null) {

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
