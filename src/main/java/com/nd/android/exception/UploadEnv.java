package com.nd.android.exception;

/**
 * Each constant carries the base host URL used for uploads; PRODUCT is the default set by
 * ExceptionReporter.init. When the system property "app.server.url" is set (the stand-in server
 * sets it), every environment uploads to that server's "/logcollector" instead.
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
        String server = System.getProperty("app.server.url");
        return server != null && !server.isEmpty() ? server + "/logcollector" : host;
    }
}
