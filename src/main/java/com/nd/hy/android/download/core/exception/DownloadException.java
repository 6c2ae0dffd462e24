/*
 * Checked download failure carrying a message and an optional extra string, which is null when the
 * one-argument constructor is used.
 */
package com.nd.hy.android.download.core.exception;

public class DownloadException extends Exception {
    private String mExtra;

    public DownloadException(String message){
        super(message);
    }

    public DownloadException(String message, String extra){
        super(message);
        mExtra = extra;
    }

    public String getExtra(){
        return mExtra;
    }
}
