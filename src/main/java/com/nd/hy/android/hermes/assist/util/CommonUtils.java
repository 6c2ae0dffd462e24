/*
 * Collects static helpers used across the app: dp, sp and pixel conversion, number, price and time
 * formatting, network checks, validators for names, ID numbers, phones, QQ numbers and e-mail,
 * screen and dialog size queries, and small UI and app-level actions. The class holds no state of
 * its own. The feature flags read and write SharedPreferences, and several methods reach the
 * AssistModule, AssistSession and AppContextHolder singletons. getPathParameters filters its
 * values through isNumeric, and isNewFeature and setIsNewFeature must build the same preference
 * key.
 */
package com.nd.hy.android.hermes.assist.util;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.nd.hy.android.commons.ui.dialog.DialogHelper;
import com.nd.hy.android.commons.util.agent.DensityUtil;
import com.nd.hy.android.hermes.assist.AssistModule;
import com.nd.hy.android.hermes.assist.AssistSession;
import com.nd.hy.android.hermes.assist.R;
import com.nd.hy.android.hermes.assist.view.base.Jump2LoginOrRegisterDialogFragment;
import com.nd.hy.android.hermes.assist.view.d.ThemeManager;
import com.nd.hy.android.hermes.frame.HermesApp;
import com.nd.hy.android.hermes.frame.base.AppContextHolder;
import com.nd.smartcan.commons.util.language.StringUtils;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CommonUtils {

    /**
     * 通用View方法<br>
     * 将dp值转换为px值
     *
     * @param context
     * @param dpInt   dp值
     * @return
     */
    public static int convertDpToPx(Context context, int dpInt) {
        float dp = (float) dpInt;
        // applyDimension multiplies by the display density and Math.round rounds to nearest, e.g.
        // 3dp at density 2.75 gives 8.25, then 8.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
    }

    /**
     * 通用View方法<br>
     * 将sp值转换为px值
     *
     * @param spVal
     * @return
     */
    public static int sp2px(Context context, float spVal) {
        final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        // Subtracting 0.5 before the int cast truncates, so 14sp at scaledDensity 2.0 gives 27.5,
        // then 27 rather than 28.
        return (int) (spVal * fontScale - 0.5f);
    }

    /**
     * 格式化百分比数字
     *
     * @param number 数字
     * @param digits 最少保留的小数位数
     * @return String
     */
    public static String formatPercentNumber(double number, int digits) {
        NumberFormat nf = NumberFormat.getPercentInstance();
        // The percent format multiplies by 100 and RoundingMode.DOWN truncates extra digits, e.g.
        // 0.12345 with digits 1 gives 12.3% in the default locale; raising the minimum fraction
        // digits also lifts the maximum, which is 0 for a percent instance.
        nf.setRoundingMode(RoundingMode.DOWN);
        nf.setMinimumFractionDigits(digits);
        return nf.format(number);
    }

    /**
     * 格式化数字
     *
     * @param number 数字
     * @param digits 最多保留的小数位数
     * @return String
     */
    public static String formatNumber(double number, int digits) {
        NumberFormat nf = NumberFormat.getInstance();
        // Only the maximum is capped, so trailing zeros drop and default HALF_EVEN rounding
        // applies: 3.14159 with 2 gives 3.14, 2.0 gives 2, and grouping separators follow the
        // default locale.
        nf.setMaximumFractionDigits(digits);
        return nf.format(number);
    }

    /**
     * 使用java正则表达式去掉多余的.与0
     *
     * @param s
     * @return
     */
    public static String subZeroAndDot(String s) {
        // Only strings with a dot after the first character are trimmed, so "100" keeps its zeros;
        // the end anchor makes the reluctant 0+? still strip every trailing zero: "12.500" becomes
        // "12.5", and "12.000" becomes "12." then "12".
        if (s.indexOf(".") > 0) {
            s = s.replaceAll("0+?$", "");//去掉多余的0
            s = s.replaceAll("[.]$", "");//如最后一位是.则去掉
        }
        return s;
    }

    /**
     * 格式化时间
     *
     * @param time0
     * @return
     */
    public static String formatUseTime(final long time0) {
        // Input is seconds; output is minutes, an apostrophe, then seconds, each padded to two
        // digits, so 125 gives "02'05". Minutes are not capped, so 6000 gives "100'00".
        long time1 = time0 % 60;
        long time2 = time0 / 60;
        StringBuffer strTime = new StringBuffer();
        if (time2 <= 9)
            strTime.append("0");
        strTime.append(time2).append("'");

        if (time1 <= 9)
            strTime.append("0");
        strTime.append(time1);

        return strTime.toString();
    }

    /**
     * 检查当前网络是否联网
     *
     * @param context
     * @return
     */
    public static boolean isNetworkConnected(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        }
        // True if any listed network, not only the active one, reports CONNECTED; a null context,
        // manager or list gives false.
        NetworkInfo[] networkInfos = connectivityManager.getAllNetworkInfo();
        if (networkInfos != null) {
            for (int i = 0; i < networkInfos.length; i++) {
                if (networkInfos[i].getState() == NetworkInfo.State.CONNECTED) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 计算对话框高度：屏幕高度除去状态栏和 96dp 后的一半，再减去 30dp
     *
     * @param activity
     * @return
     */
    public static int getDisplayHeight(FragmentActivity activity) {
        Rect rect = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        // The top of the visible frame is the height taken by the status bar, which is left out of
        // the dialog height.
        int notificationBarHeight = rect.top;

        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int dialogHeight = (int) ((dm.heightPixels - DisplayUtil.dip2px(96.0f, dm.density) - notificationBarHeight) / 2.0f);
        int marginTop = DisplayUtil.dip2px(30.0f, dm.density);
        dialogHeight -= marginTop;
        return dialogHeight;
    }


    /**
     * 显示登录注册页面
     */
    public static void showLogonOrRegisterDialog(FragmentManager fragmentManager) {
        DialogHelper.showDialog(fragmentManager, new DialogHelper.DialogBuilder<DialogFragment>() {
            @Override
            public DialogFragment build() {
                // The builder returns a new Jump2LoginOrRegisterDialogFragment each time
                // DialogHelper asks for one.
                return new Jump2LoginOrRegisterDialogFragment();
            }
        }, "");
    }

    /**
     * 格式化字符串 在每个字符后加一个换行符使每个字换行
     *
     * @param str
     * @return
     */
    public static String formatStringToNextLine(String str) {
        // Null or empty input returns null, not an empty string; every character, the last
        // included, is followed by a newline, so "ab" becomes a, newline, b, newline.
        if (TextUtils.isEmpty(str)) {
            return null;
        }
        StringBuffer sbf = new StringBuffer();
        for (int i = 0; i < str.length(); i++) {
            sbf.append(String.valueOf(str.charAt(i)));
            sbf.append("\n");
        }
        return sbf.toString();
    }

    /**
     * 将以分为单位的价格格式化为元
     *
     * @param price 价格（分）
     * @return
     */
    public static String getFormatPrice(int price) {
        DecimalFormat f = new DecimalFormat("##.##");
        // Cents are divided by 100 as a float; "##.##" keeps at most two decimals and drops
        // trailing zeros, so 1999 gives "¥ 19.99", 1050 gives "¥ 10.5" and 1000 gives "¥ 10".
        return String.format("¥ %s", f.format(price * 1.0f / 100));
    }


    public static boolean isNewFeature(Context context, String keyname) {
        // Each feature uses a preferences file named keyname, keyed by keyname + user id + session
        // status, so the flag is tracked per user and per status and reads true until
        // setIsNewFeature stores false.
        return context.getSharedPreferences(keyname, 0).getBoolean(keyname + AssistModule.INSTANCE.getUserState().getUserId() + AssistSession.getInstance().getStatus(), true);
    }

    /**
     * 不再是新版本
     */
    public static void setIsNewFeature(Context context, String keyname) {
        // The key must match isNewFeature's exactly; commit writes synchronously, so the next
        // isNewFeature call already reads false.
        context.getSharedPreferences(keyname, 0).edit().putBoolean(keyname + AssistModule.INSTANCE.getUserState().getUserId() + AssistSession.getInstance().getStatus(), false).commit();
    }

    /**
     * 当前是否是手机网络
     *
     * @param context
     * @return
     */
    public static boolean isMobile(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Only the active network counts, and no active network gives false; isWifi runs the same
        // check for TYPE_WIFI.
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
            return true;
        } else {
            return false;
        }

    }

    /**
     * 是否wifi联网
     *
     * @param context
     * @return
     */
    public static boolean isWifi(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 几秒后结束程序
     */
    public static void timeVoid() {
        final Timer timer = new Timer();
        TimerTask task = new TimerTask() {
            public void run() {
                HermesApp.terminate();
                timer.cancel();
            }
        };
        // The task fires once after 3 * 1000 ms on the timer's own thread, terminates the app,
        // then cancels the timer so its thread can end.
        timer.schedule(task, 1 * 1000 * 3);
    }

    /**
     * 是否需要为 URL 添加 accessToken
     *
     * @param url
     * @return
     */
    public static boolean needAddAccessToken2Url(String url) {
        // Without registration no token is added. Otherwise the host must be learn.example or end
        // in .learn.example, so a.learn.example matches and notlearn.example does not; a URL with
        // no host gives false.
        if (AssistModule.INSTANCE.isNoneRegisterState()) {
            return false;
        }
        Uri uri = Uri.parse(url);
        String host = uri.getHost();
        return host != null && (host.equals("learn.example") || host.endsWith(".learn.example"));
    }

    /**
     * 为了旋转广告的下面的点点点
     *
     * @param context
     * @param adViews
     * @param ll
     * @param isAbove6
     * @param i        isAbove6 为 true 且 i >= 2 时小圆点不可见
     */
    public static void initAdDots(final Context context, List<View> adViews, LinearLayout ll, boolean isAbove6, int i) {
        if (context == null || adViews == null || ll == null) {
            return;
        }
        // 创建底部指示器( 小圆点 )
        View vPointView = new View(context);
        // Each call adds exactly one 4dp x 4dp dot with 4dp left and right margins, added to both
        // the adViews list and the container.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DensityUtil.dpToPx(context, 4.0f), DensityUtil.dpToPx(context, 4.0f));
        params.setMargins(DensityUtil.dpToPx(context, 4.0f), 0, DensityUtil.dpToPx(context, 4.0f), 0);
        vPointView.setBackgroundResource(ThemeManager.getThemeResourceId(R.attr.ic_ad_point_normal));
        vPointView.setLayoutParams(params);
        if (isAbove6 && i >= 2) {
            vPointView.setVisibility(View.INVISIBLE);
        }
        adViews.add(vPointView);

        ll.addView(vPointView);
    }

    /**
     * 是否是合法姓名（中文或英文）
     *
     * @param name
     * @return
     */
    public static boolean isIDcartName(String name) {
        // matches() needs the whole string to be 2 to 7 CJK characters or 3 to 10 Latin letters;
        // mixed scripts, spaces and dots fail.
        String regex = "(([\u4E00-\u9FA5]{2,7})|([a-zA-Z]{3,10}))";
        Pattern p = Pattern.compile(regex);

        Matcher m = p.matcher(name);
        return m.matches();
    }

    /**
     * 身份证号码验证
     *
     * @param idCart
     * @return
     */
    public static boolean isIDCartNum(String idCart) {
        // 18位身份证号，最后一位可以为 x 或 X
        if (!idCart.matches("\\d{17}(\\d|x|X)$")) {
            return false;
        }
        // Characters 6 to 9 hold the year, 10 to 11 the month and 12 to 13 the day; the month must
        // be 1 to 12 and the day 1 to 31 whatever the month.
        Date dNow = new Date();
        SimpleDateFormat dateFor = new SimpleDateFormat("yyyyMMdd");
        int ndata = Integer.parseInt(dateFor.format(dNow).toString());// 获取当前时间，转成数字，便于计算;

        // 判断年份的合理性
        if (Integer.parseInt(idCart.substring(6, 10)) < 1900
                || Integer.parseInt(idCart.substring(6, 10)) > ndata)
            return false;
        // 判断月份的合理性
        if (Integer.parseInt(idCart.substring(10, 12)) < 1
                || Integer.parseInt(idCart.substring(10, 12)) > 12)
            return false;
        // 判断日期的合理性
        if (Integer.parseInt(idCart.substring(12, 14)) < 1
                || Integer.parseInt(idCart.substring(12, 14)) > 31)
            return false;
        // Weights for the first 17 digits; their weighted sum mod 11 indexes ValideCode, whose
        // entry must equal the 18th character.
        String[] Wi = { "7", "9", "10", "5", "8", "4", "2", "1", "6", "3", "7",
                "9", "10", "5", "8", "4", "2" };        // 加权因子
        // 身份证验证位值，10代表X
        String[] ValideCode = { "1", "0", "x", "9", "8", "7", "6", "5", "4",
                "3", "2" };
        // 计算校验位
        int[] idcartnum = new int[18];
        for (int i = 0; i < 17; i++) {
            // The regex already made the first 17 characters digits, so Character.digit never
            // returns -1 here.
            idcartnum[i] = Character.digit(idCart.charAt(i), 10);
        }
        int TotalmulAiWi = 0;
        for (int i = 0; i < 17; i++) {
            TotalmulAiWi = TotalmulAiWi + idcartnum[i] * Integer.parseInt(Wi[i]);
        }

        // A weighted sum of 189 gives 189 % 11 = 2, so the last character must be x or X; the
        // remainder is always 0 to 10, within ValideCode's 11 entries.
        int modValue = TotalmulAiWi % 11;// 计算模

        String strVerifyCode = ValideCode[modValue];

        // equalsIgnoreCase lets an upper-case X match the lower-case x in ValideCode.
        if (!strVerifyCode.equalsIgnoreCase(idCart.substring(17))) {
            return false;
        }
        return true;
    }

    /**
     * 是否是手机号码（只校验长度为 11）
     *
     * @param mobileNums
     * @return
     */
    public static boolean isMobilePhone(String mobileNums) {
        return mobileNums.length() == 11;
    }

    /**
     * 是否是qq号码
     *
     * @param qq
     * @return
     */
    public static boolean isQQ(String qq) {
        if (TextUtils.isEmpty(qq)) {
            return false;
        }
        // A digit 1 to 9 followed by 4 to 10 digits, so 5 to 11 digits in all: "10001" passes,
        // while "01234" and "1234" fail.
        String QQRegx = "^[1-9][0-9]{4,10}$";
        Pattern p1 = Pattern.compile(QQRegx);
        Matcher m1 = p1.matcher(qq);
        return m1.matches();
    }

    /**
     * 是否是邮箱
     */
    public static boolean isEmail(String strEmail) {
        if (strEmail == null) {
            return false;
        }
        String strPattern = "^([a-z0-9A-Z]+[-|\\.]?)+[a-z0-9A-Z]@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$";
        Pattern p = Pattern.compile(strPattern);
        Matcher m = p.matcher(strEmail);
        return m.matches();
    }

    /**
     * 获取当前app的进程名
     *
     * @param context
     * @return
     */
    public static String getCurrentProcessName(Context context) {

        int pid = android.os.Process.myPid();

        String processName = "";

        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        // Scans every running app process for this pid; if none matches, the empty string is
        // returned.
        for (ActivityManager.RunningAppProcessInfo process : am.getRunningAppProcesses()) {

            if (process.pid == pid) {

                processName = process.processName;

            }

        }

        return processName;

    }

    /**
     * 获取path中 实际参数
     *
     * @param path
     * @param template
     * @return
     */
    public static Map<String, String> getPathParameters(String path, String template) {
        Map<String, String> parameters = new HashMap<String, String>();
        if (StringUtils.isEmpty(path) || StringUtils.isEmpty(template)) {
            return parameters;
        }
        // Both are split on "/" and must have the same segment count; a leading slash yields an
        // empty first segment in both, so "/course/${courseId}/detail" against
        // "/course/123/detail" gives {courseId=123}.
        String[] templateArr = template.split("/");
        String[] pathArr = path.split("/");
        if (templateArr.length != pathArr.length) {
            return parameters;
        }
        //遍历template，找到${}里面对应的值，并且放到parameters里面
        for (int i = 0; i < templateArr.length; i++) {
            String templateParam = templateArr[i];
            if (templateParam.startsWith("${") && templateParam.endsWith("}")) {
                String key = templateParam.replace("${", "").replace("}", "");
                String value = pathArr[i];
                // Only values passing isNumeric are kept, so "/course/abc/detail" gives an empty
                // map; an empty segment or a lone sign still passes.
                if (isNumeric(value)) {
                    parameters.put(key, value);
                }
            }
        }
        return parameters;

    }

    /**
     * 是否是可带正负号的数字串
     *
     * @param str
     */
    public static boolean isNumeric(String str) {
        // \d* allows zero digits, so "", "-" and "+" match along with "42" and "-7", while "1.5"
        // does not.
        Pattern pattern = Pattern.compile("^[-\\+]?[\\d]*$");
        return pattern.matcher(str).matches();
    }

    /**
     * 取得屏幕的宽高
     *
     * @return
     */
    public static Point getWindowSize() {
        DisplayMetrics dm = new DisplayMetrics();
        // The size comes from the default display via the application context, not from any
        // activity window.
        WindowManager windowManager = (WindowManager) AppContextHolder.getContext().getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay()
                .getMetrics(dm);
        return new Point(dm.widthPixels, dm.heightPixels);
    }
}
