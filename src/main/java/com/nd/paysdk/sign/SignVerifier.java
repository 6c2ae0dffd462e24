package com.nd.paysdk.sign;

import android.content.Context;
import android.content.pm.PackageManager;

import com.nd.paysdk.core.config.ChargeSignChecker;

/**
 * Signature checks of the pay SDK: the signature of a charge, and that the hosting app is an
 * installed package (for the WeChat callback activity).
 */
public final class SignVerifier {
    private static final SignVerifier INSTANCE = new SignVerifier();

    private SignVerifier() {
    }

    public static SignVerifier getInstance() {
        return INSTANCE;
    }

    public boolean verify(String chargeDataJson, String signKey, boolean debug) {
        return ChargeSignChecker.checkSign(chargeDataJson, signKey, debug);
    }

    public boolean verify(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0) != null;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
