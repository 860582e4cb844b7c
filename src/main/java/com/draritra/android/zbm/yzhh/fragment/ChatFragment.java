/*
 * Runs a chat screen about one farm question, with a message list, text, image and voice input,
 * and solved/unsolved controls. The question id and recipient come from the activity's intent on
 * first creation and from the saved state after that. They are then passed to the receive job
 * (ChatReciveJob) and the unread job (ChatUnreadReciveJob). Each outgoing message is shown in the
 * adapter at once and queued as a ChatSendJob on the QHApp object. Send results return as local
 * broadcasts with action SEND_CHAT_BC, which hide the message's progress bar or show a toast.
 * Media downloads run one at a time from a list whose head is the active job.
 */
package com.draritra.android.zbm.yzhh.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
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
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draritra.android.zbm.yzhh.R;
import com.draritra.android.zbm.yzhh.activity.ProblemDetailsActivity;
import com.draritra.android.zbm.yzhh.adapter.ChatAdapter;
import com.draritra.android.zbm.yzhh.base.QHApp;
import com.draritra.android.zbm.yzhh.base.QHFragment;
import com.draritra.android.zbm.yzhh.base.QHPopWindow;
import com.draritra.android.zbm.yzhh.base.QHToast;
import com.draritra.android.zbm.yzhh.db.DAO;
import com.draritra.android.zbm.yzhh.job.ChatReciveJob;
import com.draritra.android.zbm.yzhh.job.ChatSendJob;
import com.draritra.android.zbm.yzhh.job.ChatSoundAniJob;
import com.draritra.android.zbm.yzhh.job.ChatUnreadReciveJob;
import com.draritra.android.zbm.yzhh.job.MeidaDownloadJob;
import com.draritra.android.zbm.yzhh.refresh.ChatMessage;
import com.draritra.android.zbm.yzhh.refresh.GestureSimple;
import com.draritra.android.zbm.yzhh.sound.QHChatSoundPlayer;
import com.draritra.android.zbm.yzhh.sound.QHRecorder;
import com.draritra.android.zbm.yzhh.util.FileUtil;
import com.draritra.android.zbm.yzhh.util.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements OnRefreshListener so a pull on the swipe layout calls onRefresh, which asks for a new
 * receive job.
 */
public class ChatFragment extends QHFragment implements SwipeRefreshLayout.OnRefreshListener {
    private static final String IMAGE_UNSPECIFIED = "image/*";
    private RecyclerView mRecyclerView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private ChatAdapter chatAdapter;
    /**
     * Action of the local broadcast that carries chatId, QTSCHATTO and sendResult; the receiver
     * registered in onCreateView acts only on this action and only when QTSCHATTO matches this
     * fragment's.
     */
    public static final String SEND_CHAT_BC="QH_SENDCHAT";
    private EditText msg;
    private RelativeLayout img_back_btn;
    private RelativeLayout imgbtn_back;
    private Button btn_send;
    private GestureDetector gDetector;
    public String getHEADID() {
        return HEADID;
    }

    public void setHEADID(String hEADID) {
        HEADID = hEADID;
    }

    /**
     * 是否处于申报模式,0还没有开始,1呼叫申请阶段，2,申报了
     */
    int reportState=0;

    /**
     * Values stored in reportState; 3 marks an aborted report, a value the Javadoc above does not
     * list.
     */
    public static final int REPORT_STATE_NOTHING=0;
    public static final int REPORT_STATE_REQUEST=1;
    public static final int REPORT_STATE_REPORTED=2;
    public static final int REPORT_STATE_ABORT=3;

	/**
	 * Non-null only while the speak button is held: ACTION_DOWN creates it and ACTION_UP clears
	 * it, so a second ACTION_DOWN during a recording does not start another one.
	 */
	QHRecorder qhRecorder=null;
    /**
     * Starts empty but is always overwritten in onCreateView, from the intent or from the saved
     * state, before any job that takes it is created.
     */
    String QTSFARMQUESTIONID="";
    String QTSCHATTO;
    private Bitmap vethead=null;
    public String HEADID;


