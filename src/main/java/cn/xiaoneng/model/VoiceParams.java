package cn.xiaoneng.model;

/**
 * A voice clip to send; length in seconds.
 */
public class VoiceParams {

    public String path = null;

    public int length = 0;
}
