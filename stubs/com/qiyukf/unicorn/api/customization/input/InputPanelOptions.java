// Stand-in for QiYu's input panel settings (QiYu SDK is not served by any registry).
package com.qiyukf.unicorn.api.customization.input;

public class InputPanelOptions {
    public boolean showActionPanel;
    public ActionPanelOptions actionPanelOptions;
}
