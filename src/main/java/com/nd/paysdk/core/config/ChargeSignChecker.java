/*
 * Checks the signature carried inside a charge-data JSON string. It parses the JSON into
 * ChargeData with Gson, then concatenates seven ChargeInfo fields and the secret key in a fixed
 * order. That string is digested through DigestUtil, and the result is compared with the stored
 * sign. Missing data or any exception gives false, and with debug set the intermediate values are
 * logged through Logger.
 */
package com.nd.paysdk.core.config;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.nd.paysdk.core.log.Logger;
import com.nd.paysdk.model.ChargeData;
import com.nd.paysdk.model.ChargeInfo;

import java.lang.reflect.Type;

public final class ChargeSignChecker {

    public static boolean checkSign(String chargeDataJson, String secretKey, boolean debug) {
        Gson gson = new Gson();
        Type type = new ChargeDataTypeToken().getType();
        try {
            ChargeData chargeData = gson.fromJson(chargeDataJson, type);
            if (chargeData == null || chargeData.getChargeInfo() == null) {
                return false;
            }

            ChargeInfo chargeInfo = chargeData.getChargeInfo();
            // The order of the fields is part of the signature, so any reordering changes the
            // digest. A null field contributes the text "null" through string concatenation.
            String signOrigin = chargeInfo.getPayParams() + chargeInfo.getPublicKey() +
                    chargeInfo.getChannel() + chargeInfo.getOrderNo() +
                    chargeInfo.getAmount() + chargeInfo.getSubject() +
                    chargeInfo.getBody() + secretKey;
            logIfEnabled(debug, "checkSign->signOrigin:" + signOrigin);
            String sign = DigestUtil.toHexDigest(signOrigin);
            logIfEnabled(debug, "checkSign->sign:" + sign);

            // TextUtils.equals gives false when exactly one side is null. Because toHexDigest
            // returns "" on error, a failed digest matches only an empty stored sign.
            return TextUtils.equals(sign, chargeInfo.getSign());
        } catch (Exception e) {
            logIfEnabled(debug, "checkSign failed:" + e.getMessage());
        }
        return false;
    }

    /**
     * The message is passed as a format argument, not as the format itself, so percent signs
     * inside it are logged literally.
     */
    private static void logIfEnabled(boolean debug, String message) {
        if (debug) {
            Logger.d("PayJavaScript:%s", message);
        }
    }

}
