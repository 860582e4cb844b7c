/*
 * Plays one sound file at a time for the chat fragment, and clears that fragment's current sound
 * id when playback reaches its end. play calls stop first, so any earlier player is stopped and
 * released before a new one is prepared synchronously and started. Setup errors are only logged.
 */
package com.draritra.android.zbm.yzhh.sound;

import android.media.MediaPlayer;
import android.util.Log;

import com.draritra.android.zbm.yzhh.fragment.ChatFragment;

public class QHChatSoundPlayer implements MediaPlayer.OnCompletionListener  {
    public MediaPlayer mediaPlayer;
    ChatFragment chatFragment = null;
    public  QHChatSoundPlayer(ChatFragment chatFragment){
        this.chatFragment=chatFragment;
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
        // The field is nulled even when it was already null, so isPlaying then reports false and
        // repeated stop calls do nothing.
        mediaPlayer=null;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {

        chatFragment.setAniAniSoundId("");

        Log.e("mediaPlayer","onCompletion");

    }
}
