/*
 * Wraps the Android AudioManager for the music stream: it reads the current and maximum level and
 * sets a new level clamped to the stream's range. The maximum is read again before each set.
 */
package com.nd.hy.android.video.core.system;

import android.content.Context;
import android.media.AudioManager;

/**
 * 系统音量调节
 */
public class SystemVolumeController
{
    private AudioManager audioManager;

    private int maxVolume;

    public SystemVolumeController(Context context)
    {
        this.audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }

    public void setVolume(float volume)
    {
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        if (volume < 0)
        {
            volume = 0;
        }
        if (volume > maxVolume)
        {
            volume = maxVolume;
        }
        // Clamping and the int cast work together: -3 becomes 0, 20 with a maximum of 15 becomes
        // 15, and 7.9 truncates to 7. Flag 0 changes the level without showing the system volume
        // UI.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int)volume, 0);
    }

    public int getVolume()
    {
        return audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    public int getMaxVolume()
    {
        return audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }
}
