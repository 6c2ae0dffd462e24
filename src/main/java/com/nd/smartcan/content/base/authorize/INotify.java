package com.nd.smartcan.content.base.authorize;

/** Tells the business server that an upload is done; true when it accepted. */
public interface INotify {
    boolean toNotify();
}
