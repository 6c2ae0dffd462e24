/*
 * Reads and saves the user's profile and uploads an avatar through the remote API. The profile
 * calls send the session's user name or status with the request. The avatar path loads a bitmap
 * from a local file, encodes it with BitmapCodec and uploads it. All three public methods raise
 * BizException when the response entry reports an error.
 */
package com.hy.up91.android.edu.service.remote;

import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import com.hy.up91.android.edu.base.BaseEntry;
import com.nd.hy.android.hermes.assist.base.BizException;
import com.hy.up91.android.edu.service.api.AppClient;
import com.nd.android.lesson.model.EditPersonalInfo;
import com.nd.android.lesson.model.PersonalInfo;
import com.nd.hy.android.commons.util.code.BitmapCodec;
import com.nd.hy.android.hermes.assist.AssistModule;
import com.nd.hy.android.hermes.assist.AssistSession;
import com.nd.hy.android.hermes.frame.base.AppContextHolder;

import java.io.File;

public class PersonalInfoService {
    public static PersonalInfo getPersonalInfo() throws BizException {
        BaseEntry<PersonalInfo> entry = AppClient.INSTANCE.getApi().getInformation(
                AssistModule.INSTANCE.getUserState().getUserName(),
                AssistSession.getInstance().getStatus());
        entry.throwExceptionIfError();
        return entry.getData();
    }

    public static boolean editPersonalInfo(String nick, String realName, String qq, String email,
                                           String mobile, String city, String province,
                                           int sex, String studyTarget) throws BizException {
        EditPersonalInfo editPersonalInfo = new EditPersonalInfo();
        editPersonalInfo.setNickName(nick);
        editPersonalInfo.setRealName(realName);
        editPersonalInfo.setQq(qq);
        editPersonalInfo.setEmail(email);
        editPersonalInfo.setMobile(mobile);
        editPersonalInfo.setCity(city);
        editPersonalInfo.setProvince(province);
        editPersonalInfo.setSex(sex);
        editPersonalInfo.setExamType(studyTarget);
        // The session status is sent as the special id, the same value getPersonalInfo passes to
        // getInformation.
        editPersonalInfo.setSpecialId(AssistSession.getInstance().getStatus());
        BaseEntry entry = AppClient.INSTANCE.getApi().saveInformation(editPersonalInfo);
        entry.throwExceptionIfError();
        // Once throwExceptionIfError has passed, this is true only when the entry code is 0.
        return entry.getCode() == 0;
    }

    public static String uploadAvatar(String uri) throws BizException {
        Bitmap bitmap = loadBitmap(Uri.parse(uri));
        // A file that cannot be decoded surfaces as IllegalArgumentException, not BizException.
        if (bitmap == null) {
            throw new IllegalArgumentException("Unable to load image: " + uri);
        }
        BaseEntry entry = AppClient.INSTANCE.getApi().saveImage(uri,
                "learning.example", BitmapCodec.encodeBitmap(bitmap, 60));
        entry.throwExceptionIfError();
        String avatar = null;
        // A payload whose text is "null" yields a null avatar instead of that string.
        if (!"null".equals(entry.getData().toString())) {
            avatar = entry.getData().toString();
        }
        return avatar;
    }

    private static Bitmap loadBitmap(Uri uri) {
        Bitmap bitmap = null;
        try {
            // Only the path of the parsed URI is used, reread as a file URI, so the argument must
            // point at a local file; any exception is printed and becomes a null return.
            bitmap = MediaStore.Images.Media.getBitmap(AppContextHolder.getContext().getContentResolver(),
                    Uri.fromFile(new File(uri.getPath())));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }
}
