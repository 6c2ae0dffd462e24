package com.nd.android.lesson.support;

import android.util.Log;

import com.nd.android.exception.BusinessException;
import com.nd.android.exception.ExcLevel;
import com.nd.android.exception.ExceptionReporter;
import com.nd.smartcan.commons.util.language.StringUtils;

public class ErrorReporter {
    /**
     * errCode is prefixed with "GSPLAYER_ERR_", so "102" becomes "GSPLAYER_ERR_102". Any failure
     * while reporting is swallowed, so this call never throws.
     */
    public static void reportError(String errCode, String errMsg, String detailMsg) {
        try {
            String gsErrCode = "GSPLAYER_ERR_" + errCode;
            BusinessException be = new BusinessException("gensee-sdk", gsErrCode, errMsg);
            be.setLevel(ExcLevel.ERROR);
            // The detail extra is attached only when there is text.
            if (!StringUtils.isEmpty(detailMsg)) {
                be.setExtras("detail", detailMsg);
            }
            boolean result = ExceptionReporter.report(be);
            if (result) {
                Log.d("GenseeErrorHandler", "upload error msg success");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
