package com.nd.smartcan.datalayer.interfaces;

/** The signed-in member whose private data the data layer keeps apart. */
public interface IMember {
    boolean isLogin();

    String memberSeq();

    String getId();
}
