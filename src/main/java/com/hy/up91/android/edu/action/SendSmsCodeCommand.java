/*
 * Asks UCManager to send an SMS code to a phone number for a given operation type, with optional
 * captcha values, and returns the Boolean the manager gives back.
 */
package com.hy.up91.android.edu.action;

import com.hy.up91.android.edu.base.config.AppConfig;
import com.nd.smartcan.accountclient.UCManager;
import com.nd.smartcan.accountclient.core.SMSOpType;
import com.nd.smartcan.frame.command.RequestCommand;

public class SendSmsCodeCommand extends RequestCommand {
    @Override
    public Object execute() throws Exception {
        return sendSmsCode();
    }

    public Boolean sendSmsCode() throws Exception {
        // Passes the SDK directory from AppConfig and null as the fourth argument. captchaId and
        // captcha reach this call as null when the two-argument constructor was used.
        return UCManager.getInstance().sendSMSCodeToUser(phone, AppConfig.sdkDir, opType, null, captchaId, captcha, "");
    }

    private String phone;
    /**
     * Null with the no-argument constructor, in which case phone is null too.
     */
    private SMSOpType opType;
    private String captchaId;
    private String captcha;

    public SendSmsCodeCommand() {

    }

    /**
     * For requests without a captcha; the two captcha fields stay null.
     */
    public SendSmsCodeCommand(String phone, SMSOpType opType) {
        this.phone = phone;
        this.opType = opType;
    }

    public SendSmsCodeCommand(String phone, SMSOpType opType, String captchaId, String captcha) {
        this.phone = phone;
        this.opType = opType;
        this.captchaId = captchaId;
        this.captcha = captcha;
    }
}
