/*
 * Plays one sound file at a time for the problem-details fragment, and clears that fragment's
 * current sound id when playback reaches its end. play calls stop first, so the earlier player is
 * stopped and released before a new one is prepared synchronously and started. Errors during setup
 * are logged and not rethrown.
 */
package com.draritra.android.zbm.yzhh.sound;

import android.media.MediaPlayer;
import android.util.Log;

import com.draritra.android.zbm.yzhh.fragment.ProblemDetailsFragment;

public class QHPDSoundPlayer implements MediaPlayer.OnCompletionListener  {
    public MediaPlayer mediaPlayer;
    ProblemDetailsFragment problemDetailsFragment = null;
    public  QHPDSoundPlayer(ProblemDetailsFragment problemDetailsFragment){
        this.problemDetailsFragment=problemDetailsFragment;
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

        // Only natural completion resets the id; stop() leaves it as it was.
        problemDetailsFragment.setAniAniSoundId("");

        Log.e("mediaPlayer","onCompletion");

    }
}
