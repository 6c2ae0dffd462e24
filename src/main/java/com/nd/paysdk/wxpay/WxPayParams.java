/*
 * Parses a pay-parameter string of &-separated pairs into the seven fields a WeChat PayReq needs;
 * keys absent from the string leave their field null.
 */
package com.nd.paysdk.wxpay;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class WxPayParams {
    private String appId;
    private String partnerId;
    private String prepayId;
    private String packageValue;
    private String nonceStr;
    private String timeStamp;
    private String sign;

    WxPayParams(String params) {
        // params must be non-null. Keys are matched by substring in this order, so a pair goes to
        // the first key it contains and later checks are skipped.
        String[] pairs = params.split("&");
        for (int i = 0; i < pairs.length; i++) {
            if (pairs[i].contains("appid")) {
                appId = extractValue(pairs, i);
            } else if (pairs[i].contains("partnerid")) {
                partnerId = extractValue(pairs, i);
            } else if (pairs[i].contains("prepayid")) {
                prepayId = extractValue(pairs, i);
            } else if (pairs[i].contains("package")) {
                packageValue = extractValue(pairs, i);
            } else if (pairs[i].contains("noncestr")) {
                nonceStr = extractValue(pairs, i);
            } else if (pairs[i].contains("timestamp")) {
                timeStamp = extractValue(pairs, i);
            } else if (pairs[i].contains("sign")) {
                sign = extractValue(pairs, i);
            }
        }
    }

    private static String extractValue(String[] pairs, int i) {
        // The greedy pattern spans the first to the last double quote in the pair, and every quote
        // is then removed: appid="abc" gives abc.
        Pattern p = Pattern.compile("\".*\"");
        Matcher m = p.matcher(pairs[i]);
        if (m.find()) {
            String temp = m.group();
            return temp.replace("\"", "").replace("\"", "");
        } else {
            // A pair with no quoted value sets its field to an empty string, not null.
            return "";
        }
    }

    final String getAppId() {
        return appId;
    }

    final String getPartnerId() {
        return partnerId;
    }

    final String getPrepayId() {
        return prepayId;
    }

    final String getPackageValue() {
        return packageValue;
    }

    final String getNonceStr() {
        return nonceStr;
    }

    final String getTimeStamp() {
        return timeStamp;
    }

    final String getSign() {
        return sign;
    }
}
