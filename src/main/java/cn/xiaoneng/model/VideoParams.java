package cn.xiaoneng.model;

/**
 * A video to send; length in seconds.
 */
public class VideoParams {

    public String path = null;

    public int length = 0;

    public String thumbnail = null;
}