    /**
     * -1 acts as "no status seen yet", so the first status other than -1 passed to
     * QTNQUESTIONSTATUSChangeDismiss counts as a change.
     */
    int lastQTNQUESTIONSTATUS=-1;
    Dialog consultDialog=null;

    public int getReportState() {
        return reportState;
    }

    public void setReportState(int reportState) {
        this.reportState = reportState;
    }

    public String getQTSFARMQUESTIONID() {
        return QTSFARMQUESTIONID;
    }

    public String getQTSCHATTO() {
        return QTSCHATTO;
    }

    public Bitmap getVethead() {
        return vethead;
    }

    public void setVethead(Bitmap vethead) {
        this.vethead = vethead;
    }

    /**
     * Returns true when a new receive job may be started. That holds if none exists, or if the
     * current one reports job state 2, in which case it is closed and dropped first. Any other
     * state leaves the running job in place and returns false, so requestRecive starts nothing.
     */
    public boolean resetChatReviceJob()
    {
        boolean result=false;
        if(chatReciveJob==null)
        {
            result=true;
        }
        else if(chatReciveJob!=null&&chatReciveJob.getJobState()==2)
        {
            chatReciveJob.closeJob();
            chatReciveJob=null;
            result=true;
        }

        return result;
    }

    public int getLastQTNQUESTIONSTATUS() {
        return lastQTNQUESTIONSTATUS;
    }

    /**
     * Records a new question status and dismisses any open consult dialog, returning whether the
     * status changed. Example: last is -1, a call with 1 returns true, dismisses the dialog and
     * stores 1; a second call with 1 returns false and leaves the dialog alone.
     */
    public boolean QTNQUESTIONSTATUSChangeDismiss(int QTNQUESTIONSTATUS)
    {
        boolean result=false;
        if(QTNQUESTIONSTATUS!=lastQTNQUESTIONSTATUS)
        {
            lastQTNQUESTIONSTATUS=QTNQUESTIONSTATUS;
            result=true;
            if(consultDialog!=null)
            {
                consultDialog.dismiss();
            }
            // Cleared even when already null, so a later change never tries to dismiss a dialog
            // that is already gone.
            consultDialog=null;
        }
        return result;
    }

    public Dialog getConsultDialog() {
        return consultDialog;
    }

    public void setConsultDialog(Dialog consultDialog) {
        this.consultDialog = consultDialog;
    }

    /**
     * Called from onCreateView and onRefresh. The getActivity() check keeps a detached fragment
     * from starting a job, and the job gets this fragment plus the question id and recipient.
     */
    public void requestRecive()
    {

        if(resetChatReviceJob()&&getActivity()!=null){
            chatReciveJob=new ChatReciveJob(this,QTSFARMQUESTIONID,QTSCHATTO);
            chatReciveJob.startJob();
        }

    }

    /**
     * Set from outside through setQuestionMap; the back button reads QTNQUESTIONSTATUS from it and
     * treats a null map like an unfinished question.
     */
    Map questionMap=null;

    boolean firstLoad=true;


    /**
     * Set to a new StringUtil.getGUID32() value just before the camera is launched. The camera
     * writes to DAO.getProjectCacheImageDir() under this name, so getFileName returns the name of
     * the last requested capture.
     */
    String fileName = "";

    private String lastReceiveTime = "";
    /**
     * Download queue where only index 0 runs; addMediaDownloadJob and popMediaDownloadJob keep at
     * most one job started at a time.
     */
    List<MeidaDownloadJob> meidaDownloadJobList=new ArrayList<>();
    ChatReciveJob chatReciveJob=null;

    ChatUnreadReciveJob chatUnreadReciveJob=null;

    View rootView=null;
    boolean createdReportMode=false;
    private BroadcastReceiver mReceiver=null;

    /**
     * The system re-creates fragments through this no-argument constructor, so after re-creation
     * vethead stays null until setVethead is called.
     */
    public ChatFragment(){}
    public ChatFragment( Bitmap vethead){
        this.vethead=vethead;
    }

