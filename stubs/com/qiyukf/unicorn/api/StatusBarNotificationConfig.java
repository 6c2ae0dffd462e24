// Stand-in for QiYu's notification settings (QiYu SDK is not served by any registry).
package com.qiyukf.unicorn.api;

public class StatusBarNotificationConfig {
    public int notificationSmallIconId;
}
