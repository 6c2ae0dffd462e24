package com.nd.hy.android.hermes.assist.util;

import android.content.Context;
import android.media.AudioManager;

/**
 * Audio focus for the class players: taking it pauses other apps' music while a class plays; giving
 * it back lets that music go on.
 */
public class BackgroundAudioManager {

    /**
     * @param mute true to take the audio focus, false to give it back
     * @return whether the request was granted
     */
    public static boolean muteAudioFocus(Context context, boolean mute) {
        if (context == null) {
            return false;
        }
        AudioManager am = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        if (am == null) {
            return false;
        }
        int result = mute
                ? am.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT)
                : am.abandonAudioFocus(null);
        return result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }
}