    /**
     * Shows the message at once, then builds the request map by message type. Type 1 carries text,
     * 2 an encoded image, 3 encoded audio plus its duration, and 4 only empty fields. Other codes,
     * such as 10 and 12 from the solved/unsolved buttons, carry only the common keys. The finished
     * ChatSendJob is added to QHApp's send list and is not started here. Example: type 3 with
     * speakTime 5 puts "5" under both QTNMEDIADT and QTNSOUNDTIME.
     */
    public void sendChatMessage(ChatMessage chatMessage,boolean toNewCM){
        chatAdapter.getChatmessageList().add(chatMessage);
        chatAdapter.notifyDataSetChanged();
        if(toNewCM){
            // The target is the list size after the append, which is the end of the list where the
            // new message now sits.
            mRecyclerView.smoothScrollToPosition(chatAdapter.getChatmessageList().size());
        }

        Map dataMap=new HashMap();

        // The same id is later looked up by the send-result receiver through findChatMessage, and
        // it doubles as QTSMEDIAID for types 2 and 3.
        dataMap.put("QTSCHATID",chatMessage.getChatId());

        dataMap.put("ROLE","FARM");
        dataMap.put("QTSFARMQUESTIONID",QTSFARMQUESTIONID);
        dataMap.put("QTSCHATTO",QTSCHATTO);
        dataMap.put("QTNCHATTYPE",chatMessage.getType()+"");
        if(chatMessage.getType()==1){
            dataMap.put("QTSCHATCONTENT",chatMessage.getContent());

            dataMap.put("QTSMEDIAID","");
            dataMap.put("QTSMEDIAID_RES","");
            dataMap.put("QTNMEDIADT","");
        }
        else if(chatMessage.getType()==2){
            dataMap.put("QTSMEDIAID",chatMessage.getChatId());
            // For media types the message content goes through FileUtil.fileToBase64, and the
            // result becomes QTSMEDIAID_RES; this runs on the calling thread.
            dataMap.put("QTSMEDIAID_RES", FileUtil.fileToBase64(chatMessage.getContent()));
            dataMap.put("QTNMEDIADT","");
        }
        else if(chatMessage.getType()==3){
            dataMap.put("QTSMEDIAID",chatMessage.getChatId());
            dataMap.put("QTSMEDIAID_RES", FileUtil.fileToBase64(chatMessage.getContent()));
            dataMap.put("QTNMEDIADT",chatMessage.getSpeakTime()+"");
            dataMap.put("QTNSOUNDTIME",chatMessage.getSpeakTime()+"");
        }
        else if(chatMessage.getType()==4){
            dataMap.put("QTSCHATCONTENT","");

            dataMap.put("QTSMEDIAID","");
            dataMap.put("QTSMEDIAID_RES","");
            dataMap.put("QTNMEDIADT","");
        }
        StringUtil.parseInt(DAO.readSP(getContext(),"TOPIC_ILL_NEWS_GROUP"),1);

        ChatSendJob chatSendJob=new ChatSendJob(this,null,dataMap,chatMessage);

        ((QHApp)getActivity().getApplication()).getSendChatMessageList().add(chatSendJob);



    }

    public List<MeidaDownloadJob> getMeidaDownloadJobList() {
        return meidaDownloadJobList;
    }

    /**
     * Starts the job only when it is the sole entry. Example: on an empty list, adding A starts A;
     * adding B while A runs only queues B until popMediaDownloadJob advances.
     */
    public void addMediaDownloadJob(MeidaDownloadJob meidaDownloadJob){
        meidaDownloadJobList.add(meidaDownloadJob);
        if(meidaDownloadJobList.size()==1){
            meidaDownloadJob.startJob();
        }
    }
    /**
     * Removes the head, the job that just ended, and can put a replacement job at the front so it
     * runs before the rest. It then starts the new head. Example: with [A,B], pop(null) leaves [B]
     * and starts B, while pop(A2) leaves [A2,B] and starts A2. An empty list is left untouched.
     */
    public void popMediaDownloadJob(MeidaDownloadJob reMeidaDownloadJob){

        if(meidaDownloadJobList.size()!=0){
            meidaDownloadJobList.remove(0);
            if(reMeidaDownloadJob!=null){
                meidaDownloadJobList.add(0,reMeidaDownloadJob);
            }
            if(meidaDownloadJobList.size()>0){
                meidaDownloadJobList.get(0).startJob();
            }
        }
    }
    public RecyclerView getmRecyclerView() {
        return mRecyclerView;
    }

