/*
 * Non-instantiable holder of shared account constants: a timestamp format, the organisation
 * prefix, a realm string and a content provider URI.
 */
package com.nd.smartcan.accountclient;

import java.text.FieldPosition;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class UCManagerConstant {

    private UCManagerConstant(){}

    /** 时间格式化*/
    public static final SimpleDateFormat UC_TIME_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ") {
        // SimpleDateFormat keeps mutable parsing state, so this shared instance serialises format
        // and parse. The pattern yields millisecond timestamps with a numeric offset such as
        // "+0800".
        @Override
        public synchronized StringBuffer format(Date date, StringBuffer toAppendTo, FieldPosition pos) {
            return super.format(date, toAppendTo, pos);
        }

        @Override
        public synchronized Date parse(String text, ParsePosition pos) {
            return super.parse(text, pos);
        }
    };

    /** UC机构前缀*/
    public static final String ORG_PRE = "org.";

    /** UC常量*/
    public static final String UC_REALM = "uc.sdp.nd";

    /** UC DB内容提供者*/
    public static final String CONTENT_PROVIDER_URI = "content://com.nd.pad.smartcan.framework/account_info";
}
