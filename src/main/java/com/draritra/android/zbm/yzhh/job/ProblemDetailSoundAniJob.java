/*
 * Animates the speaker icon of the sound playing in a ProblemDetailsFragment. While the fragment's
 * current sound id is 32 characters long, a background loop cycles a frame index 0, 1, 2 every 400
 * ms; otherwise it polls every 100 ms. The handler swaps the icon tagged with that id plus "_si"
 * to the matching speak_to frame. The loop ends only when closeJob sets jobState to 2.
 */
package com.draritra.android.zbm.yzhh.job;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ImageView;

import com.draritra.android.zbm.yzhh.R;
import com.draritra.android.zbm.yzhh.base.QHJob;
import com.draritra.android.zbm.yzhh.fragment.ProblemDetailsFragment;

public class ProblemDetailSoundAniJob extends QHJob {
	public static final int MEIDA_TYPE_IMAGE = 1;
	public static final int MEIDA_TYPE_SOUND = 2;

	Activity activity;
	ProblemDetailsFragment problemDetailsFragment;
	int pos = -1;

	public ProblemDetailSoundAniJob(ProblemDetailsFragment problemDetailsFragment) {
		this.problemDetailsFragment = problemDetailsFragment;
	}
	
	public void setPos(int pos){
		this.pos = pos;
	}
	

	private Handler soundAniHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Checked again when the message is handled, because the id may have changed after the
			// frame was queued.
			if (problemDetailsFragment.getAniAniSoundId().length() == 32) {
				
				// 取出对应的对象
				ImageView speakImage = (ImageView) problemDetailsFragment.getView()
						.findViewWithTag(problemDetailsFragment.getAniAniSoundId() + "_si");
				// Frame 0 maps to speak_to_3, frame 1 to speak_to_1 and frame 2 to speak_to_2.
				speakImage.setImageResource(R.drawable.speak_to_3);
				if (msg.what == 1) {
					speakImage.setImageResource(R.drawable.speak_to_1);
				} else if (msg.what == 2) {
					speakImage.setImageResource(R.drawable.speak_to_2);
				} else if(msg.what ==0){
					speakImage.setImageResource(R.drawable.speak_to_3);
				}
			}
		}
	};

	@Override
	public void run() {
		while (jobState == 1) {
			if (problemDetailsFragment.getAniAniSoundId().length() == 32) {
				// 准备数据并发送到handler
				Message message = new Message();
				// Because pos starts at -1, the frames run 0, 1, 2, 0 and so on; setPos shifts the
				// phase.
				pos++;
				pos%=3;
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
		if (problemDetailsFragment != null)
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
