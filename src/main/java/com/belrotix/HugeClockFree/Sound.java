/*
 * Plays the default alarm ringtone in a loop on the alarm stream, with at most one player held in
 * a static field that start and stop share. Both methods are synchronized on the class, so a start
 * and a stop cannot interleave. A start while already playing does nothing, and so does a stop
 * when nothing plays.
 */
package com.belrotix.HugeClockFree;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.util.Log;

/**
 * Plays the device's alarm sound in a loop while the alarm rings.
 */
public class Sound {
    private static MediaPlayer mPlayer = null;

    public static synchronized void start(Context context) {
        if (mPlayer != null) {
            return;
        }
        MediaPlayer player = new MediaPlayer();
        try {
            player.setDataSource(context, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM));
            player.setAudioStreamType(AudioManager.STREAM_ALARM);
            player.setLooping(true);
            player.prepare();
            player.start();
            // The field is set only after the player has started, so a failed start leaves it null
            // and a later start can try again.
            mPlayer = player;
        } catch (Exception e) {
            // The alarm rings on without its sound.
            Log.i(MainActivity.LOG_TAG, "Sound.start: could not play the alarm sound because " + e.getMessage());
            player.release();
        }
    }

    public static synchronized void stop() {
        if (mPlayer == null) {
            return;
        }
        mPlayer.stop();
        mPlayer.release();
        mPlayer = null;
    }
}
