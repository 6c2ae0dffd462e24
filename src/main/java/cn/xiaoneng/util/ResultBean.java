/*
 * Plain data holder with public fields and no behavior.
 */
package cn.xiaoneng.util;

public class ResultBean {
    public int type;
    public String name;
    public String value;
    public String text;
    public String settingId;
    public String sessionId;
    public String version;
}
