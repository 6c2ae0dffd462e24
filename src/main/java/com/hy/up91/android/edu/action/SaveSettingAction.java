/*
 * Sends nine settings values to PersonalInfoService.editPersonalInfo in one call. execute simply
 * forwards, so the action's result is the Boolean that call returns.
 */
package com.hy.up91.android.edu.action;

import com.hy.up91.android.edu.service.remote.PersonalInfoService;
import com.nd.hy.android.hermes.frame.action.Action;

import java.io.Serializable;

public class SaveSettingAction implements Action {

    @Override
    public Serializable execute() throws Exception {
        return saveSetting();
    }

    public Boolean saveSetting() throws Exception {
        // Eight of the nine arguments are Strings, so the compiler cannot catch a reordering here
        // or in the constructor. Keep both in step with the service signature.
        return PersonalInfoService.editPersonalInfo(sound, vibration, notification, autoPlay, quality, language, theme, fontSize, cacheLimit);
    }

    private String sound;
    private String vibration;
    private String notification;
    private String autoPlay;
    private String quality;
    private String language;
    private String theme;
    /**
     * The only numeric setting. It is 0 when the no-argument constructor is used, and the String
     * fields are then null.
     */
    private int fontSize;
    private String cacheLimit;

    public SaveSettingAction() {

    }

    public SaveSettingAction(String sound, String vibration, String notification, String autoPlay, String quality,
                             String language, String theme, int fontSize, String cacheLimit) {
        this.sound = sound;
        this.vibration = vibration;
        this.notification = notification;
        this.autoPlay = autoPlay;
        this.quality = quality;
        this.language = language;
        this.theme = theme;
        this.fontSize = fontSize;
        this.cacheLimit = cacheLimit;
    }
}
