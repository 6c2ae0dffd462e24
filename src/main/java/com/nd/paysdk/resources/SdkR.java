/*
 * Looks up three string resource ids by name in the host app's package and stores them in
 * StringIds; once that succeeds, later init calls return at once.
 */
package com.nd.paysdk.resources;

import android.content.Context;
import android.content.res.Resources;

public class SdkR {
    private static boolean inited = false;

    public static void init(Context context) {
        if (inited) {
            return;
        }
        Resources resources = context.getResources();
        String pkgName = context.getPackageName();
        // getIdentifier returns 0 when no resource has that name.
        StringIds.initFailedResId = resources.getIdentifier("nd_error_sdk_init_failed", "string", pkgName);
        StringIds.networkErrorResId = resources.getIdentifier("nd_error_network_error", "string", pkgName);
        StringIds.chargeDataInvalidResId = resources.getIdentifier("nd_pay_charge_data_invalid", "string", pkgName);
        inited = true;
    }
}
