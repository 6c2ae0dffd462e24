/*
 * Builds the editable copy of a profile by copying nine fields one to one from PersonalInfo. The
 * special id is not taken from the profile but from the current AssistSession status. The input
 * must be non-null, since it is read on the first copy.
 */
package com.nd.android.lesson.course.util;

import com.nd.android.lesson.model.EditPersonalInfo;
import com.nd.android.lesson.model.PersonalInfo;
import com.nd.hy.android.hermes.assist.AssistSession;

public class EditPersonalInfoMapper {

    public static EditPersonalInfo toEditPersonalInfo(PersonalInfo personalInfo) {
        EditPersonalInfo editPersonalInfo = new EditPersonalInfo();
        editPersonalInfo.setNickName(personalInfo.getNickName());
        editPersonalInfo.setRealName(personalInfo.getRealName());
        editPersonalInfo.setQq(personalInfo.getQq());
        editPersonalInfo.setEmail(personalInfo.getEmail());
        editPersonalInfo.setMobile(personalInfo.getMobile());
        editPersonalInfo.setCity(personalInfo.getCity());
        editPersonalInfo.setProvince(personalInfo.getProvince());
        editPersonalInfo.setSex(personalInfo.getSex());
        editPersonalInfo.setExamType(personalInfo.getExamType());
        editPersonalInfo.setSpecialId(AssistSession.getInstance().getStatus());
        return editPersonalInfo;
    }

}
