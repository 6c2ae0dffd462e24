package cn.xiaoneng.model;

/**
 * A greeting shown in the chat window, with its text style.
 */
public class GreetingParams {

    public String text = null;

    public int type = 0;

    public int resId = 0;

    public String path = null;

    public int fontSize = 0;

    public String color = null;

    public boolean bold = false;

    public boolean italic = false;

    public boolean underline = false;

    public boolean isSpecial = false;

    /** A temporary greeting is not kept in the history. */
    public boolean isTemporary = false;
}
