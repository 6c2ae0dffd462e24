package com.nd.smartcan.frame.js;

/** Error codes reported by the framework's script/SDK side, as text. */
public final class JsSdkError {

    private static final JsSdkError INSTANCE = new JsSdkError();

    private JsSdkError() {
    }

    public static JsSdkError getInstance() {
        return INSTANCE;
    }

    /** The report code of an error number, e.g. 1017 gives "MAF_ERROR_1017". */
    public String getCode(int code) {
        return "MAF_ERROR_" + code;
    }
}
