/*
 * Fetches personal info through PersonalInfoService without any arguments, so the action holds no
 * state. execute forwards the result, which means PersonalInfo must be Serializable.
 */
package com.hy.up91.android.edu.action;

import com.nd.android.lesson.model.PersonalInfo;
import com.hy.up91.android.edu.service.remote.PersonalInfoService;
import com.nd.hy.android.hermes.frame.action.Action;

import java.io.Serializable;

public class PersonalInfoAction implements Action {

    @Override
    public Serializable execute() throws Exception {
        return getPersonalInfo();
    }

    public PersonalInfo getPersonalInfo() throws Exception {
        return PersonalInfoService.getPersonalInfo();
    }
}
