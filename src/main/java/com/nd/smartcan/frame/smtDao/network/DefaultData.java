/*
 * Immutable holder for one HTTP result (body text, status code, status message and success flag),
 * read back through the IData getters when the interceptor builds a DaoResponse.
 */
package com.nd.smartcan.frame.smtDao.network;

public final class DefaultData implements IData {

    private final String responseMessage;
    private final int code;
    private final String otherMessage;
    private final boolean isSuccess;

    public DefaultData(String responseMessage, int code, String otherMessage, boolean isSuccess) {
        this.responseMessage = responseMessage;
        this.code = code;
        this.otherMessage = otherMessage;
        this.isSuccess = isSuccess;
    }

    @Override
    public int getCode() {
        return code;
    }

    @Override
    public String getResponseMessage() {
        return responseMessage;
    }

    @Override
    public String getOtherMessage() {
        return otherMessage;
    }

    @Override
    public boolean isSuccess() {
        return isSuccess;
    }

}
