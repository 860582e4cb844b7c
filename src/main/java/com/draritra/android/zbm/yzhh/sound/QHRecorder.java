/*
 * Records microphone audio to an AMR-NB file and shows a popup with the input level and elapsed
 * seconds. startRecord prepares a MediaRecorder and starts a thread that, every 500 ms, samples
 * the amplitude and posts it to mHandler2. stopRecord frees the recorder and posts the duration.
 * The handler then deletes recordings under 900 ms, while longer ones come back as a ChatMessage.
 * showPop must precede the first level update.
 */
package com.draritra.android.zbm.yzhh.sound;

import android.app.Activity;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.draritra.android.zbm.yzhh.R;
import com.draritra.android.zbm.yzhh.base.QHToast;
import com.draritra.android.zbm.yzhh.db.DAO;
import com.draritra.android.zbm.yzhh.refresh.ChatMessage;
import com.draritra.android.zbm.yzhh.util.StringUtil;

import java.io.File;
import java.io.IOException;

public class QHRecorder implements Runnable {
    public static final int MAX_LENGTH =  1000 * 60;// 最大录音时长（毫秒）
    // 录音时长下限（毫秒），短于此时长的录音会被丢弃
    static final int TIME_LIMIT = 900;
    private int BASE = 1;
    private int SPACE = 100;
    private long startTime;
    private long endTime;
    private MediaRecorder mMediaRecorder;
    /**
     * startRecord sets this flag once recording has started, and stopRecord and run clear it.
     * mHandler2 reads it to choose between updating the popup and the short-recording cleanup.
     */
    private boolean isRun = false;
    private final String TAG = "MediaRecord";
    public static final int MODE_QUICK_ASK=1;
    public static final int MODE_CHAT=2;
    String fileName="";
    File recordfile=null;
    /**
     * MODE_QUICK_ASK stores files in the quick-ask temporary sound directory; any other value,
     * MODE_CHAT included, uses the cache sound directory.
     */
    int mode;
    Activity context=null;

    public QHRecorder(Activity context,int mode,String fileName) throws IOException {

        this.context=context;
        this.mode=mode;

        // startRecord replaces this name with a fresh GUID.
        setFileName(fileName);
    }

    public void setRun(boolean isRun) {
        this.isRun = isRun;
    }

    public boolean isRun() {
        return isRun;
    }

    public String getFileName(){
        return  fileName;
    }

    public void setFileName(String fileName){
        this.fileName=fileName;

    }

