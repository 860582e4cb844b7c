/*
 * Shows one question's details. It loads the question record by an ID taken from the launching
 * intent or from saved state, then fills in the title, content and time. It also reveals up to
 * five image slots and five voice buttons, one for each field whose value is exactly 32 characters
 * long. A progress dialog covers the main load. infoHandler receives the ProblemDetailsInfoJob
 * reply, queues one ProblemDetailsMeidaJob per medium and starts the first. mediaHandler then
 * takes one reply at a time, fills the next image slot or hides the next voice spinner, and starts
 * the next queued job until the queue is empty.
 */
package com.draritra.android.zbm.yzhh.fragment;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draritra.android.zbm.yzhh.R;
import com.draritra.android.zbm.yzhh.base.QHFragment;
import com.draritra.android.zbm.yzhh.base.QHToast;
import com.draritra.android.zbm.yzhh.db.DAO;
import com.draritra.android.zbm.yzhh.job.ProblemDetailSoundAniJob;
import com.draritra.android.zbm.yzhh.job.ProblemDetailsInfoJob;
import com.draritra.android.zbm.yzhh.job.ProblemDetailsMeidaJob;
import com.draritra.android.zbm.yzhh.refresh.GestureBack;
import com.draritra.android.zbm.yzhh.sound.QHProblemDetailSoundPlayer;
import com.draritra.android.zbm.yzhh.util.StringUtil;
import com.draritra.android.zbm.yzhh.util.UIUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 问题详情
 */
public class ProblemDetailsFragment extends QHFragment {

	/**
	 * Shown in onCreateView before the main job starts, and dismissed when the main reply arrives
	 * or by Back during loading.
	 */
	ProgressDialog progress = null;
	ProblemDetailsInfoJob problemDetailsInfoJob = null;
	View rootView = null;
	/**
	 * Only 1 and 3 are assigned in this class: the main reply keeps it at 1 and the last media
	 * reply sets 3, and _back acts only at 1.
	 */
	int pdState = 1;// 1:主数据加载，2：图片音频数据加载，3：加载完成

	TextView titleTV, contentTV;

	static final int PD_STATE_LOADING_MAIN = 1;
	static final int PD_STATE_LOADING_MEDIA = 2;
	static final int PD_STATE_LOADING_FINISH = 3;

	/**
	 * FIFO queue of pending media downloads; only the head job runs, and mediaHandler removes it
	 * when its reply arrives.
	 */
	List<ProblemDetailsMeidaJob> mediaJobList = new ArrayList<ProblemDetailsMeidaJob>();

	private GestureDetector gDetector;// 滑屏监听
	private RelativeLayout imgbtn_back;
	private String questionID;