    public SwipeRefreshLayout getmSwipeRefreshLayout() {
        return mSwipeRefreshLayout;
    }

    public ChatAdapter getChatAdapter() {
        return chatAdapter;
    }

    public View getRootView(){
        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Both ids are saved so onCreateView can restore them after re-creation instead of reading
        // the intent again.
        savedInstanceState.putString("QTSFARMQUESTIONID",QTSFARMQUESTIONID);
        savedInstanceState.putString("QTSCHATTO",QTSCHATTO);
        super.onSaveInstanceState(savedInstanceState);
    }

    public boolean isCreatedReportMode() {
        return createdReportMode;
    }

    public void setCreatedReportMode(boolean createdReportMode) {
        this.createdReportMode = createdReportMode;
    }

    /**
     * Order matters here: the two ids are set before requestRecive and ChatUnreadReciveJob are
     * created, because both jobs receive them as constructor arguments.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(
                R.layout.fragment_chat, container, false);
        fitHeader(rootView);
        btn_send=(Button) rootView.findViewById(R.id.btn_send);
        imgbtn_back=(RelativeLayout)rootView.findViewById(R.id.backBtn);
        imgbtn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks for confirmation before leaving while there is no question map or
                // QTNQUESTIONSTATUS parses below 2. Example: status "1" shows the popup, while "2"
                // closes the activity directly.
                if(getQuestionMap()==null||StringUtil.parseInt(getQuestionMap().get("QTNQUESTIONSTATUS"),0)<2) {
                    QHPopWindow popWin=new QHPopWindow();
                    popWin.initPopuptWindow("确认退出吗？", getActivity(), new QHPopWindow.EnterOnclickListener() {
                        @Override
                        public void enteronclick() {
                            getActivity().finish();
                        }
                    });
                }
                else{
                    getActivity().finish();
                }
            }
        });

        //固定是咨询
        TextView homeTitle=(TextView)rootView.findViewById(R.id.homeTitle);
        homeTitle.setText("咨询");

        if(savedInstanceState==null){
            QTSFARMQUESTIONID=getActivity().getIntent().getStringExtra("QTSFARMQUESTIONID");
            QTSCHATTO=getActivity().getIntent().getStringExtra("QTSCHATTO");
        }
        else{
            // Concatenating with "" turns a missing value into the text "null" rather than a null
            // reference.
            QTSFARMQUESTIONID=savedInstanceState.get("QTSFARMQUESTIONID")+"";
            QTSCHATTO=savedInstanceState.get("QTSCHATTO")+"";
        }

        LinearLayout chatTitlePanel=(LinearLayout) rootView.findViewById(R.id.chatTitlePanel);

        // Tapping the title panel opens ProblemDetailsActivity with the current question id under
        // the key "questionID".
        chatTitlePanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent();
                intent.setClass(getContext(),ProblemDetailsActivity.class);
                intent.putExtra("questionID",QTSFARMQUESTIONID);
                getActivity().startActivity(intent);
            }
        });




        // The sound player and the adapter both hold this fragment and are created before the list
        // is given its adapter.
        qhSoundPlayer=new QHChatSoundPlayer(this);


        chatAdapter=new ChatAdapter(this);

        mRecyclerView=(RecyclerView) rootView.findViewById(R.id.chatList);
        mRecyclerView.setHasFixedSize(true);

        mRecyclerView.setAdapter(chatAdapter);
        // Vertical and not reversed, so the oldest messages are at the top and new ones append at
        // the bottom, which is why sending scrolls to the end.
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(),LinearLayoutManager.VERTICAL,false));
        mRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            //用来标记是否正在向最后一个滑动
            boolean isSlidingToLast = false;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                LinearLayoutManager manager = (LinearLayoutManager) recyclerView
                        .getLayoutManager();

                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // 获取最后一个完全显示的itemposition
                    int lastVisibleItem = manager.findLastCompletelyVisibleItemPosition();
                    int totalItemCount = manager.getItemCount();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                TextView view=(TextView) rootView.findViewById(R.id.chatTimeTV);
                LinearLayoutManager manager = (LinearLayoutManager) recyclerView
                        .getLayoutManager();
                // findLastCompletelyVisibleItemPosition returns NO_POSITION when no item is fully
                // visible, so the list lookup below is guarded.
                int lastVisibleItem = manager.findLastCompletelyVisibleItemPosition();
                // 没有完全显示的item时为NO_POSITION
                if (lastVisibleItem != RecyclerView.NO_POSITION) {
                    ChatMessage message =(ChatMessage) chatAdapter.getChatmessageList().get(lastVisibleItem);
                }
                if(dx > 0) {
                    //大于0表示，正在向右滚动
                    isSlidingToLast = true;
                } else {
                    //小于等于0 表示停止或向左滚动
                    isSlidingToLast = false;
                }


            }
        });
        msg=(EditText)rootView.findViewById(R.id.et_message);
        // Enter on key-down sends the text. The listener returns false on every path, so it never
        // consumes the key event.
        msg.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // If the event is a key-down event on the "enter" button
                if ((keyCode == KeyEvent.KEYCODE_ENTER) && (event.getAction() ==
                        KeyEvent.ACTION_DOWN)) {
                    EditText msg=(EditText) v;
                    // Line breaks are stripped before the empty check, so input made only of line
                    // breaks, such as "\n\n", becomes "" and shows the empty-input toast.
                    String newText=msg.getText().toString().replaceAll("\n","");
                    if(newText.length()==0){
                        QHToast.show(getActivity(), "不允许为空", 3, 2000);
                    }
                    else{
                        sendChatMessage(new ChatMessage(
                                0,
                                newText,
                                1,-1,true
                                ),true);
                        // After sending, the field is cleared, shrunk back to one line, and the
                        // soft keyboard is hidden.
                        msg.setText("");

                        msg.setLines(1);

                        InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(v.getContext().INPUT_METHOD_SERVICE);
                        if (imm.isActive()) {
                            imm.hideSoftInputFromWindow( v.getApplicationWindowToken(), 0 );
                        }
                    }
                    return false;
               }
                return false;
            }
        });


        // Same send path as the Enter key, with the same line-break stripping and empty check, but
        // the keyboard is left open.
        btn_send.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {

                String newText= msg.getText().toString().replaceAll("\n","");
                if(newText.length()==0){
                    QHToast.show(getActivity(), "不允许为空", 3, 2000);
                }
                else{
                    sendChatMessage(new ChatMessage(0,
                            newText,
                            1,-1,true
                    ),true);
                    msg.setText("");
                    msg.setLines(1);
                }
            }
        });
        mSwipeRefreshLayout=(SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_widget);

        ImageView imageBtn=(ImageView) rootView.findViewById(R.id.imageBtn);
        ImageView voiceBtn=(ImageView) rootView.findViewById(R.id.voiceBtn);

        // Touching the list collapses the voice panel and hides the keyboard before passing the
        // event to gDetector. gDetector is assigned further down in onCreateView, but touches can
        // only arrive once the view is shown.
        mRecyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                RelativeLayout speakArea=(RelativeLayout) rootView.findViewById(R.id.speakArea);
                if(speakArea.getVisibility()==View.VISIBLE){
                    speakArea.setVisibility(View.GONE);
                }

                InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(v.getContext().INPUT_METHOD_SERVICE);
                if (imm.isActive()) {
                    imm.hideSoftInputFromWindow( v.getApplicationWindowToken(), 0 );
                }

                return gDetector.onTouchEvent(event);
            }
        });
        mSwipeRefreshLayout.setOnRefreshListener(this);

        // Offers two image sources. Item 0 opens the gallery with request code 1, and item 1
        // launches the camera with request code 2. Because getActivity().startActivityForResult is
        // used, the results are delivered to the activity rather than to this fragment.
        imageBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                String[] mItems= new String[] { "从相册选择", "拍照" };
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle("图片来源");


                builder.setItems(mItems, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        if(which==0){
                            Intent intent = new Intent(Intent.ACTION_PICK,null);
                            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_UNSPECIFIED);
                            getActivity().startActivityForResult(intent, 1);
                        }
                        else
                        {
                            Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
                            // fileName is set before the intent is sent, so getFileName already
                            // names the capture file when the result comes back.
                            fileName = StringUtil.getGUID32() ;
                            intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT,
                                    Uri.fromFile(new File(DAO.getProjectCacheImageDir(), fileName)));
                            intent.putExtra("android.intent.extra.videoQuality", 30);
                            getActivity().startActivityForResult(intent, 2);
                        }
                    }

                });

                AlertDialog dialog = builder.create();
                dialog.show();


            }
        });


        // Toggles the voice panel between GONE and VISIBLE, hiding the keyboard first so the two
        // do not overlap.
        voiceBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                RelativeLayout speakArea=(RelativeLayout) rootView.findViewById(R.id.speakArea);

                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(getContext().INPUT_METHOD_SERVICE);
                if (imm.isActive()) {
                    imm.hideSoftInputFromWindow( arg0.getApplicationWindowToken(), 0 );
                }
                if(speakArea.getVisibility()==View.GONE){
                    speakArea.setVisibility(View.VISIBLE);
                }
                else{
                    speakArea.setVisibility(View.GONE);
                }
            }
        });

        LinearLayout hbsHeader=(LinearLayout) rootView.findViewById(R.id.hbsHeader);
        //点击顶部，跳到顶部。
        hbsHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                mRecyclerView.scrollToPosition(0);
            }
        });

        ImageView speakBtn=(ImageView) rootView.findViewById(R.id.speakBtn);

        // Press-and-hold recording: ACTION_DOWN starts a recorder and its popup, and ACTION_UP
        // stops it, closes the popup and sends the returned message if one was produced. Returning
        // true keeps the later events of the gesture coming to this listener.
        speakBtn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if(event.getAction()==MotionEvent.ACTION_UP){
                    //结束录音
                    if(qhRecorder!=null){
                        ChatMessage chatMessage=qhRecorder.stopRecord();
                        qhRecorder.closePop();

                        if(chatMessage!=null){
                            sendChatMessage(chatMessage,true);

                        }
                    }
                    // Cleared on every ACTION_UP so the next press builds a fresh recorder.
                    qhRecorder=null;
                }
                else if(event.getAction()==MotionEvent.ACTION_DOWN){
                    if(qhRecorder==null){
                        try {
                            //按下时开始录音
                            qhRecorder=new QHRecorder(getActivity(),2,StringUtil.getGUID32());
                            qhRecorder.startRecord();
                            qhRecorder.showPop(LayoutInflater.from(getContext()), rootView,0,0, 0);
                        } catch (Exception e) {
                            e.printStackTrace();
                            qhRecorder.stopRecord();
                            qhRecorder.closePop();
                        }

                    }
                }

                return true;
            }
        });

        TextView unsloveNowTV=(TextView) rootView.findViewById(R.id.unsloveNowTV);
        // With no report created yet, the button only swaps the solve panel for the chat toolbar.
        // Otherwise it asks for confirmation and then sends an empty message built with 12 where
        // text messages use 1.
        unsloveNowTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if(!isCreatedReportMode()){
                    LinearLayout sloveNowPanel=(LinearLayout) rootView.findViewById(R.id.sloveNowPanel);
                    sloveNowPanel.setVisibility(View.GONE);

                    LinearLayout chatToolBar=(LinearLayout) rootView.findViewById(R.id.chatToolBar);
                    chatToolBar.setVisibility(View.VISIBLE);
                }
                else{
                    QHPopWindow.initPopuptWindow("确认问题未解决（继续咨询，已开诊治报告同时作废）？",getActivity(), new QHPopWindow.EnterOnclickListener(){
                        @Override
                        public void enteronclick() {
                            sendChatMessage(new ChatMessage(0,
                                    "",
                                    12,-1,false
                            ),true);
                        }
                    });
                }


            }
        });

        TextView slovedNowTV=(TextView) rootView.findViewById(R.id.slovedNowTV);

        // After confirmation, sends an empty message built with 10 where text messages use 1, in
        // the same way as the unsolved button.
        slovedNowTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                QHPopWindow.initPopuptWindow("确认已解决问题？", getActivity(), new QHPopWindow.EnterOnclickListener() {
                    @Override
                    public void enteronclick() {

                        sendChatMessage(new ChatMessage(0,
                                "",
                                10, -1, false
                        ), true);

                    }
                });
            }
        });





        TextView view=(TextView) rootView.findViewById(R.id.submitBtn);

        gDetector=new GestureDetector(getContext(),new GestureSimple());
        // Touches on the root view also go through gDetector, which handles them with
        // GestureSimple.
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gDetector.onTouchEvent(event);
            }
        });


        mSwipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.drawable.FROT_COLOR));
        // Posted so the refreshing state is set after the layout is attached, marking the first
        // load.
        mSwipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                //首次加载
                mSwipeRefreshLayout.setRefreshing(true);
            }
        });

        ViewGroup chatToolBar=(ViewGroup)rootView.findViewById(R.id.chatToolBar);
        // The toolbar starts hidden; the unsolved button shows it when no report has been created.
        chatToolBar.setVisibility(View.GONE);

        requestRecive();


        IntentFilter filter = new IntentFilter();
        filter.addAction(SEND_CHAT_BC);
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if(intent.getAction().equals(SEND_CHAT_BC)){
                    String chatId=intent.getStringExtra("chatId");
                    String QTSCHATTOsend=intent.getStringExtra("QTSCHATTO");

                    // Broadcasts meant for another recipient are ignored, since several chat
                    // screens can share the same broadcast manager.
                    if(QTSCHATTOsend.equals(QTSCHATTO))
                    {
                        // sendResult arrives as a string: 0 means still sending and 1 means
                        // success, while 504, 500 and 502 each produce their own toast.
                        int sendResult = Integer.parseInt(intent.getStringExtra("sendResult"));//0正在发送，1发送成功

                        if (sendResult == 1) {
                            ChatMessage chatMessage=chatAdapter.findChatMessage(chatId);
                            if(chatMessage!=null)
                            {
                                // On success the message is marked as no longer in flight, and its
                                // progress bar is hidden by tag. Text messages use chatId+"_ctpb"
                                // and the rest use chatId+"_pb"; for example chatId "abc" of type
                                // 3 gives "abc_pb". The bar can be missing when its row is off
                                // screen, hence the null checks.
                                chatMessage.setNetRequested(false);
                                ProgressBar pb=null;
                                if(chatMessage.getType()==1){
                                    pb=(ProgressBar)mRecyclerView.findViewWithTag(chatId+"_ctpb");
                                    if(pb!=null){
                                        pb.setVisibility(View.GONE);
                                    }
                                }
                                else{
                                    pb=(ProgressBar)mRecyclerView.findViewWithTag(chatId+"_pb");
                                    if(pb!=null){
                                        pb.setVisibility(View.GONE);
                                    }
                                }
                            }
                        }
                        else if (sendResult != 0) {
                            if(sendResult==504){
                                QHToast.show(getActivity(), "没有网络连接！", 1, 2000);
                            }
                            else if(sendResult==500){
                                QHToast.show(getActivity(), "网络超时，请稍后重试！", 1, 2000);
                            }
                            else if(sendResult==502){
                                QHToast.show(getActivity(),"请稍后重试！", 1, 2000);
                            }
                        }
                    }

                }
            }
        };
        // Registered through the application's LocalBroadcastManager and removed from the same
        // instance in onDestroyView, so each created view holds exactly one receiver.
        LocalBroadcastManager.getInstance(getActivity().getApplication()).registerReceiver(mReceiver,filter);

        // Created here because onResume and onPause toggle its pause flag, and onCreateView runs
        // before onResume.
        chatUnreadReciveJob=new ChatUnreadReciveJob(this,null,QTSFARMQUESTIONID,QTSCHATTO);
        chatUnreadReciveJob.startJob();
        return rootView;
    }

    /**
     * Closes the given send job; a null argument is ignored.
     */
    public void resetChatSendJob(ChatSendJob chatSendJob){
        if(chatSendJob!=null){
            chatSendJob.closeJob();
        }
    }

