/*
 * Passes a stored avatar path to PersonalInfoService.uploadAvatar and returns the String that call
 * produces as the action's result.
 */
package com.hy.up91.android.edu.action;

import com.hy.up91.android.edu.service.remote.PersonalInfoService;
import com.nd.hy.android.hermes.frame.action.Action;

import java.io.Serializable;

public class UserTokenAction implements Action {

    @Override
    public Serializable execute() throws Exception {
        return getUserToken();
    }

    public String getUserToken() throws Exception {
        return PersonalInfoService.uploadAvatar(avatarPath);
    }

    /**
     * Null when the no-argument constructor is used; it reaches uploadAvatar as stored.
     */
    private String avatarPath;

    public UserTokenAction() {

    }

    public UserTokenAction(String avatarPath) {
        this.avatarPath = avatarPath;
    }
}
