/*
 * Plays one sound file at a time for the problem-details fragment. When playback ends it sets the
 * playing item's speaker icon to speak_to_3 and clears the fragment's sound id. play calls stop
 * first, so the earlier player is released before a new one is prepared synchronously and started;
 * setup errors are only logged.
 */
package com.draritra.android.zbm.yzhh.sound;

import android.media.MediaPlayer;
import android.util.Log;
import android.widget.ImageView;

import com.draritra.android.zbm.yzhh.R;
import com.draritra.android.zbm.yzhh.fragment.ProblemDetailsFragment;

public class QHProblemDetailSoundPlayer implements MediaPlayer.OnCompletionListener  {
    public MediaPlayer mediaPlayer;
    ProblemDetailsFragment problemDetailsFragment  = null;
    public  QHProblemDetailSoundPlayer(ProblemDetailsFragment problemDetailsFragment){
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

        // The icon is found in the fragment's view by the tag sound id + "_si", so this lookup has
        // to run before the id is cleared below.
        ImageView si  = (  ImageView ) problemDetailsFragment.getView().
                findViewWithTag(problemDetailsFragment.getAniAniSoundId()+"_si");
        si.setImageResource(R.drawable.speak_to_3);
        problemDetailsFragment.setAniAniSoundId("");
        Log.e("mediaPlayer","onCompletion");
    }
}
