/*
 * Reads and saves the user's personal info as Observables of BaseEntry. The read sends the
 * session's current status, and the save passes the edited info unchanged.
 */
package com.nd.android.lesson.service.api.facade;

import com.nd.android.lesson.model.EditPersonalInfo;
import com.nd.android.lesson.model.PersonalInfo;
import com.nd.android.lesson.service.api.AppClient;
import com.nd.hy.android.hermes.assist.AssistSession;
import com.nd.hy.android.hermes.assist.base.BaseEntry;

import rx.Observable;

public class PersonalInfoApi {

    public static Observable<BaseEntry<PersonalInfo>> getPersonalInfo() {
        return AppClient.INSTANCE.getNetApi().getPersonalInfoAsync(AssistSession.getInstance().getStatus());
    }

    public static Observable<BaseEntry> updatePersonalInfo(EditPersonalInfo personalInfo) {
        return AppClient.INSTANCE.getNetApi().savePersonalInfo(personalInfo);
    }
}