	/**
	 * Stores questionID so that onCreateView reads it from the bundle after recreation instead of
	 * from the intent.
	 */
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		savedInstanceState.putString("questionID", questionID);
		super.onSaveInstanceState(savedInstanceState);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_problem_details,
				container, false);

		// Swipe gestures on the root view go to GestureBack, and onTouch returns its result so
		// unhandled touches fall through.
		gDetector = new GestureDetector(getActivity(), new GestureBack(
				getActivity(), getContext()));
		// 将触摸事件交给手势监听处理
		rootView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return gDetector.onTouchEvent(event);
			}
		});
		fitHeader(rootView);

		imgbtn_back = (RelativeLayout) rootView.findViewById(R.id.backBtn);
		imgbtn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});

		// Created before any voice button can be clicked; onPause calls stop on it
		// unconditionally, so it must exist by then.
		problemDetailSoundPlayer = new QHProblemDetailSoundPlayer(this);

		TextView homeTitleTV = (TextView) rootView.findViewById(R.id.homeTitle);
		homeTitleTV.setText("咨询详情");

		titleTV = (TextView) rootView.findViewById(R.id.titleTV);
		contentTV = (TextView) rootView.findViewById(R.id.contentTV);

		if (savedInstanceState == null) {
			questionID = getActivity().getIntent().getStringExtra("questionID");
		} else {
			questionID = "" + savedInstanceState.get("questionID");
		}
		
		progress = ProgressDialog.show(getActivity(), "请稍后,正在加载...", "");
		UIUtil.optimuzeZBMPD(progress, this);
		// Back on the dialog runs _back; returning false lets the dialog apply its own key
		// handling as well.
		progress.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					_back();
				}

				return false;
			}
		});

		// The reply arrives on infoHandler; the reference is kept so resetMainJob can close the
		// job if the user leaves first.
		problemDetailsInfoJob = new ProblemDetailsInfoJob(getActivity(),
				infoHandler, questionID);
		problemDetailsInfoJob.startJob();

		return rootView;
	}

	/**
	 * Leaves the screen only while pdState is 1: it closes the info job, dismisses the dialog and
	 * finishes the activity, and in any other state Back does nothing here.
	 */
	private void _back() {
		if (pdState == PD_STATE_LOADING_MAIN) {
			resetMainJob();
			progress.dismiss();
			getActivity().finish();
		}
	}

	/**
	 * Closes and drops the info job; a second call does nothing because the field is already null.
	 */
	public void resetMainJob() {
		if (problemDetailsInfoJob != null) {
			problemDetailsInfoJob.closeJob();
			problemDetailsInfoJob = null;
		}
	}

	public void resetMeidaJob() {
		if (problemDetailsInfoJob != null) {
			problemDetailsInfoJob.closeJob();
			problemDetailsInfoJob = null;
		}
	}

	/**
	 * Handles the single reply of ProblemDetailsInfoJob: what 1 carries the JSON record under
	 * DATA, 0 carries ERRORMSG, and 504, 500 and 502 select fixed toasts.
	 */
	private Handler infoHandler = new Handler() {

		@SuppressWarnings("deprecation")
		@Override
		public void handleMessage(Message msg) {

			// The job and dialog are torn down before the result code is checked, so the dialog
			// closes on failure too.
			resetMainJob();
			progress.dismiss();
			// pdState stays at loading-main until the last media job replies, so Back on the
			// dialog keeps finishing the activity.
			pdState = PD_STATE_LOADING_MAIN;
			Bundle dataBundle = msg.getData();

			if (msg.what == 1) {

				Map DATA = StringUtil.jsonToMapService(dataBundle
						.getString("DATA"));

				contentTV.setText(StringUtil.notNull(DATA
						.get("QTSQUESTIONCONTENT")));
				titleTV.setText(StringUtil.notNull(DATA.get("QTSQUESTIONTITILE")));

				TextView qtTimeTV = (TextView) rootView
						.findViewById(R.id.qtTimeTV);
				// QTDQUESTIONDATE must hold a decimal long, because Long.parseLong throws on
				// anything else.
				qtTimeTV.setText(StringUtil
						.dateFromLongToDateTimeString(Long.parseLong(""
								+ DATA.get("QTDQUESTIONDATE"))));

				LinearLayout dealPanel = (LinearLayout) rootView
						.findViewById(R.id.dealPanel);
				Integer.parseInt("" + DATA.get("QTNQUESTIONSTATUS"));

				// 8 is the value of View.GONE, so the deal panel is hidden whatever the status is.
				dealPanel.setVisibility(8);
				
				TextView picTag = (TextView) rootView.findViewById(R.id.picTag);
				
				// Field QTSIMGn drives slot rl n: for example, a 32-character QTSIMG3 shows rl3,
				// reveals picTag and queues an image job (flag true), while any other length hides
				// rl3.
				int imageTotal = 5;
				for (int i = 1; i <= imageTotal; i++) {
					final String imagePov = StringUtil.notNull(DATA.get("QTSIMG"
							+ i));
					RelativeLayout imageIV = null;
					switch (i) {
					case 1:
						imageIV = (RelativeLayout) rootView.findViewById(R.id.rl1);
						break;
					case 2:
						imageIV = (RelativeLayout) rootView.findViewById(R.id.rl2);
						break;
					case 3:
						imageIV = (RelativeLayout) rootView.findViewById(R.id.rl3);
						break;
					case 4:
						imageIV = (RelativeLayout) rootView.findViewById(R.id.rl4);
						break;
					case 5:
						imageIV = (RelativeLayout) rootView.findViewById(R.id.rl5);
						break;
					default:
						break;
					}
					if (imagePov.length() == 32) {
						mediaJobList.add(new ProblemDetailsMeidaJob(
								getActivity(), mediaHandler, imagePov, true));

						imageIV.setVisibility(View.VISIBLE);
						picTag.setVisibility(View.VISIBLE);
						imageIV.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								// Clicking a slot opens a fullscreen dialog showing the cached
								// file, and a tap on fsd closes it.
								final Dialog dialog = new Dialog(getActivity(), R.style.dialog_fullscreen);
								dialog.setContentView(R.layout.diaolog_image_viwer);
								ImageView imageView1 = (ImageView) dialog.findViewById(R.id.imageView1);
								File iff = new File(DAO.getProjectCacheImageDir()+File.separator+imagePov);
								RelativeLayout fsd = (RelativeLayout) dialog.findViewById(R.id.fsd);
								fsd.setOnClickListener(new View.OnClickListener() {
									
									@Override
									public void onClick(View v) {
										dialog.dismiss();
									}
								});
								
								// The double negation means the file exists and is non-empty; if
								// the download has not finished, the click shows nothing.
								if (!(!iff.exists()||iff.length()<=0L)) {
									Bitmap bm = BitmapFactory.decodeFile(iff.getPath());
									imageView1.setImageBitmap(bm);
									dialog.show();
								}
							}
						});
					}else{
						imageIV.setVisibility(View.GONE);
					}
				}

				// 语音
				int voiceTotal = 5;
				// Same pattern for QTSVOICE1..5 with speakBtn n and speakImg n; each icon is
				// tagged with its id plus "_si" so click handlers can find the icon of the voice
				// currently playing.
				for (int i = 1; i <= voiceTotal; i++) {
					final String voicePov = StringUtil.notNull(DATA.get("QTSVOICE"
							+ i));
					LinearLayout speakBtn = null;
					ImageView speakImg = null;
					switch (i) {
					case 1:
						speakBtn = (LinearLayout) rootView.findViewById(R.id.speakBtn1);
						speakImg = (ImageView) rootView.findViewById(R.id.speakImg1);
						break;
					case 2:
						speakBtn = (LinearLayout) rootView.findViewById(R.id.speakBtn2);
						speakImg = (ImageView) rootView.findViewById(R.id.speakImg2);
						break;
					case 3:
						speakBtn = (LinearLayout) rootView.findViewById(R.id.speakBtn3);
						speakImg = (ImageView) rootView.findViewById(R.id.speakImg3);
						break;
					case 4:
						speakBtn = (LinearLayout) rootView.findViewById(R.id.speakBtn4);
						speakImg = (ImageView) rootView.findViewById(R.id.speakImg4);
						break;
					case 5:
						speakBtn = (LinearLayout) rootView.findViewById(R.id.speakBtn5);
						speakImg = (ImageView) rootView.findViewById(R.id.speakImg5);
						break;
					default:
						break;
					}
					if (voicePov.length() == 32) {
						mediaJobList.add(new ProblemDetailsMeidaJob(
								getActivity(), mediaHandler, voicePov, false));
						speakBtn.setVisibility(View.VISIBLE);
						speakImg.setTag(voicePov + "_si");
						TextView voiceTag = (TextView) rootView.findViewById(R.id.voiceTag);
						voiceTag.setVisibility(View.VISIBLE);
						speakBtn.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								// Resets the icon of the voice named by aniAniSoundId to
								// speak_to_3 before switching; si is null when no view carries
								// that tag.
								ImageView si = (ImageView) getView().findViewWithTag(getAniAniSoundId() + "_si");
								
								if (si != null) {
									si.setImageResource(R.drawable.speak_to_3);
								}
								
								File voiceFile = new File(DAO.getProjectCacheSoundDir(), voicePov);

								String path = voiceFile.getPath();

								// Plays only when the cached sound file exists and is non-empty;
								// otherwise the click does nothing.
								if (new File(path).isFile()
										&& new File(path).length() > 0) {

									// Three outcomes: if another id is playing, playback switches
									// to this one; if this id is playing, playback stops and the
									// id is cleared; if the player is idle, this one starts.
									if (getProblemDetailSoundPlayer()
											.isPlaying()) { // 正在播放，再按一次就是停止

										if (!aniAniSoundId.equals(voicePov)) {//点击的和正在播放的不是一个
											setAniAniSoundId(voicePov);
											getProblemDetailSoundPlayer()
													.play(path);
										} else {
											setAniAniSoundId("");
											getProblemDetailSoundPlayer().stop();
										}

									} else { // 当前是空闲的
										setAniAniSoundId(voicePov);
										getProblemDetailSoundPlayer()
												.play(path);

									}

								}

							}
						});
					}else{
						speakBtn.setVisibility(View.GONE);
					}
				}

				// The queue holds images in slot order followed by voices; only the head job
				// starts here and mediaHandler chains the rest, so with nothing queued pdState
				// stays at 1.
				if (mediaJobList.size() > 0) {
					mediaJobList.get(0).startJob();
				}

			}

			// When what is 1, none of the branches below match, so success shows no toast.
			if (msg.what == 0) {

				QHToast.show(getActivity(),
						dataBundle.getString("ERRORMSG"), 1, 2000);

			} else {
				if (msg.what == 504) {
					QHToast.show(getActivity(),"没有网络连接！", 1, 2000);
				} else if (msg.what == 500) {
					QHToast.show(getActivity(), "网络超时，请稍后重试！", 1, 2000);
				} else if (msg.what == 502) {
					QHToast.show(getActivity(), "请稍后重试！", 1, 2000);
				}
			}

		}
	};

	/**
	 * Count image and voice replies, whether they succeed or fail; each count is the index of the
	 * next slot to fill, so the nth image reply fills iv n and hides pb n.
	 */
	int dowloadImageNo = 0;
	int dowloadVoiceNo = 0;

	/**
	 * Handles one ProblemDetailsMeidaJob reply, where an imageOrVoice value ending in "1" is the
	 * image case.
	 */
	private Handler mediaHandler = new Handler() {

		@SuppressWarnings("deprecation")
		@Override
		public void handleMessage(Message msg) {

			Bundle dataBundle = msg.getData();

			if (msg.what == 1) {
				final String QTSMEDIAID = dataBundle.getString("QTSMEDIAID");
				

				if (dataBundle.getString("imageOrVoice").endsWith("1")) {
					String cacheDir = DAO.getProjectCacheImageDir();
					// Decodes the downloaded file named by QTSMEDIAID from the image cache
					// directory.
					Bitmap bm = BitmapFactory.decodeFile(cacheDir + File.separator + QTSMEDIAID);
					ImageView iv = null;
					ProgressBar pb = null;
					// Example: the third image reply sees dowloadImageNo 2, so it fills iv3 and
					// hides pb3.
					if (dowloadImageNo == 0) {
						iv = (ImageView) rootView.findViewById(R.id.iv1);
						pb = (ProgressBar) rootView.findViewById(R.id.pb1);
					} else if (dowloadImageNo == 1) {
						iv = (ImageView) rootView.findViewById(R.id.iv2);
						pb = (ProgressBar) rootView.findViewById(R.id.pb2);
					} else if (dowloadImageNo == 4) {
						iv = (ImageView) rootView.findViewById(R.id.iv5);
						pb = (ProgressBar) rootView.findViewById(R.id.pb5);
					}else if (dowloadImageNo == 2) {
						iv = (ImageView) rootView.findViewById(R.id.iv3);
						pb = (ProgressBar) rootView.findViewById(R.id.pb3);
					}else if (dowloadImageNo == 3) {
						iv = (ImageView) rootView.findViewById(R.id.iv4);
						pb = (ProgressBar) rootView.findViewById(R.id.pb4);
					}
					iv.setImageBitmap(bm);
					pb.setVisibility(View.GONE);
					dowloadImageNo++;
				} else {
					// Voice replies only hide their spinner; the file is read from the sound cache
					// later, when its button is clicked.
					DAO.getProjectCacheSoundDir();
					ProgressBar pb = null;
					if (dowloadVoiceNo == 0) {
						pb = (ProgressBar) rootView.findViewById(R.id.voicePB1);
					} else if (dowloadVoiceNo == 1) {
						pb = (ProgressBar) rootView.findViewById(R.id.voicePB2);
					} else if (dowloadVoiceNo == 4) {
						pb = (ProgressBar) rootView.findViewById(R.id.voicePB5);
					}else if (dowloadVoiceNo == 2) {
						pb = (ProgressBar) rootView.findViewById(R.id.voicePB3);
					}else if (dowloadVoiceNo == 3) {
						pb = (ProgressBar) rootView.findViewById(R.id.voicePB4);
					}
					pb.setVisibility(View.GONE);
					dowloadVoiceNo++;
				}
			} else if (dataBundle.getString("imageOrVoice").endsWith("1")) {
				// A failed medium keeps its slot.
				dowloadImageNo++;
			} else {
				dowloadVoiceNo++;
			}
			// Media jobs run one at a time. Each reply drops the finished head job and starts the
			// next, and the last reply marks loading as finished.
			mediaJobList.remove(0);
			if (mediaJobList.size() > 0) {
				mediaJobList.get(0).startJob();
			} else {
				pdState = PD_STATE_LOADING_FINISH;
			}

			// Same result codes as the main handler.
			if (msg.what == 0) {

				QHToast.show(getActivity(),
						dataBundle.getString("ERRORMSG"), 1, 2000);

			} else {
				if (msg.what == 504) {
					QHToast.show(getActivity(),"没有网络连接！", 1, 2000);
				} else if (msg.what == 500) {
					QHToast.show(getActivity(), "网络超时，请稍后重试！", 1, 2000);
				} else if (msg.what == 502) {
					QHToast.show(getActivity(), "请稍后重试！", 1, 2000);
				}
			}

		}
	};
	
	private View.OnClickListener onclick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			getActivity().finish();
		}
	};

	/**
	 * Id of the voice being played, or "" when none; the voice buttons set it and getAniAniSoundId
	 * exposes it.
	 */
	private String aniAniSoundId = "";
	ProblemDetailSoundAniJob problemDetailSoundAniJob = null;
	QHProblemDetailSoundPlayer problemDetailSoundPlayer = null;

	public String getAniAniSoundId() {
		return aniAniSoundId;
	}

	public void setAniAniSoundId(String aniAniSoundId) {
		this.aniAniSoundId = aniAniSoundId;
	}

	public QHProblemDetailSoundPlayer getProblemDetailSoundPlayer() {
		return problemDetailSoundPlayer;
	}

	/**
	 * A new animation job is made on every resume, because onPause drops the previous reference.
	 */
	@Override
	public void onResume() {
		super.onResume();
		problemDetailSoundAniJob = new ProblemDetailSoundAniJob(this);
		problemDetailSoundAniJob.startJob();
	}

	@Override
	public void onPause() {
		super.onPause();
		// The job is closed and dropped only when getJobState returns 1; otherwise the reference
		// is kept.
		if (problemDetailSoundAniJob != null
				&& problemDetailSoundAniJob.getJobState() == 1) {
			problemDetailSoundAniJob.closeJob();
			problemDetailSoundAniJob = null;
		}
		
		// Stops playback whenever the fragment leaves the foreground; aniAniSoundId is not cleared
		// here.
		getProblemDetailSoundPlayer().stop();
	}
	
	@Override
	public void onDestroy() {
		// Same guarded close as onPause, for a job still in state 1 when the fragment is
		// destroyed.
		super.onDestroy();
		if (problemDetailSoundAniJob != null
				&& problemDetailSoundAniJob.getJobState() == 1) {
			problemDetailSoundAniJob.closeJob();
			problemDetailSoundAniJob = null;
		}
	}
}
