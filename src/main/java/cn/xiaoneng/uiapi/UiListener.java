package cn.xiaoneng.uiapi;

/**
 * Events of the chat window.
 */
public interface UiListener {

    /** Voice recording started. */
    void onRecordStart();
}
