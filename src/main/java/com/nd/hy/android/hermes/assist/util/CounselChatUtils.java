/*
 * Wraps the xiaoneng chat SDK, SdkManager2, for the human counselling chat: it initialises the
 * SDK, logs in and out, reports visited pages as trail actions and opens the chat screen. Opening
 * a chat reads the trail parameters, assistant name and last time from AssistSession, and the
 * setting id from online parameters. Those values must be in place first for the chat to carry
 * them. Reports from other screens, such as the pay-success page, go through the same startAction
 * call.
 */
package com.nd.hy.android.hermes.assist.util;

import android.content.Context;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.text.TextUtils;

import cn.xiaoneng.message2.SdkManager2;
import cn.xiaoneng.model.ChatParams;
import cn.xiaoneng.model.CoreAccessor;
import cn.xiaoneng.model.TrailParams;

import com.nd.hy.android.hermes.assist.AssistSession;
import com.nd.hy.android.hermes.assist.R;
import com.nd.hy.android.hermes.assist.base.BaseConfig;
import com.nd.hy.android.hermes.frame.base.AppContextHolder;

public class CounselChatUtils {

    /**
     * Online-parameter name whose value is "on", "off", or dash-separated session statuses.
     */
    private final static String PARAM_KEY = "ai_counsel";



    /**
     * 在线参数取不到时，使用 AssistSession 中的 id
     *
     * @return setting id
     */
    private static String getSettingId() {
        // The online value wins; an empty or missing one falls back to AssistSession's assistant
        // id.
        String settingId = OnlineParamUtils.getParamValueWithParamName("setting_id");
        settingId = TextUtils.isEmpty(settingId) ? AssistSession.getInstance().getAssistantId() : settingId;
        return settingId;
    }

    /**
     * 启动人工辅导页面
     *
     * @param context
     */
    public static void toCounselChat(Context context) {
        toXNCounselChat(context);

    }



    /**
     * 是否开启了 ”AI 智能辅导“ 功能
     */
    private static boolean isToAICounselChat() {
        String dataType = OnlineParamUtils.getParamValueWithParamName(PARAM_KEY);
        String pspId = AssistSession.getInstance().getPspId();

        //无数据，未开启 AI 智能辅导功能
        if (TextUtils.isEmpty(dataType) || dataType.equals("off")) {
            return false;
        }

        //校验主辅单个信息非空
        if (TextUtils.isEmpty(pspId)) {
            return false;
        }

        // A dash-separated value lists the session statuses that qualify, so "1-3" gives true for
        // status 3 and false for status 2. Without a dash, only exactly "on" gives true, so a
        // single "3" gives false.
        if (dataType.contains("-")) {
            String[] dataTypeArr = dataType.split("-");
            int status = AssistSession.getInstance().getStatus();
            for (String statusStr : dataTypeArr) {
                if (statusStr.equals(String.valueOf(status))) {
                    return true;
                }
            }
            return false;

        } else {
            return dataType.equals("on") ? true : false;
        }
    }


    /**
     * 打开小能人工辅导页面
     *
     * @param context
     * @param startTime 为 0 时使用上次记录的时间
     */
    private static void checkRecordAudioPermission(final Context context, final int startTime) {
        // Builds ChatParams from session state and opens the chat with the resolved setting id and
        // the assistant name.
        final ChatParams chatParams = new ChatParams();
        //轨迹参数
        TrailParams trailParams = AssistSession.getInstance().getChatSession();
        // Trail parameters held in the session are reported first, and their title becomes the
        // chat title.
        if (trailParams != null) {
            startAction(trailParams);
            chatParams.title = trailParams.ttl;
        }
        long time = startTime;
        // A startTime of 0 falls back to the session's last time, and if that is also 0 the
        // product item stays unset. Otherwise group, op and staff types are set to 1 and the time
        // becomes the item id, so 1500 gives "1500".
        if (time == 0) {
            time = AssistSession.getInstance().getLastTime();
        }
        if (time != 0) {
            chatParams.productItem.groupType = 1;
            chatParams.productItem.groupOp = 1;
            chatParams.productItem.staffType = 1;
            chatParams.productItem.itemId = "" + time;
        }
        SdkManager2.getInstance().openChat(context, getSettingId(), AssistSession.getInstance().getAssistantName(), chatParams);

    }

    public static void toXNCounselChat(Context context) {
        checkRecordAudioPermission(context, 0);
    }

    public static void toXNCounselChat(Context context, int startTime) {
        checkRecordAudioPermission(context, startTime);
    }

    /**
     * action上报函数
     *
     * @param trailParams
     */
    public static void startAction(TrailParams trailParams) {
        SdkManager2.getInstance().sendRequest(trailParams);
    }


    /**
     * 登录小能云
     */
    public static void loginXNSDK(String username, String password) {
        SdkManager2.getInstance().resumeSession(username, password, 0);
    }

    /**
     * 登出小能云
     */
    public static void logoutXNSDK() {
        SdkManager2.getInstance().setSdkListener(null);
        SdkManager2.getInstance().clearSessions();
        CoreAccessor.getCore().destroyAllSessions(false);
    }

    /**
     * 初始化小能 SDK
     */
    public static void initXNSDK(Context mContext, String siteid, String settingid) {
        SdkManager2.getInstance().setDebug(false);
        SdkManager2.getInstance().init(mContext, siteid, settingid);
    }

    /*
    * 人工辅导新消息提示音
    * */
    public static Ringtone initRingtone(Context context) {
        // Points an android.resource URI at the raw sound bundled in this app's package.
        Ringtone ringtone = RingtoneManager.getRingtone(context, Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.msgnotifyvoice));
        return ringtone;
    }

    public static void reportXNPaySuccessAction(long courseId) {
        TrailParams params = new TrailParams();
        params.ttl = AppContextHolder.getString(R.string.pay_success_page);
        // Reports the pay-success page as a trail action with the localised page title, e.g.
        // course 42 gives BASE_URL + "/course/42/paysuccess".
        params.url = BaseConfig.BASE_URL + "/course/" + courseId + "/paysuccess";
        CounselChatUtils.startAction(params);
    }


}
