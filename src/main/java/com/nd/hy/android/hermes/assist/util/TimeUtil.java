/*
 * Converts between Date, Calendar, epoch milliseconds and formatted text, decodes two server time
 * encodings, and builds display strings such as relative times, mm:ss durations and weekday names.
 * Most conversions build a fresh SimpleDateFormat from a pattern, either one of the constants or
 * the caller's. They use the device's default time zone unless GMT+8 is set explicitly. One server
 * encoding carries a millisecond count between "(" and "+", and the other carries a local
 * date-time read in GMT+8. isToday compares the session's server time, truncated through the
 * minute pattern, with a parsed creation time.
 */
package com.nd.hy.android.hermes.assist.util;

import android.content.Context;
import android.text.TextUtils;

import com.nd.hy.android.hermes.assist.R;
import com.nd.hy.android.hermes.assist.AssistSession;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * 时间工具类
 */
public class TimeUtil {
    public static final String sdfHM = "HH:mm";
    public static final String sdfMD = "MM-dd";
    public static final String sdfMD1 = "MM月dd日";
    public static final String sdfMDHM = "MM-dd HH:mm";
    public static final String sdfYMD = "yyyy-MM-dd";
    public static final String sdfYMD1 = "yyyy年MM月dd日";
    public static final String sdfYMDDot = "yyyy.MM.dd";
    public static final String sdfYMDHM = "yyyy-MM-dd HH:mm";
    public static final String sdfYMDHMS = "yyyy-MM-dd HH:mm:ss";
    /**
     * The zeros are literal text in SimpleDateFormat, so this pattern prints the date followed by
     * a fixed 00:00:00.
     */
    public static final String sdfYMDHMS1 = "yyyy-MM-dd 00:00:00";
    public static final String sdfYMDHMSS = "yyyy-MM-dd HH:mm:ss SSS";

    /**
     * One day in seconds: 24 * 60 * 60 = 86,400.
     */
    private static final long DATETIME = 24 * 60 * 60;
    private static final String sdfToday = "今天HH:mm";
    private static final String sdfYesterday = "昨天HH:mm";
    private static final String sdfBeforeYesterday = "前天HH:mm";

    /**
     * 转换Calendar类型时间
     *
     * @param cal
     * @return
     */
    public static String parseDate(Calendar cal, String sdf) {
        if (null == cal) {
            return null;
        }
        // An empty pattern becomes the millisecond pattern here, whereas the Date overload would
        // fall back to the minute pattern.
        if (TextUtils.isEmpty(sdf)) {
            sdf = sdfYMDHMSS;
        }
        return parseDate(cal.getTime(), sdf);
    }

    /**
     * 转换Date类型时间
     *
     * @param date
     * @return
     */
    public static String parseDate(Date date, String sdf) {
        if (date == null) {
            return null;
        }
        if (TextUtils.isEmpty(sdf)) {
            sdf = sdfYMDHM;
        }
        SimpleDateFormat format = new SimpleDateFormat(sdf);
        return format.format(date);
    }

    /**
     * 字符串转换为Date
     *
     * @param date
     * @param sdf
     * @return
     */
    public static Date parseDate(String date, String sdf) {
        if (TextUtils.isEmpty(date)) {
            return null;
        }
        if (TextUtils.isEmpty(sdf)) {
            sdf = sdfYMDHMSS;
        }
        try {
            return new SimpleDateFormat(sdf).parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
            // Any ParseException is printed and reported as null, which is the same result as
            // empty input.
            return null;
        }
    }

    /**
     * 获取系统当前时间
     *
     * @return
     */
    public static String getCurDate() {
        Calendar calendar = Calendar.getInstance(); // 得到日历
        Date date = new Date();
        calendar.setTime(date);

        String curDate = "";
        // Fields are not zero-padded, and the date and time are joined by a hyphen, e.g. month 3,
        // day 7 at 9:05:03 ends in -3-7-9:5:3.
        curDate += calendar.get(Calendar.YEAR);
        curDate += "-";
        // Calendar.MONTH counts from 0, so one is added.
        curDate += calendar.get(Calendar.MONTH) + 1;
        curDate += "-";
        curDate += calendar.get(Calendar.DATE);
        curDate += "-";
        curDate += calendar.get(Calendar.HOUR_OF_DAY);
        curDate += ":";
        curDate += calendar.get(Calendar.MINUTE);
        curDate += ":";
        curDate += calendar.get(Calendar.SECOND);
        return curDate;
    }

