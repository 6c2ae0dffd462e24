package cn.xiaoneng.model;

/**
 * One field of the leave-message form, as the site settings give it.
 */
public class ChatGroup {

    public String title = null;

    /** 1 when the field is shown. */
    public int show = 0;

    /** 1 when the field must be filled. */
    public int required = 0;
}
