package cn.xiaoneng.model;

/**
 * Common fields of a chat member: a visitor (type 0) or a staff member (type 1).
 */
public class BaseInfo {

    public String uid = null;

    public String userName = null;

    public String userIcon = null;

    /** Local folder of the user's icon. */
    public String userIconLocal = null;

    public String iconUrl = null;

    public String signature = null;

    public int sex = 0;

    public int age = 0;

    /** Whether the member has entered the chat (1) or not (0). */
    public int isEnter = 0;

    public int status = 0;

    /** 0 visitor, 1 staff. */
    public int type = 0;

    public boolean isSelf = false;
}
