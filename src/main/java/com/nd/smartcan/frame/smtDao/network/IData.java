package com.nd.smartcan.frame.smtDao.network;

/** The answer of a network request of the DAO chain. */
public interface IData {
    int getCode();

    String getResponseMessage();

    String getOtherMessage();

    boolean isSuccess();
}
