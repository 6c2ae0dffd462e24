/*
 * Sets up and opens the Qiyu (Unicorn) customer-service chat. init reads the SDK app key from the
 * online parameter "qy_key", so OnlineParamUtils must be initialised and loaded first; an empty
 * key skips initialisation. options builds the notification, avatar, title bar and input panel
 * settings, used both at init and by updateOptions. startChat adds session-close and queue-quit
 * options to the given source and opens the service screen.
 */
package com.nd.hy.android.hermes.assist.util;

import android.content.Context;
import android.os.Build;

import com.nd.smartcan.commons.util.language.StringUtils;
import com.nd.hy.android.hermes.assist.R;
import com.nd.hy.android.hermes.assist.AssistSession;
import com.nd.hy.android.hermes.assist.view.d.ThemeManager;
import com.nd.hy.android.hermes.frame.base.AppContextHolder;
import com.qiyukf.unicorn.api.ConsultSource;
import com.qiyukf.unicorn.api.StatusBarNotificationConfig;
import com.qiyukf.unicorn.api.UICustomization;
import com.qiyukf.unicorn.api.Unicorn;
import com.qiyukf.unicorn.api.YSFOptions;
import com.qiyukf.unicorn.api.customization.input.ActionPanelOptions;
import com.qiyukf.unicorn.api.customization.input.InputPanelOptions;
import com.qiyukf.unicorn.api.lifecycle.SessionLifeCycleOptions;

import java.util.ArrayList;

/**
 * 七鱼工具类
 */
public class QiYuUtils {

    public static void startChat(Context context, ConsultSource source) {
        SessionLifeCycleOptions options = new SessionLifeCycleOptions();
        options.setCanCloseSession(true).setCanQuitQueue(true).setQuitQueuePrompt("退出排序？");
        // The group id is taken from AssistSession's getRetryInterval value and overwrites any
        // group id already set on the source.
        source.groupId = AssistSession.getInstance().getRetryInterval();
        source.sessionLifeCycleOptions = options;
        Unicorn.openServiceActivity(context, "示例学堂客服", source);
    }

    /**
     * 初始化七鱼
     *
     * @param avatarPic null为默认头像
     */
    public static void init(String avatarPic) {
        String app_key = getQiAppKey();
        if(StringUtils.isEmpty(app_key)) return;
        Unicorn.init(AppContextHolder.getContext(), app_key, options(avatarPic), new GlideImageLoader(AppContextHolder.getContext()));
    }

    /**
     * 是否已经初始化
     *
     * @return
     */
    public static boolean isInit() {
        return Unicorn.isInit();
    }

    private static YSFOptions options(String avatarPic) {
        // Lollipop (API 21) and later use the logo_91up drawable as the notification small icon;
        // older versions use the launcher mipmap.
        boolean isNewSdk = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
        YSFOptions options = new YSFOptions();
        options.isDefaultLoadMsg = false;
        options.categoryDialogStyle = 2;
        options.statusBarNotificationConfig = new StatusBarNotificationConfig();
        options.statusBarNotificationConfig.notificationSmallIconId = isNewSdk ? R.drawable.logo_91up : R.mipmap.ic_launcher;
        options.autoTrackUser = false;
        UICustomization customization = new UICustomization();
        // Only a non-empty avatar replaces the right-hand avatar; otherwise the SDK default is
        // kept.
        if (!StringUtils.isEmpty(avatarPic)) {
            customization.rightAvatar = avatarPic;
        }
        // Theme colours are read each time options are built, so updateOptions also picks up the
        // current theme.
        customization.titleBackgroundColor = ThemeManager.getThemeColor(R.attr.primary_textcolor);
        customization.titleBackBtnIconResId = R.drawable.ic_back_day;
        customization.topTipBarTextColor = ThemeManager.getThemeColor(R.attr.common_white_gray_54);
        customization.titleBarStyle = 1;
        customization.titleCenter = true;
        options.inputPanelOptions = new InputPanelOptions();
        options.inputPanelOptions.showActionPanel = true;
        options.inputPanelOptions.actionPanelOptions = new ActionPanelOptions();
        // The action panel is shown, but this provider supplies an empty list, so this code adds
        // no actions to it.
        options.inputPanelOptions.actionPanelOptions.actionListProvider = () -> new ArrayList<>();

        options.uiCustomization = customization;
        return options;
    }

    public static void updateOptions(String avatarPic) {
        Unicorn.updateOptions(options(avatarPic));
    }

    private static String getQiAppKey () {
        return OnlineParamUtils.getParamValueWithParamName("qy_key");
    }
}
