package cn.xiaoneng.model;

/**
 * A picture to send.
 */
public class PictureParams {

    public String path = null;

    public String thumbPath = null;

    /** 1 for an emoticon picture. */
    public int emotion = 0;
}
