/*
 * Plays one sound file at a time for the quick-ask fragment. When playback ends it restores the
 * speaker icon of the message that was playing and clears the fragment's sound id. play calls stop
 * first, so any earlier player is released before a new one is prepared synchronously and started;
 * setup errors are only logged.
 */
package com.draritra.android.zbm.yzhh.sound;

import android.media.MediaPlayer;
import android.util.Log;
import android.widget.ImageView;

import com.draritra.android.zbm.yzhh.R;
import com.draritra.android.zbm.yzhh.fragment.QuickAskFragment;
import com.draritra.android.zbm.yzhh.refresh.ChatMessage;

public class QHQuickAskSoundPlayer implements MediaPlayer.OnCompletionListener  {
    public MediaPlayer mediaPlayer;
    QuickAskFragment quickAskFragment = null;
    public QHQuickAskSoundPlayer(QuickAskFragment quickAskFragment){
        this.quickAskFragment=quickAskFragment;
    }

    public void play(String soundFilePath){
        stop();
        try {
            mediaPlayer= new MediaPlayer();
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setDataSource(soundFilePath);
            mediaPlayer.prepare();

            mediaPlayer.start();

        }catch (Exception e){
            Log.e("mediaPlayer","error",e);
        }
    }

    public boolean isPlaying(){
        boolean result=false;
        if(mediaPlayer!=null){
            result=mediaPlayer.isPlaying();
        }
        return result;
    }

    public void stop(){
        if(mediaPlayer!=null) {
            if(mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
        }
        mediaPlayer=null;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {

        // Both lookups are keyed on the current sound id, so they run before it is cleared. The
        // icon is found among the RecyclerView's children by the tag id + "_si".
        ChatMessage chatMessage = quickAskFragment.getChatAdapter().
                findChatMessage(quickAskFragment.getAniAniSoundId());
        ImageView si = (ImageView) quickAskFragment.getmRecyclerView().
                findViewWithTag(quickAskFragment.getAniAniSoundId()+"_si");
        // If either the message or its icon is missing, nothing is redrawn, but the id is still
        // cleared. Sign 0 gets speak_from_3, sign 1 gets speak_to_3, and any other sign keeps its
        // current icon.
        if(chatMessage!=null&&si!=null) {
            if (chatMessage.getSign() == 0) {
                si.setImageResource(R.drawable.speak_from_3);
            } else if (chatMessage.getSign() == 1) {
                si.setImageResource(R.drawable.speak_to_3);
            }
        }
        quickAskFragment.setAniAniSoundId("");
        Log.e("mediaPlayer","onCompletion");
    }
}
