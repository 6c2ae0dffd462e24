package com.nd.android.exception;

/**
 * Each constant carries the base host URL used for uploads; PRODUCT is the default set by
 * ExceptionReporter.init.
 */
public enum UploadEnv {


    DEV("http://dev.logcollector.example"),
    DEBUG("http://debug.logcollector.example"), QA("https://qa.logcollector.example"), BETA("https://beta.logcollector.example"),
    PRODUCT("https://logcollector.example"), AWS("https://aws.logcollector.example"),
    HK("https://hk.logcollector.example");


    private  String host ;
    UploadEnv(String host){
        this.host = host;
    }
    public String getHost() {
        return host;
    }
}