    public static Date parseServerTime(String serverTime) {
        if (TextUtils.isEmpty(serverTime))
            return new Date();

        // 取出"("与"+"之间的毫秒数
        String[] split = serverTime.split("\\(");
        // For text like abc(1234+0800), the digits 1234 become epoch milliseconds. Text without
        // "(" throws ArrayIndexOutOfBoundsException. Without "+", the rest of the string fails to
        // parse, the error is printed and the epoch instant 0 is returned. Empty input returns the
        // current time instead.
        String[] longTime = split[1].split("\\+");
        long time = 0;
        try {
            time = Long.parseLong(longTime[0]);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return new Date(time);
    }

    public static long parseJavaServerTime(String serverTime) {
        if (TextUtils.isEmpty(serverTime)) {
            return 0;
        }

        // Splitting on "." drops fractional seconds, so text ending T10:20:30.123 is read only up
        // to :30. The wall time is interpreted in GMT+8, and unparseable text returns 0.
        String[] split = serverTime.split("\\.");
        long time = 0;
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            dateFormat.setTimeZone(TimeZone.getTimeZone("GMT+8"));
            Date formatDateTime = dateFormat.parse(split[0]);
            time = formatDateTime.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return time;
    }

    /**
     * Uses the same extraction and failure cases as parseServerTime, but empty input gives 0
     * rather than the current time.
     */
    public static long parseServerMill(String serverTime) {
        if (TextUtils.isEmpty(serverTime))
            return 0;

        // 取出"("与"+"之间的毫秒数
        String[] split = serverTime.split("\\(");
        String[] longTime = split[1].split("\\+");
        long time = 0;
        try {
            time = Long.parseLong(longTime[0]);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return time;
    }

    /**
     * 开赛时间格式化，使用GMT+8时区
     */
    public static String getRaceTime(String dateTime, String format) {
        Date start = parseServerTime(dateTime);
        SimpleDateFormat f = new SimpleDateFormat(format);
        // The output zone is fixed to GMT+8 whatever the device zone is. Empty input formats the
        // current time.
        f.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        String shortDate = f.format(start);
        return shortDate;
    }

    public static String getTimeShort(Date date) {
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
        String dateString = formatter.format(date);
        return dateString;
    }

    /**
     * 将毫秒时间转换为指定格式的字符串
     *
     * @return
     */
    public static String longToString(long currentTime, String formatType) throws ParseException {
        Date date = longToDate(currentTime, formatType); // long类型转成Date类型
        String strTime = dateToString(date, formatType); // date类型转成String
        return strTime;
    }

    /**
     * 将毫秒时间按指定格式转换为Date
     *
     * @param currentTime 要转换的long类型的时间
     * @param formatType  要转换的时间格式
     * @return
     * @throws ParseException
     */
    public static Date longToDate(long currentTime, String formatType) throws ParseException {
        // Round-trips through the pattern, which drops every field the pattern lacks, e.g. with
        // yyyy-MM-dd the result is local midnight of that day. longToString therefore prints the
        // same text as formatting the original instant directly.
        Date dateOld = new Date(currentTime); // 根据long类型的毫秒数生命一个date类型的时间
        String sDateTime = dateToString(dateOld, formatType); // 把date类型的时间转换为string
        Date date = stringToDate(sDateTime, formatType); // 把String类型转换为Date类型
        return date;
    }

    /**
     * 将Date按指定格式转换为字符串
     *
     * @param dateDate
     * @param k
     * @return
     */
    public static String dateToString(Date dateDate, String k) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(k);
        String dateString = dateFormat.format(dateDate);
        return dateString;
    }

    /**
     * 将字符串按指定格式转换为Date
     *
     * @param strDate
     * @return
     */
    public static Date stringToDate(String strDate, String k) throws ParseException {
        SimpleDateFormat myFmt2 = new SimpleDateFormat(k);
        Date date = myFmt2.parse(strDate);
        return date;
    }

    /**
     * 时间格式 xx:xx
     *
     * @param duration 单位 ms
     * @return
     */
    public static String convertLongToString(long duration) {
        // Milliseconds are truncated to whole seconds and minutes are not capped. So 3,725,000 ms
        // gives 62:05, and durations of 100 minutes or more print three minute digits.
        long seconds = duration / 1000;
        long minutes = seconds / 60;

        StringBuffer time = new StringBuffer();
        if (minutes > 0) {
            if (minutes <= 9) {
                time.append("0");
            }
            time.append(minutes);
            seconds -= minutes * 60;
        } else {
            time.append("00");
        }

        time.append(":");

        if (seconds <= 9) {
            time.append("0");
        }
        time.append(seconds);
        return time.toString();
    }

    /**
     * 格式化日期
     *
     * @param myContext     上下文
     * @param dateTimeLocal 时间戳（毫秒）
     */

    public static String formatDate(Context myContext, long dateTimeLocal) {

        String result = null;
        long timeMillis = Calendar.getInstance().getTimeInMillis();
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.MILLISECOND, 0);

        // beginOfDay is today's local midnight; anything earlier prints the full date and time.
        long beginOfDay = c.getTimeInMillis();
        if (dateTimeLocal >= beginOfDay) {
            // Because a minute is added before comparing, timestamps in the future also get the
            // just-now text.
            if (dateTimeLocal + 60 * 1000 >= timeMillis) {
                result = myContext.getResources().getString(R.string.just_now);
            } else if (dateTimeLocal + 60 * 60 * 1000 >= timeMillis && dateTimeLocal < timeMillis) {
                SimpleDateFormat simpleDateFormatShot = new SimpleDateFormat("mm");
                // The gap, which is under an hour here, is formatted as an instant with pattern
                // mm, and the two digits are parsed back into the minute count.
                int minute = Integer.valueOf(simpleDateFormatShot.format(timeMillis - dateTimeLocal));
                result = String.format(myContext.getResources().getString(R.string.format_n_minute_before), minute);
            } else {
                SimpleDateFormat simpleDateFormatShot = new SimpleDateFormat("HH:mm");
                result = simpleDateFormatShot.format(dateTimeLocal);
            }
        } else {
            SimpleDateFormat simpleDateFormatShot = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            result = simpleDateFormatShot.format(dateTimeLocal);
        }
        return result;
    }