    @Override
    public void onRefresh() {
        requestRecive();
    }

    public Map getQuestionMap() {
        return questionMap;
    }

    public void setQuestionMap(Map questionMap) {
        this.questionMap = questionMap;
    }

    public void setFirstLoad(boolean firstLoad) {
        this.firstLoad = firstLoad;
    }

    public boolean isFirstLoad(){
        return  firstLoad;
    }

    public String getFileName()
    {
        return fileName;
    }

    public String getLastReceiveTime() {
        return lastReceiveTime;
    }

    public void setLastReceiveTime(String lastReceiveTime) {
        this.lastReceiveTime = lastReceiveTime;
    }

    ChatSoundAniJob soundAniJob=null;

    public ChatSoundAniJob getSoundAniJob() {
        return soundAniJob;
    }

    QHChatSoundPlayer qhSoundPlayer=null;
    @Override
    public void onResume() {
        // A new animation job is created on each resume; onPause closes it when its state is 1.
        super.onResume();
        chatUnreadReciveJob.setPause(false);

        soundAniJob=new ChatSoundAniJob(this);
        soundAniJob.startJob();
    }

    @Override
    public void onPause() {
        // Pauses unread polling rather than closing it, closes the animation job, and stops any
        // playing sound.
        super.onPause();
        chatUnreadReciveJob.setPause(true);

        if(soundAniJob!=null&&soundAniJob.getJobState()==1){
            soundAniJob.closeJob();
            soundAniJob=null;
        }

        qhSoundPlayer.stop();
    }

