/*
 * Maps the SIM operator code reported by TelephonyManager to a localized carrier name taken from
 * the module's string resources. It returns an empty string when the code is null or not one of
 * the listed values.
 */
package com.nd.hy.android.error.log.helper;

import android.app.Activity;
import android.content.Context;
import android.telephony.TelephonyManager;

import com.nd.hy.android.error.log.R;

public class CarrierUtils {

    public static String getCarrierName(Activity activity){

        TelephonyManager telephonyManager =((TelephonyManager)activity.getSystemService(Context.TELEPHONY_SERVICE));
        String operator = telephonyManager.getSimOperator();
        if(operator==null){
            return "";
        }
        // Two codes share one resource, so both resolve to the same name. Any code not listed
        // here, including an empty one, falls through to the empty string.
        if (operator.equals("46000") || operator.equals("46002")) {
            return activity.getResources().getString(R.string.plt_elg_china_mobile);
        } else if (operator.equals("46001")) {
            return activity.getResources().getString(R.string.plt_elg_china_unicom);
        } else if (operator.equals("46003")) {
            return  activity.getResources().getString(R.string.plt_elg_china_telecom);
        } else {
            return "";
        }
    }
}
