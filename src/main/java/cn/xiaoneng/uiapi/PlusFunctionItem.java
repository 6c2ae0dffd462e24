package cn.xiaoneng.uiapi;

/**
 * One entry of the chat window's plus menu: its name, icon and the screen it opens.
 */
public class PlusFunctionItem {

    public EPlusFunctionType functionType = null;

    public String name = null;

    public int iconResId = 0;

    public Class<?> activityClass = null;
}