    @Override
    public void onDestroyView() {
        // The receiver is removed before super.onDestroyView; the getActivity() check avoids
        // reaching the application through a detached fragment.
        if(mReceiver!=null&&getActivity()!=null){
            LocalBroadcastManager.getInstance(getActivity().getApplication()).unregisterReceiver(mReceiver);
            mReceiver=null;
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Closes the unread job and the animation job only when their state is 1, the state this
        // file treats as running.
        super.onDestroy();
        if(chatUnreadReciveJob!=null&&chatUnreadReciveJob.getJobState()==1){
            chatUnreadReciveJob.closeJob();
        }

        if(soundAniJob!=null&&soundAniJob.getJobState()==1){
            soundAniJob.closeJob();
            soundAniJob=null;
        }
    }

    public QHChatSoundPlayer getQhSoundPlayer() {
        return qhSoundPlayer;
    }

    /**
     * historyAniAniSoundIdList and aniAniSoundId are shared with other code through the getters
     * here; the setter below also resets the animation job.
     */
    List<String> historyAniAniSoundIdList=new ArrayList<>();
    private String aniAniSoundId="";

    public List<String> getHistoryAniAniSoundIdList() {
        return historyAniAniSoundIdList;
    }

    public String getAniAniSoundId() {
        return aniAniSoundId;
    }

    /**
     * Setting a new id puts the animation job's position back to 0, if a job exists, so the
     * animation starts over for that id.
     */
    public void setAniAniSoundId(String aniAniSoundId) {
        this.aniAniSoundId = aniAniSoundId;
        if(soundAniJob!=null){
            soundAniJob.setPos(0);
        }
    }
}
