/*
 * Plays the device's default ringtone through one shared MediaPlayer, falling back to the
 * notification sound and then the alarm sound. The constructor prepares the player at once; if no
 * sound is found or preparing fails, the player is left null and play does nothing. stop releases
 * the player and nulls it, so that instance stays silent afterwards. getInstance keeps returning
 * it until setInstance replaces it.
 */
package com.belmelor.patient.belmelor.helper;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import java.io.IOException;

public class RingtonePlayer {

    private static final String TAG = RingtonePlayer.class.getSimpleName() ;

    private MediaPlayer mediaPlayer;

    private static RingtonePlayer instance;

    /**
     * The Context is used only when the first instance is built; later calls return the existing
     * one whatever they pass.
     */
    public static RingtonePlayer getInstance(Context context){
        if (null == instance)
            instance = new RingtonePlayer(context);

        return instance;
    }

    /**
     * Setting null makes the next getInstance build and prepare a fresh player.
     */
    public static void setInstance(RingtonePlayer ringtonePlayer){
        instance  = ringtonePlayer;
    }

    public RingtonePlayer(Context context) {
        Uri notificationSound = getNotification();

        if(notificationSound != null) {
            mediaPlayer = new MediaPlayer();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mediaPlayer.setAudioAttributes(
                        new AudioAttributes.Builder()
                                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                                .setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE)
                                .build());
            } else {
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_RING);
            }
            try {
                mediaPlayer.setDataSource(context, notificationSound);
                // prepare blocks until the sound is ready, so play can start it at once. On
                // failure the player is released and nulled, so play and stop see null.
                mediaPlayer.prepare();
            } catch (IOException e) {
                e.printStackTrace();
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }
    }


    private Uri getNotification() {

        Uri alarmTone = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
        if (null == alarmTone){
            alarmTone = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            if (null == alarmTone){
                alarmTone = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
            }
        }
        return alarmTone;
    }

    public void play(boolean repeat){
        Log.i(TAG,"play");
        if(null == mediaPlayer){
            Log.i(TAG,"mediaPlayer isn't created ");
            return;
        }
        mediaPlayer.setLooping(repeat);
        mediaPlayer.start();
    }

     /**
      * Catches the IllegalStateException that stop throws on a player in the wrong state, and
      * releases the player either way.
      */
     public synchronized void stop(){
        if(null != mediaPlayer){
            try {
                mediaPlayer.stop();
                mediaPlayer.setAudioStreamType(AudioManager.USE_DEFAULT_STREAM_TYPE);
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
     }
}