    /**
     * 格式化日期
     *
     * @param dateTimeLocal 时间戳（毫秒）
     * @param format        日期格式
     * @return 格式化好的日期
     */
    public static String longConvertString(long dateTimeLocal, String format) {
        SimpleDateFormat simpleDateFormatShot = new SimpleDateFormat(format);
        // An empty format falls back to the minute pattern inside parseDate.
        return TimeUtil.parseDate(new Date(dateTimeLocal), format);
    }

    public static String getWeek(long daytime) {
        String weekDays[] = {"星期天", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};
        String s;
        SimpleDateFormat simpleDateFormatShot = new SimpleDateFormat("yyyy-MM-dd");
        s = simpleDateFormatShot.format(new Date(daytime));
        Calendar cal = Calendar.getInstance();
        try {
            cal.setTime(simpleDateFormatShot.parse(s));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting one indexes
        // weekDays, which starts at Sunday.
        int w = cal.get(Calendar.DAY_OF_WEEK) - 1;
        if (w < 0) w = 0;
        return weekDays[w];
    }

    /**
     * 转换时间格式
     *
     * @param duration 秒
     * @return
     */
    public static String timeFormat(long duration) {

        // The argument is seconds truncated to int. Hours appear only from 3600 up, e.g. 3725
        // gives 01:02:05 and 125 gives 02:05.
        int seconde = (int) duration;
        if (seconde == 0) {
            return "00:00";
        }
        int minutes = seconde / 60;
        int hour = minutes / 60;
        if (hour > 0) {
            return String.format("%02d:%02d:%02d", hour, minutes % 60, seconde % 60);
        } else {
            return String.format("%02d:%02d", minutes % 60, seconde % 60);
        }
    }

    public static boolean isToday(String createTimeYMDHM) {
        try {
            Date serverTime = TimeUtil.longToDate(AssistSession.getInstance().getServerTime(), TimeUtil.sdfYMDHM);
            String serverTimeStr = TimeUtil.dateToString(serverTime, TimeUtil.sdfMD);

            Date theCreateTime = DateUtil.format(createTimeYMDHM);
            String cTime = TimeUtil.dateToString(theCreateTime, TimeUtil.sdfMD);

            // Only month and day are compared, so the same date in another year also counts as
            // today. A ParseException from either side returns false.
            return serverTimeStr.equals(cTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return false;
    }
}
