/*
 * Runs a chat-style screen where the user writes a symptom title, adds text messages, up to five
 * pictures from the gallery or camera and up to five voice recordings, then submits them all as
 * one question. Text and voice entries live in the adapter's message list, while pictures and
 * recordings are files in the project's temporary question directories, which a fresh start
 * empties. On a confirmed submit the code gathers the title, text, Base64-encoded files and voice
 * durations into one map and passes it to a background job. The job's result returns through a
 * Handler that shows a toast and, on success, closes the activity.
 */
package com.draritra.android.zbm.yzhh.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draritra.android.zbm.yzhh.R;
import com.draritra.android.zbm.yzhh.adapter.QucikAskAdapter;
import com.draritra.android.zbm.yzhh.base.QHFragment;
import com.draritra.android.zbm.yzhh.base.QHPopWindow;
import com.draritra.android.zbm.yzhh.base.QHToast;
import com.draritra.android.zbm.yzhh.db.DAO;
import com.draritra.android.zbm.yzhh.job.QuickAskJob;
import com.draritra.android.zbm.yzhh.job.QuickAskSoundAniJob;
import com.draritra.android.zbm.yzhh.other.FileInfo;
import com.draritra.android.zbm.yzhh.refresh.ChatMessage;
import com.draritra.android.zbm.yzhh.refresh.GestureBack;
import com.draritra.android.zbm.yzhh.sound.QHQuickAskSoundPlayer;
import com.draritra.android.zbm.yzhh.sound.QHRecorder;
import com.draritra.android.zbm.yzhh.util.FileUtil;
import com.draritra.android.zbm.yzhh.util.StringUtil;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QuickAskFragment extends QHFragment implements SwipeRefreshLayout.OnRefreshListener {

	private Button btn_send;
	private QucikAskAdapter chatAdapter;
	private RecyclerView mRecyclerView;
	private RelativeLayout imgbtn_back;
	private SwipeRefreshLayout mSwipeRefreshLayout;
	private GestureDetector gDetector;
	
	private RelativeLayout img_back_btn;

	/**
	 * Non-null only between a touch-down on the speak button and the matching touch-up; while it
	 * is set, a second recording cannot start.
	 */
	QHRecorder qhRecorder = null;
	/**
	 * Name of the camera shot requested last; the camera writes into the temporary image directory
	 * under this name, and the saved state carries it across recreation.
	 */
	String fileName="";

	public RecyclerView getmRecyclerView() {
		return mRecyclerView;
	}

	public QucikAskAdapter getChatAdapter() {
		return chatAdapter;
	}

	/**
	 * Appends to the adapter's own list and redraws the whole list; with toNewCM set it scrolls to
	 * position size, one past the last index, aiming at the new entry at the bottom.
	 */
	public void addChatMessage(ChatMessage chatMessage, boolean toNewCM) {
		chatAdapter.getChatmessageList().add(chatMessage);
		chatAdapter.notifyDataSetChanged();
		if (toNewCM) {
			mRecyclerView.smoothScrollToPosition(chatAdapter.getChatmessageList().size());
		}
	}
	
	String QTNQUESTIONTYPE;
	String QTSVETID;
	
	/**
	 * The framework recreates fragments through this no-argument constructor, so after a
	 * recreation the type and vet id come only from the saved state read in onCreateView.
	 */
	public QuickAskFragment(){}
	public QuickAskFragment(String QTNQUESTIONTYPE,String QTSVETID) {		
		this.QTNQUESTIONTYPE = QTNQUESTIONTYPE;
		this.QTSVETID = QTSVETID;
		
	}

	/**
	 * Keeps the question type, the vet and the camera shot's file name, so a fragment recreated
	 * while the camera is in front restores them.
	 */
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		savedInstanceState.putString("QTNQUESTIONTYPE", QTNQUESTIONTYPE);
		savedInstanceState.putString("QTSVETID", QTSVETID);
		savedInstanceState.putString("fileName", fileName);
		super.onSaveInstanceState(savedInstanceState);
	}

	public String getFileName() {
		return fileName;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View rootView = inflater.inflate(R.layout.fragment_quick_ask, container, false);
		// Saved values replace the constructor's, which are null after a recreation through the
		// empty constructor.
		if (savedInstanceState != null) {
			QTNQUESTIONTYPE = savedInstanceState.getString("QTNQUESTIONTYPE");
			QTSVETID = savedInstanceState.getString("QTSVETID");
			fileName = savedInstanceState.getString("fileName");
		}
		
		fitHeader(rootView);
		
		btn_send = (Button) rootView.findViewById(R.id.btn_send);
		imgbtn_back = (RelativeLayout) rootView.findViewById(R.id.backBtn);
		
		TextView homeTitle = (TextView)rootView.findViewById(R.id.homeTitle);
		// Type "1" and type "2" each set their own title text; any other type keeps the layout's
		// title.
		if(QTNQUESTIONTYPE.equals("1")){
			homeTitle.setText("快速提问");
		}else if(QTNQUESTIONTYPE.equals("2")){
			homeTitle.setText("在线咨询");
		}
		
		//滑动返回
		gDetector = new GestureDetector(getActivity(), new GestureBack(getActivity(), getContext()));
		rootView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return gDetector.onTouchEvent(event);
			}
		});
		//滑动返回
		
		
		// A recreated fragment keeps the files, as the camera's shot may be waiting there.
		if (savedInstanceState == null) {
			FileUtil.deleteDirInFiles(DAO.getProjectTempQADirImage());
			FileUtil.deleteDirInFiles(DAO.getProjectTempQADirSound());
		}

		chatAdapter = new QucikAskAdapter(this);

		mRecyclerView = (RecyclerView) rootView.findViewById(R.id.chatList);
		mRecyclerView.setHasFixedSize(true);
		mRecyclerView.setAdapter(chatAdapter);
		mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
		mRecyclerView.smoothScrollToPosition(chatAdapter.getChatmessageList().size());

		// Must exist before onPause runs, because onPause calls stop on it without a null check.
		quickAskSoundPlayer = new QHQuickAskSoundPlayer(this);


		final EditText chatTitle = (EditText)rootView.findViewById(R.id.chatTitle);
		final EditText msg = (EditText) rootView.findViewById(R.id.et_message);
		
		View.OnKeyListener ctonKey = new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
					// Strips line breaks so the title stays on one line and writes the cleaned
					// text back; if text remains, focus moves to the message field, and returning
					// false leaves the key to the field's own handling.
					String newText = chatTitle.getText().toString().replaceAll("\n", "").replace("\r", "");
					chatTitle.setText(newText);
					if (newText.length() == 0) {
						QHToast.show(getActivity(), "请填写症状标题", 3, 2000);
					}else{		
						chatTitle.clearFocus();
						msg.setFocusable(true);
						msg.setFocusableInTouchMode(true);
						msg.requestFocus();
					}
				}
				return false;

			}
		};
		chatTitle.setOnKeyListener(ctonKey);
		
		msg.setOnKeyListener(onKey);
		btn_send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only "\n" is removed, so "a\nb" is sent as "ab"; a field that holds nothing but
				// line breaks counts as empty and shows a toast.
				String sendText = msg.getText().toString().replaceAll("\n", "");
				if (sendText.length() == 0) {
					QHToast.show(getActivity(), "不允许为空", 1, 2000);
				} else {
					addChatMessage(new ChatMessage(0, sendText, 1, -1,false), true);
					msg.setText("");
				}
			}
		});

		TextView submitBtn = (TextView) rootView.findViewById(R.id.submitBtn);
		submitBtn.setText("提交");
		submitBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// a submission that is still running is not started again
				if(quickAskJob!=null&&quickAskJob.getJobState()==1){
					
				}else{
					// Any earlier job that is no longer running is closed and dropped before a new
					// one can be built.
					resetQuickAskJob();
					
					// Built fresh on each click, so a cancelled confirmation leaves nothing behind
					// for the next attempt.
					final Map<String, Object> askData = new HashMap<>();
					
					EditText chatTitleET = (EditText)rootView.findViewById(R.id.chatTitle);
					
					final String QTSQUESTIONTITILE = StringUtil.notNull(chatTitleET.getText().toString());
					if(QTSQUESTIONTITILE.length()==0){
						QHToast.show(getActivity(), "请填写标题", 3, 2000);
					}else{					
					
						QHPopWindow.initPopuptWindow("确认提交咨询?", getActivity(),new QHPopWindow.EnterOnclickListener() {
							
							@Override
							public void enteronclick() {
								
								// Joins the content of every type-1 message, each followed by a
								// newline; messages "cough" and "fever" give "cough\nfever\n".
								String QTSQUESTIONCONTENT = "";
								for(int cmi=0;cmi<chatAdapter.getChatmessageList().size();cmi++){
									ChatMessage cm = (ChatMessage) chatAdapter.getChatmessageList().get(cmi);
									if(cm.getType()==1){
										QTSQUESTIONCONTENT+=cm.getContent()+"\n";
									}
								}
								
								askData.put("QTSQUESTIONTITILE", QTSQUESTIONTITILE);
								askData.put("QTSQUESTIONCONTENT", QTSQUESTIONCONTENT);
								
								
								// Files come oldest first and keys count from 1; three pictures
								// give QTSIMG1 to QTSIMG3, each with an _ID entry holding the file
								// name.
								List<FileInfo> fileList = FileUtil.listFile(DAO.getProjectTempQADirImage(), FileUtil.LIST_FILE_MODE_TIME_ASC);
								for(int fli=0;fli<fileList.size();fli++){
									final FileInfo fileInfo = fileList.get(fli);
									askData.put("QTSIMG"+(fli+1), FileUtil.fileToBase64(fileInfo.path));
									askData.put("QTSIMG"+(fli+1)+"_ID", fileInfo.fileName);
								}
								
								
								List<FileInfo> soundfileList = FileUtil.listFile(DAO.getProjectTempQADirSound(), FileUtil.LIST_FILE_MODE_TIME_ASC);
								for(int fli=0;fli<soundfileList.size();fli++){
									final FileInfo fileInfo = soundfileList.get(fli);
									askData.put("QTSVOICE"+(fli+1), FileUtil.fileToBase64(fileInfo.path));
									askData.put("QTSVOICE"+(fli+1)+"_ID", fileInfo.fileName);
									
									// Stays -1 unless a type-3 message has a chat id equal to the
									// recording's file name; if several match, the last one's
									// speak time wins.
									int QTSVOICE_DT = -1;
									
									for(int cmai=0;cmai<chatAdapter.getChatmessageList().size();cmai++){
										ChatMessage chatMessage = (ChatMessage) chatAdapter.getChatmessageList().get(cmai);
										if(chatMessage.getChatId().equals(fileInfo.fileName)){
											if(chatMessage.getType()==3){
												QTSVOICE_DT = chatMessage.getSpeakTime();
											}										
										}
									}			
									
									askData.put("QTSVOICE"+(fli+1)+"_DT", QTSVOICE_DT);
								}
								
								
								askData.put("QTNQUESTIONTYPE", QTNQUESTIONTYPE);
								askData.put("QTSVETID", QTSVETID);
								
								// The job reports back through mHandler2, which closes it whatever
								// the outcome.
								quickAskJob = new QuickAskJob(getActivity(),askData, mHandler2);
								quickAskJob.startJob();

							}
						});
						
					}
					
				}
				
				
				
			}
		});
		
		mSwipeRefreshLayout = (SwipeRefreshLayout)rootView.findViewById(R.id.swipe_refresh_widget);
		img_back_btn = (RelativeLayout) rootView.findViewById(R.id.backBtn);
		
		final ImageView imageBtn = (ImageView) rootView.findViewById(R.id.imageBtn);
		final ImageView voiceBtn = (ImageView) rootView.findViewById(R.id.voiceBtn);
				

		
		mRecyclerView.setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				// Touching the list hides the speak area and the keyboard, then forwards the event
				// to the gesture detector so the swipe-back gesture also works over the list.
				RelativeLayout speakArea = (RelativeLayout)rootView.findViewById(R.id.speakArea);
				if(speakArea.getVisibility()==View.VISIBLE){
					speakArea.setVisibility(View.GONE);
				}
				
				InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);    
				if (imm.isActive()) {
					imm.hideSoftInputFromWindow(v.getApplicationWindowToken() , 0);    
				}
				
				return gDetector.onTouchEvent(event);
				
			}
		});
		
		
		mSwipeRefreshLayout.setOnRefreshListener(this);
		initrecycler();

		img_back_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new QHPopWindow();
				QHPopWindow.initPopuptWindow("确认退出吗？", getActivity(),new QHPopWindow.EnterOnclickListener() {
					
					@Override
					public void enteronclick() {
						getActivity().finish();
					}
				});
				
			}
		});
		
		imageBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// The limit counts the files present in the temporary image directory when the
				// button is tapped.
				List<FileInfo> fileList = FileUtil.listFile(DAO.getProjectTempQADirImage(), FileUtil.LIST_FILE_MODE_TIME_ASC);
				if(fileList.size()>=5){
					QHToast.show(getActivity(), "最多5张图片", 3, 3500);
				}else{


					String[] mItems = { "从相册选择", "拍照"};

					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
					builder.setTitle("图片来源");
					builder.setItems(mItems, new DialogInterface.OnClickListener() {  
						public void onClick(DialogInterface dialog, int which) { 
							
							
							if (which == 0) {  
								Intent intent = new Intent(Intent.ACTION_PICK, null);  
								intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_UNSPECIFIED);  
								// Started on the host activity, so the result for request code 1
								// (gallery) or 2 (camera) goes to the activity rather than to this
								// fragment.
								getActivity().startActivityForResult(intent, 1) ;
							} else {
								Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
								
							   // A new name is made for each camera request and stored in the
							   // field before the camera starts, so onSaveInstanceState can keep
							   // it if the fragment is recreated meanwhile.
							   fileName = StringUtil.getGUID32();
							   intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(DAO.getProjectTempQADirImage(), fileName)));
								intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 30);
								getActivity().startActivityForResult(intent, 2);
								
							}
						}



					});

					builder.create().show();
				
				
				
				
				}
			
				
			}
		});


		voiceBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				RelativeLayout speakArea = (RelativeLayout)rootView.findViewById(R.id.speakArea);
				
				// The keyboard is hidden before the speak area is toggled, so the two are not
				// shown together.
				InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);    
				if (imm.isActive()) {
					imm.hideSoftInputFromWindow(v.getApplicationWindowToken() , 0);    
				}
				
				if(speakArea.getVisibility()==View.GONE){
					speakArea.setVisibility(View.VISIBLE);		
				}else{
					speakArea.setVisibility(View.GONE);
				}
				
			}
		});
		
		final LinearLayout hbsHeader = (LinearLayout)rootView.findViewById(R.id.hbsHeader);

		hbsHeader.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the header jumps straight to the first message.
				mRecyclerView.scrollToPosition(0);		
			}
		});
		
		
		
		final ImageView speakBtn = (ImageView)rootView.findViewById(R.id.speakBtn);
		speakBtn.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				// A touch-up stops the recording, closes its popup and appends the returned
				// message when there is one; the recorder is cleared either way so the next
				// touch-down can start again.
				if(event.getAction()==MotionEvent.ACTION_UP){
					
					if(qhRecorder!=null){
						ChatMessage chatMessage = qhRecorder.stopRecord();
						qhRecorder.closePop();
						if(chatMessage!=null){
							addChatMessage(chatMessage,true);
						}
					}
					
					qhRecorder = null;
					
				}else if (event.getAction()==MotionEvent.ACTION_DOWN){
					
					// A press that arrives while a recording is running is ignored.
					if(qhRecorder==null){
						
						List<FileInfo> soundfileList = FileUtil.listFile(DAO.getProjectTempQADirSound(), FileUtil.LIST_FILE_MODE_TIME_ASC);
						// Recordings are counted as files in the temporary sound directory, with
						// five as the maximum.
						if(soundfileList.size()>=5){
							QHToast.show(getActivity(), "最多5条语音", 3, 3500);
						}else{							
							
							try {
								
								// Each recording gets a new 32-character GUID as its id.
								qhRecorder = new QHRecorder(getActivity(), 1,StringUtil.getGUID32());
								qhRecorder.startRecord();
								qhRecorder.showPop(LayoutInflater.from(getContext()), rootView,0,0,0);
								
							} catch (Exception e) {
								e.printStackTrace();
								qhRecorder.stopRecord();
								qhRecorder.closePop();
							}
							
						}
						
						
					}
					
				}
				
				// Consuming every event, including the touch-down, keeps the matching touch-up
				// coming to this listener.
				return true;
			}
		});
		
		


		return rootView;
	}

	
	public void sendImage(File imagePath) {
	}

	public void sendAudio(File audioPath) {
	}
	
	
	/**
	 * Closes the current job if there is one and drops the reference, so a later submit builds a
	 * new one.
	 */
	public void resetQuickAskJob(){
		if(quickAskJob!=null){
			quickAskJob.closeJob();
			quickAskJob = null;
		}
	}

	/**
	 * Receives the submission job's result on the main thread and maps its code to a reaction.
	 */
	private Handler mHandler2 = new Handler(){
		public void handleMessage(Message message) {

			// The job is released before anything else, so a new submit is possible whatever the
			// outcome.
			resetQuickAskJob();
			// The fragment may be detached by the time the result arrives; without an activity
			// there is nowhere to show a toast.
			if(getActivity()==null){
				return;
			}
			Bundle dataBundle = message.getData();
			// Code 1 is success and finishes the activity, 0 shows the server's ERRORMSG, and 504,
			// 500 and 502 show fixed network messages; other codes show nothing.
			if(message.what==1){
				
				String QTSFARMQUESTIONID = StringUtil.notNull(dataBundle.getString("QTSFARMQUESTIONID"));
				
				QHToast.show(getActivity(), "您的问题已提交，请等待医生回复", 2, 2000);	
				getActivity().finish();
				
				
			}else if (message.what==0){

				String ERRORMSG = dataBundle.getString("ERRORMSG");
				QHToast.show(getActivity(), ERRORMSG, 1, 2000);
				
			}else if (message.what==504){
				QHToast.show(getActivity(), "没有网络连接！", 1, 2000);		
			}else if (message.what==500){				
				QHToast.show(getActivity(), "网络超时，请稍后重试！", 1, 2000);					
			}else if (message.what==502){
				QHToast.show(getActivity(), "请稍后重试！", 1, 2000);					
			}

		}
	};	
	
	private void initrecycler() {
		
	}

	/**
	 * Pulling to refresh loads nothing; the spinner is stopped at once.
	 */
	@Override
	public void onRefresh() {

		mSwipeRefreshLayout.setRefreshing(false);

	}

	private String aniAniSoundId = "";
	
	@Override
	public void onResume() {
		super.onResume();
		// A new animation job starts on every resume, because onPause drops the old one.
		quickAskSoundAniJob = new QuickAskSoundAniJob(this);
		quickAskSoundAniJob.startJob();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Only a job in state 1 is closed and dropped; a job in any other state is left as it is.
		if(quickAskSoundAniJob!=null&&quickAskSoundAniJob.getJobState()==1){
			quickAskSoundAniJob.closeJob();
			quickAskSoundAniJob = null;
		}
		quickAskSoundPlayer.stop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if(quickAskSoundAniJob!=null&&quickAskSoundAniJob.getJobState()==1){
			quickAskSoundAniJob.closeJob();
			quickAskSoundAniJob = null;
		}	
	}
	
	QuickAskJob quickAskJob = null;
	QuickAskSoundAniJob quickAskSoundAniJob = null;
	
	private static final String IMAGE_UNSPECIFIED = "image/*";
	QHQuickAskSoundPlayer quickAskSoundPlayer = null;
	
	public String getAniAniSoundId() {
		return aniAniSoundId;
	}
	
	public void setAniAniSoundId(String aniAniSoundId) {
		this.aniAniSoundId = aniAniSoundId;
	}
	
	
	public QHQuickAskSoundPlayer getQuickAskSoundPlayer() {
		return quickAskSoundPlayer;
	}
	
	
	
	/**
	 * Handles Enter in the message field the same way as the send button, and also hides the
	 * keyboard after a message is added.
	 */
	View.OnKeyListener onKey = new View.OnKeyListener() {
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			EditText msg = (EditText) v;
			if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
				// Only "\n" is removed before the empty check, so a field that holds nothing but
				// line breaks counts as empty.
				String newText = msg.getText().toString().replaceAll("\n", "");
				if (newText.length() == 0) {
					QHToast.show(getActivity(), "不允许为空", 1, 2000);
				} else {
					addChatMessage(new ChatMessage(0, newText, 1, -1,false), true);
					msg.setText("");
					InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);    
					if (imm.isActive()) {
					    imm.hideSoftInputFromWindow(v.getApplicationWindowToken() , 0);    
					}
				}
			}else if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {

				// Returning false leaves the key to the field's own handling; clearing on key-up
				// empties whatever the field holds afterwards.
				msg.setText("");
				
			}
			return false;
		}
	};	
}
