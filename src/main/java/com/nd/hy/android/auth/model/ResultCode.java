/*
 * Maps numeric server error codes to fixed messages; some codes also carry a PicVerifyCodeResult
 * instance. valueOf(int) scans every constant for a matching code and returns null when none
 * matches. checkValid turns a mismatch against an expected constant into an AuthLoginException.
 */
package com.nd.hy.android.auth.model;

import com.nd.hy.android.auth.exception.AuthLoginException;
import com.nd.hy.android.auth.module.PicVerifyCodeResult;

public enum ResultCode {
    /**
     * Each constant built with the three-argument constructor holds one PicVerifyCodeResult,
     * created once when the enum loads. Every lookup of that constant shares that object;
     * constants built with two arguments hold null.
     */
    ACCOUNT_OR_ERROR_PASSWORD_ERROR(400007, "帐号或密码错误", new PicVerifyCodeResult()),
    INVALID_VERIFY_CODE(400041, "无效验证码", new PicVerifyCodeResult()),
    UNVALID_PASSWORD_SOLUTION(400125, "非密码验证类的帐号方案"),
    UAP_SOLUTION_ERROR(400126, "Uap帐号方案类型错误，实际错误消息内容由UAP定义"),
    ID_STAR_SOLUTION_ERROR(400127, "IdStar帐号方案类型错误，实际错误消息内容由IdStar定义"),
    USER_DISABLE(400130, "该帐号已被禁止登录，请联系客服处理"),
    USER_FROZEN(400131, "该帐号已被冻结登录，请联系客服处理"),
    PASSWORD_ENCRYPT_ERROR(400153, "密码编码算法与服务器的不一致", new PicVerifyCodeResult()),
    REFRESH_TOKEN_INVALID(400, "refresh token invalid(代码:invalid_request)");


    private int code;
    private String message;
    private String detail;
    private PicVerifyCodeResult picVerifyCodeResult;

    ResultCode(int code, String message, PicVerifyCodeResult picVerifyCodeResult) {
        this.code = code;
        this.message = message;
        // detail always equals message, so both texts in an exception thrown by checkValid are
        // identical.
        this.detail = message;
        this.picVerifyCodeResult = picVerifyCodeResult;

    }

    ResultCode(int code, String message) {
        this.code = code;
        this.message = message;
        this.detail = message;

    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public PicVerifyCodeResult getPicVerifyCodeResult() {
        return picVerifyCodeResult;
    }

    /**
     * Throws when this constant differs from the expected one. For example,
     * USER_FROZEN.checkValid(USER_DISABLE) throws with code 400131, while X.checkValid(X) returns
     * normally. The thrown exception never carries this constant's PicVerifyCodeResult.
     */
    public void checkValid(ResultCode retCode) throws AuthLoginException {
        if (this != retCode) {
            throw new AuthLoginException(code, message, detail);
        }
    }

    /**
     * Walks the constants from last to first: i starts at values().length (9) and is decremented
     * before each comparison. For example, valueOf(400130) checks indices 8 down to 5 and returns
     * USER_DISABLE. An unknown code returns null once i drops below 0.
     */
    public static ResultCode valueOf(int errorCode) {
        ResultCode[] decodes = ResultCode.values();
        int i = decodes.length;

        do {
            --i;
            if (i < 0) {
                return null;
            }

        } while (errorCode != decodes[i].getCode());

        return decodes[i];
    }
}
