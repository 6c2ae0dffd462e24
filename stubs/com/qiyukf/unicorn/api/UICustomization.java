// Stand-in for QiYu's chat screen look (QiYu SDK is not served by any registry).
package com.qiyukf.unicorn.api;

public class UICustomization {
    public String rightAvatar;
    public int titleBackgroundColor;
    public int titleBackBtnIconResId;
    public int topTipBarTextColor;
    public int titleBarStyle;
    public boolean titleCenter;
}
