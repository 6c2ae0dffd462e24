// Stand-in for QiYu's action panel settings (QiYu SDK is not served by any registry).
package com.qiyukf.unicorn.api.customization.input;

import java.util.List;

public class ActionPanelOptions {
    public ActionListProvider actionListProvider;

    public interface ActionListProvider {
        List<Object> getActionList();
    }
}
