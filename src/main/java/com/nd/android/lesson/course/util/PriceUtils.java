/*
 * Turns a PriceStrategy into display text and a sale status, and colors parts of price labels.
 * Prices arrive in hundredths and are shown with up to two decimals. Dates are compared with the
 * server time held by AssistSession. getSaleStatus uses formatCountdown for its countdown text,
 * which highlightTimeLabel can later color inside the full label.
 */
package com.nd.android.lesson.course.util;

import android.support.annotation.NonNull;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import com.gensee.utils.StringUtil;
import com.nd.android.lesson.R;
import com.nd.android.lesson.model.IdNamePair;
import com.nd.android.lesson.model.PriceStrategy;
import com.nd.hy.android.hermes.assist.AssistSession;
import com.nd.hy.android.hermes.assist.util.DateUtil;
import com.nd.hy.android.hermes.assist.view.d.ThemeManager;

import java.text.DecimalFormat;
import java.text.NumberFormat;

/**
 * 价格辅助类
 */
public class PriceUtils<T> {

    /**
     *  一个字符串，这个字符串是根据PriceStrategy的信息组装成的，可以做显示用的
     * @param priceStrategy 价格对象
     * @return 一个字符串，这个字符串是根据PriceStrategy的信息组装成的，可以做显示用的
     */
    public static String formatPrice(PriceStrategy priceStrategy) {

        if(priceStrategy == null) {
            return "";
        }

        String strForShow = "";
        // "##.##" drops trailing zeros, so 1990 shows as 19.9 and 2000 as 20.
        NumberFormat formatter = new DecimalFormat("##.##");
        // A zero maximum price yields an empty string. Sale type 1 shows the sale price. Otherwise
        // equal bounds show one price, and differing bounds show the minimum with a 起 suffix, so
        // 990 and 5000 give "9.9 起".
        if (priceStrategy.getMaxPrice() != 0) {
            if (priceStrategy.getSaleType() == 1) { // 促销价
                double promotionChargeForShow = priceStrategy.getSalePrice() * 1.0 / 100;
                strForShow = formatter.format(promotionChargeForShow);
            } else {
                if (priceStrategy.getMaxPrice() == priceStrategy.getMinPrice()) {
                    double maxChargeForShow = priceStrategy.getMaxPrice() * 1.0 / 100;
                    strForShow = formatter.format(maxChargeForShow);
                } else {
                    double maxChargeForShow = priceStrategy.getMaxPrice() * 1.0 / 100;
                    formatter.format(maxChargeForShow);
                    double minChargeForShow = priceStrategy.getMinPrice() * 1.0 / 100;
                    strForShow = formatter.format(minChargeForShow) + " 起";
                }
            }
        }
        return strForShow;
    }

    /**
     * The codes are -1 for no strategy, 0 before the sale begins (with a countdown to the start),
     * 1 once the end date has passed, 3 when the sale ends within ten days (with a countdown to
     * the end), and 2 otherwise with no text. The start is checked first, so a sale that has not
     * begun is reported as 0 even if its end is near.
     */
    public static IdNamePair getSaleStatus(PriceStrategy priceStrategy) {
        if (priceStrategy == null) {
            return new IdNamePair(-1, "");
        }
        String saleBeginDate = priceStrategy.getSaleBeginDate();
        if (!StringUtil.isEmpty(saleBeginDate)) {
            long saleBeginDateTime = DateUtil.formatLong(saleBeginDate) - AssistSession.getInstance().getServerTime();
            if(saleBeginDateTime > 0) {
                return new IdNamePair(0, formatCountdown(priceStrategy.getSaleBeginDate()));
            }
        }
        String saleEndDate = priceStrategy.getSaleEndDate();
        if (!TextUtils.isEmpty(saleEndDate))  {
            long saleEndDateTime = DateUtil.formatLong(saleEndDate) - AssistSession.getInstance().getServerTime();
            if(saleEndDateTime < 0L) {
                return new IdNamePair(1, "已停售");
            }
            // Whole days are truncated, so 10 days 23 hours still counts as 10 and gets code 3.
            int saleEndDataTimeDay = (int)(saleEndDateTime / (1000*3600*24L));
            if(saleEndDataTimeDay <= 10) {
                return new IdNamePair(3, formatCountdown(priceStrategy.getSaleEndDate()));

            }
        }
        return new IdNamePair(2, "");
    }

    /**
     * 根据倒计时的日期，算出还剩多少天 or 小时 or 分钟 or 秒
     */
    public static String formatCountdown(String endDate) {
        // Uses the largest unit whose truncated count is positive: 90 minutes left is 5,400,000
        // ms, which gives 0 days and then "1 小时". Less than one second left, or a past date, gives
        // an empty string.
        if(StringUtil.isEmpty(endDate))
            return "";
        long endTime = DateUtil.formatLong(endDate);
        long serverTime = AssistSession.getInstance().getServerTime();
        long timeInMillis = endTime - serverTime;

        String formatted = "";
        int time = (int) (timeInMillis / (1000 * 3600 * 24L));
        if (time > 0) {
            formatted = time + " 天";
        } else {
            time = (int) (timeInMillis / (1000 * 3600L));
            if (time > 0) {
                formatted = time + " 小时";
            } else {
                time = (int) (timeInMillis / (1000 * 60L));
                if (time > 0) {
                    formatted = time + " 分钟";
                } else {
                    time = (int) (timeInMillis / 1000);
                    if (time > 0){
                        formatted = time + " 秒";
                    }
                }
            }
        }
        return formatted;
    }

    @NonNull
    public static Spannable highlightTimeLabel(IdNamePair saleStatus, CharSequence priceStr) {
        Spannable priceHighLight;
        priceHighLight = new SpannableString(priceStr);

        String name = saleStatus.getName();
        int startIndex = priceStr.length() - name.length();
        int endIndex = 0 + startIndex + name.length();
        if (name.contains("小时") || name.contains("分钟")) {
            endIndex -= 2;
        } else {
            endIndex--;
        }
        priceHighLight.setSpan(new ForegroundColorSpan(
                        ThemeManager.getThemeColor(R.attr.color_primary_color_dark_blue)), startIndex, endIndex,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return priceHighLight;
    }

    /**
     * Colors the text between the first 余 and the first 件, and separately between the first 余 and
     * the first 名, so "剩余12件" highlights 12.
     */
    public static Spannable highlightRemainingCount(CharSequence priceStr) {
        Spannable priceHighLight;
        priceHighLight = new SpannableString(priceStr);

        String st = priceStr.toString();

        if(st.contains("件") && st.contains("余")) {
            priceHighLight.setSpan(
                    new ForegroundColorSpan(
                            ThemeManager.getThemeColor(R.attr.color_primary_color_dark_blue)),
                            st.indexOf('余') + 1, st.indexOf("件"), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        if(st.contains("名") && st.contains("余")) {
            priceHighLight.setSpan(
                    new ForegroundColorSpan(
                            ThemeManager.getThemeColor(R.attr.color_primary_color_dark_blue)),
                            st.indexOf('余') + 1, st.indexOf("名"), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return priceHighLight;
    }

}
