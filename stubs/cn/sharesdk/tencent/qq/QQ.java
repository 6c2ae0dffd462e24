// Stand-in for ShareSDK's QQ platform name (the share SDK is not served by any registry).
package cn.sharesdk.tencent.qq;

public class QQ {
    public static final String NAME = "QQ";
}
