// Stand-in for QiYu's SDK options (QiYu SDK is not served by any registry).
package com.qiyukf.unicorn.api;

import com.qiyukf.unicorn.api.customization.input.InputPanelOptions;

public class YSFOptions {
    public boolean isDefaultLoadMsg = true;
    public int categoryDialogStyle;
    public boolean autoTrackUser = true;
    public StatusBarNotificationConfig statusBarNotificationConfig;
    public UICustomization uiCustomization;
    public InputPanelOptions inputPanelOptions;
}