    @Override
    public void run() {
        // After MAX_LENGTH the flag is dropped here, but the sleep and one more level update still
        // run before the loop exits.
        while(isRun){
            try {
                long now=System.currentTimeMillis();
                if(now-startTime>MAX_LENGTH){
                    isRun=false;
                }
                Thread.sleep(500);
                updateMicStatus();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * 停止录音
     */
    public ChatMessage stopRecord() {
        // The flag is cleared first, so the polling thread stops and the handler treats the
        // message posted below as an end-of-recording result.
        isRun = false;

        ChatMessage chatMessage = null;
        if (mMediaRecorder != null) {

            endTime = System.currentTimeMillis();
            Log.i("ACTION_END", "endTime" + endTime);
            // stop, reset and release are each guarded separately, so a failure in one still lets
            // the rest run and the field is nulled. With no recorder, the method returns null and
            // posts nothing.
            try {
                mMediaRecorder.stop();
            } catch (Exception e) {
                e.printStackTrace();

            }
            try {
                mMediaRecorder.reset();
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                mMediaRecorder.release();// 释放资源
            } catch ( Exception e) {
                e.printStackTrace();
            }
            mMediaRecorder = null;

            long time=(endTime - startTime);

            Message message = new Message();
            Bundle b = new Bundle();// 存放数据
            b.putInt("DBSHOW", 4);
            b.putLong("Time", time);
            message.setData(b);

            // Whole seconds are truncated: 2500 ms gives duration 2, while 850 ms returns null.
            if (time >= TIME_LIMIT) {
                chatMessage=new ChatMessage(fileName,0,recordfile.getPath(), 3, (int) (time / 1000), true);
            }

            mHandler2.sendMessage(message);
        }
        return chatMessage;
    }

    // 录音中更新音量与时长显示，录音结束时丢弃过短的录音
    private Handler mHandler2 = new Handler() {
        // The no-argument Handler binds to the looper of the thread that built this recorder, so
        // the popup is updated there even though level messages come from the polling thread.
        public void handleMessage(Message msg) {
            Bundle b = msg.getData();
            double DBVALUE = b.getDouble("DBVALUE");
            int DBSHOW = b.getInt("DBSHOW");

            int imageId = R.drawable.volumn3;
            if (!isRun) {
                long time=  b.getLong("Time");
                // Level messages carry no Time and read as 0, so only duration messages qualify.
                // The 900 matches TIME_LIMIT, so every too-short recording that got no ChatMessage
                // is deleted, except one of exactly 0 ms.
                if(time>0&&time<900) {
                    QHToast.show(context, "\u8bed\u97f3\u65f6\u95f4\u592a\u77ed.", 1, 2000);
                    if(mode==MODE_QUICK_ASK){
                        recordfile = new File(DAO.getProjectTempQADirSound()+File.separator + fileName);
                    }else{
                        recordfile = new File(DAO.getProjectCacheSoundDir()+File.separator + fileName );
                    }
                    recordfile.delete();
                }
            } else {
                ImageView toastImage = (ImageView) popupWindow.getContentView().findViewById(R.id.toastImage);
                TextView tftoastImage = (TextView) popupWindow.getContentView().findViewById(R.id.toastText);

                // Shows elapsed whole seconds plus one: 2300 ms shows 3.
                tftoastImage.setText(String.valueOf((System.currentTimeMillis()-startTime)/1000+ 1)  + "\u79d2");

                // 40 dB shows volumn1 and 54 dB shows volumn2. Everything else shows volumn3: 30
                // or less (including the 0 dB of silence), 47 to 48, and 68 or more.
                if (DBVALUE > 30 && DBVALUE < 47) {
                    imageId = R.drawable.volumn1;
                } else if (DBVALUE > 48 && DBVALUE < 68) {
                    imageId = R.drawable.volumn2;
                } else {
                    imageId = R.drawable.volumn3;
                }

                toastImage.setImageDrawable(context.getResources().getDrawable(imageId));
            }
        }
    };
    private PopupWindow popupWindow = null;
    /**
     * 更新话筒状态
     */
    private void updateMicStatus() {

        if (mMediaRecorder != null) {
            // With BASE 1 the level is 20·log10 of the peak amplitude since the last call: an
            // amplitude of 100 gives 40 dB. A ratio of 1 or less leaves 0.
            double ratio = (double) mMediaRecorder.getMaxAmplitude() / BASE;
            double db = 0;// 分贝
            if (ratio > 1)
                db = 20 * Math.log10(ratio);

            Message message = new Message();
            Bundle b = new Bundle();// 存放数据
            b.putDouble("DBVALUE", db);
            message.setData(b);

            mHandler2.sendMessage(message);
        }

    }

    /**
     * 开始录音
     */
    public void startRecord() throws Exception {
        if (!isRun) {

            // Each recording gets a new GUID name and an empty file in the directory chosen by
            // mode.
            fileName = StringUtil.getGUID32();
            if(mode==MODE_QUICK_ASK){
                recordfile = new File(DAO.getProjectTempQADirSound()+File.separator + fileName );
            }else{
                recordfile = new File(DAO.getProjectCacheSoundDir()+File.separator + fileName);
            }
            try {
                recordfile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }

            if (mMediaRecorder == null) {
                mMediaRecorder = new MediaRecorder();

            }
            try {
                // 设置麦克风
                try{
                    mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                }catch (Exception e){

                    e.printStackTrace();
                    // Rethrows after the toast, so the caller sees the failure and isRun stays
                    // false.
                    QHToast.show(context,"\u6ca1\u6709\u5f55\u97f3\u6743\u9650", 1, 3500);
                    throw e;
                }

                // MediaRecorder needs the source, then the format, then the encoder and output
                // file, all before prepare and start.
                mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
                mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
                mMediaRecorder.setOutputFile(recordfile.getPath());

                mMediaRecorder.setMaxDuration(MAX_LENGTH);

                mMediaRecorder.prepare();
                mMediaRecorder.start();

                // Taken after start, so durations and the seconds display exclude prepare time.
                startTime = System.currentTimeMillis();

                Log.i("ACTION_START", "startTime" + startTime);
            } catch (IllegalStateException e) {
                Log.i(TAG, "call startAmr(File mRecAudioFile) failed!"
                        + e.getMessage());
                throw e;
            } catch (IOException e) {
                Log.i(TAG, "call startAmr(File mRecAudioFile) failed!"
                        + e.getMessage());
                throw e;
            }

            // Reached only when setup succeeded.
            isRun = true;
            new Thread(this).start();
        }
    }
    /**
     * 弹出录音框
     */
    public void showPop(LayoutInflater mLayoutInflater,View parent, int x, int y,int postion) {
        // Any earlier popup reference is replaced. The popup is centered in the parent's window
        // with zero offsets and starts at volumn0 with empty text.
        View popView = mLayoutInflater.inflate(R.layout.qh_toast, null);
        popupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ImageView toastImage = (ImageView) popupWindow.getContentView().findViewById(R.id.toastImage);
        toastImage.setImageDrawable(context.getResources().getDrawable(R.drawable.volumn0));
        TextView tftoastImage = (TextView)popupWindow.getContentView().findViewById(R.id.toastText);
        tftoastImage.setText("");

        popupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
    }
    /**
     * 关闭录音框
     */
    public void closePop(){
        // Call this after stopRecord, because level updates while recording dereference
        // popupWindow.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            this.popupWindow = null;
        }
    }
}
