package com.nd.smartcan.frameimp.view;

/** What a page does on start and stop (behind PageDelegate). */
public interface IPageDelegate {
    void setTarget(Object target);

    void onStart();

    void onStop();
}
