/*
 * Builds and opens the home screen's shortcut entries, binds its ad banner, and adds small date,
 * course and counter helpers. createEntries finds the feature's ModuleBasic with findModuleBasic,
 * picks enabled modules with findModule, and turns them into HomeEntry items. The type codes on
 * those items are the same codes openEntry switches on to start an activity. The other static
 * methods stand alone: minutesBetween underlies the two start-time checks, and parseDate and
 * formatDate each build their own formatter per call.
 */
package com.hy.up91.android.edu.view.main.v2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.hy.up91.android.edu.service.model.Course;
import com.hy.up91.android.edu.service.model.CourseSpecial;
import com.hy.up91.android.edu.view.activity.MainActivity;
import com.hy.up91.android.edu.view.activity.MyCollectionActivity;
import com.hy.up91.android.edu.view.activity.MyErrowQuestionActivity;
import com.hy.up91.android.edu.view.activity.MyNoteActivity;
import com.hy.up91.android.edu.view.main.v2.entry.HomeEntry;
import com.nd.android.lesson.model.CourseBuyInfo;
import com.nd.hy.android.hermes.assist.ad.AdConfig;
import com.nd.hy.android.hermes.assist.ad.AdView;
import com.nd.hy.android.hermes.assist.model.Advertisement;
import com.nd.hy.android.hermes.assist.util.MixedUtils;
import com.nd.hy.android.hermes.assist.util.TimeUtil;
import com.nd.hy.android.hermes.assist.view.d.ThemeManager;
import com.nd.hy.android.hermes.frame.base.AppContextHolder;
import com.umeng.analytics.MobclickAgent;
import com.up591.android.R;
import com.up91.android.exercise.mock.MockExamActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public final class HomeEntryUtils {
    /**
     * Returns the first ModuleBasic whose type equals the given type. It returns null when the
     * course, its list or any match is absent, and with duplicate types the earliest one wins.
     */
    public static CourseSpecial.ModuleBasic findModuleBasic(CourseSpecial courseSpecial, int type) {
        if (courseSpecial == null) {
            return null;
        }
        if (courseSpecial.getModuleBasices() == null) {
            return null;
        }
        for(CourseSpecial.ModuleBasic moduleBasic : courseSpecial.getModuleBasices()) {
            if (moduleBasic.getType() == type) {
                return moduleBasic;
            }
        }
        return null;
    }

    /**
     * Same first-match search over a module list; a null list yields null rather than an
     * exception.
     */
    public static CourseSpecial.Module findModule(List<CourseSpecial.Module> modules, int type) {
        if (modules == null) {
            return null;
        }
        for (CourseSpecial.Module module : modules) {
            if (type == module.getType()) {
                return module;
            }
        }
        return null;
    }

    // 创建顶部按钮
    public static List<HomeEntry> createEntries(Context context, CourseSpecial courseSpecial, int featureType) {
        // Up to three optional entries come first, in the order race, mock exam, paper, and each
        // needs an existing ModuleBasic and an enabled matching module. Wrong questions,
        // collection and notes are always appended, so the list holds three to six entries. Entry
        // types differ from module types: module 4 gives entry 4, module 11 gives entry 6, module
        // 2 gives entry 5. Every count starts at zero.
        CourseSpecial.ModuleBasic moduleBasic = findModuleBasic(courseSpecial, featureType);

        final List<HomeEntry> entries = new ArrayList<>();
        if (moduleBasic != null) {
            // 竞赛模式
            CourseSpecial.Module raceModule = findModule(moduleBasic.getModules(), 4);
            if (raceModule != null && raceModule.isEnabled()) {
                HomeEntry item = new HomeEntry();
                item.setType(4);
                item.setTitle(context.getString(R.string.beikao_home_entry_race));
                item.setIconResId(ThemeManager.getThemeResourceId(R.attr.beikao_ic_main_entry_race_selector));
                item.setTitleColorResId(ThemeManager.getThemeResourceId(R.attr.common_black_54_black_38));
                item.setCount(0);
                entries.add(item);
            }

            // 模拟考试
            CourseSpecial.Module mockExamModule = findModule(moduleBasic.getModules(), 11);
            if (mockExamModule != null && mockExamModule.isEnabled()) {
                HomeEntry item = new HomeEntry();
                item.setType(6);
                // Unlike the other entries, this title is read through AppContextHolder instead of
                // the passed context.
                item.setTitle(AppContextHolder.getString(R.string.beikao_home_entry_mock_exam));
                item.setIconResId(ThemeManager.getThemeResourceId(R.attr.bk_ic_main_mock_exam_selector));
                item.setTitleColorResId(ThemeManager.getThemeResourceId(R.attr.common_black_54_black_38));
                item.setCount(0);
                entries.add(item);
            }

            // 模拟试卷
            CourseSpecial.Module paperModule = findModule(moduleBasic.getModules(), 2);
            if (paperModule != null && paperModule.isEnabled()) {
                HomeEntry item = new HomeEntry();
                item.setType(5);
                item.setTitle(context.getString(R.string.beikao_home_entry_paper));
                item.setIconResId(ThemeManager.getThemeResourceId(R.attr.beikao_ic_main_entry_paper_selector));
                item.setTitleColorResId(ThemeManager.getThemeResourceId(R.attr.common_black_54_black_38));
                item.setCount(0);
                entries.add(item);
            }
        }
        // 我的错题
        HomeEntry wrongQuestion = new HomeEntry();
        // These three entries are added whether or not moduleBasic was found, so a null
        // courseSpecial still yields them.
        wrongQuestion.setType(1);
        wrongQuestion.setTitle(context.getString(R.string.beikao_home_entry_wrong_question));
        wrongQuestion.setIconResId(ThemeManager.getThemeResourceId(R.attr.beikao_ic_main_entry_wrong_question_selector));
        wrongQuestion.setTitleColorResId(ThemeManager.getThemeResourceId(R.attr.common_black_54_black_38));
        wrongQuestion.setCount(0);
        entries.add(wrongQuestion);
        // 我的收藏
        HomeEntry collection = new HomeEntry();
        collection.setType(2);
        collection.setTitle(context.getString(R.string.beikao_home_entry_collection));
        collection.setIconResId(ThemeManager.getThemeResourceId(R.attr.beikao_ic_main_entry_collection_selector));
        collection.setTitleColorResId(ThemeManager.getThemeResourceId(R.attr.common_black_54_black_38));
        collection.setCount(0);
        entries.add(collection);
        // 我的笔记
        HomeEntry note = new HomeEntry();
        note.setType(3);
        note.setTitle(context.getString(R.string.beikao_home_entry_note));
        note.setIconResId(ThemeManager.getThemeResourceId(R.attr.beikao_ic_main_entry_note_selector));
        note.setTitleColorResId(ThemeManager.getThemeResourceId(R.attr.common_black_54_black_38));
        note.setCount(0);
        entries.add(note);

        return entries;
    }
    // 广告栏
    public static void bindAdvertisement(Context context, Advertisement advertisement, AdView viewAdvertisement) {
        // 广告, 必须要有广告项, 没有广告项就不显示广告
        List<Advertisement.AdvertisementItem> advertisementItems = advertisement.getItems();
        // advertisement must be non-null because getItems is called on it unconditionally. With a
        // null or empty item list the method returns without touching the view, so its visibility
        // stays as it was.
        if (advertisementItems != null && advertisementItems.size() > 0) {
            final AdConfig config = new AdConfig();
            config.position = advertisement.getPosition();
            config.items = advertisementItems;
            // The first position in AdvertisementPosition.POSITIONS keeps its padding and uses
            // ratio 0.32. Every other position drops padding and uses 1/6, about 0.167.
            if (advertisement.getPosition() == AdvertisementPosition.POSITIONS[0]) {
                config.removePadding = false;
                config.ratio = 0.32f;
            } else {
                config.removePadding = true;
                config.ratio = 1.0f / 6.0f;
            }
            config.selectedDotAttr = R.attr.ic_ad__lesson_point_selected;
            // The height takes the first element of the array that MixedUtils.getScreenDimention
            // returns.
            config.height = MixedUtils.getScreenDimention(context)[0];
            viewAdvertisement.setData(config);
            viewAdvertisement.setVisibility(View.VISIBLE);
        }
    }
    // 打开入口
    public static void openEntry(Activity context, int entryType) {
        // Types 4 and 5 open MainActivity with 0 and 1, and types 1 to 3 start their own
        // activities through explicit intents. Type 6 starts MockExamActivity without logging an
        // analytics event, and any other type does nothing. Each other branch logs a MobclickAgent
        // event before navigating.
        if (entryType == 4) {
            MobclickAgent.onEvent(context,"ENTRY_RACE");
            MainActivity.start(context, 0);
        } else if (entryType == 5){
            MobclickAgent.onEvent(context,"ENTRY_PAPER");
            MainActivity.start(context, 1);
        } else if (entryType == 1) {
            MobclickAgent.onEvent(context,"ENTRY_ERROR");
            Intent intent = new Intent();
            intent.setClass(context, MyErrowQuestionActivity.class);
            context.startActivity(intent);
        } else if (entryType == 2) {
            MobclickAgent.onEvent(context,"ENTRY_COLLECTION");
            Intent intent = new Intent();
            intent.setClass(context, MyCollectionActivity.class);
            context.startActivity(intent);
        } else if (entryType == 3) {
            MobclickAgent.onEvent(context,"ENTRY_NOTE");
            Intent intent = new Intent();
            intent.setClass(context, MyNoteActivity.class);
            context.startActivity(intent);
        } else if (entryType == 6) {
            MockExamActivity.start(context);
        }
    }
    // 不小于零的计数器
    public static class ActiveCounter {
        /**
         * Decrement clamps the count at zero, so extra decrements are absorbed: increment,
         * decrement, decrement leaves 0, and a following increment gives 1.
         */
        private int count = 0;

        public void increment() {
            count++;
        }

        public void decrement() {
            count--;
            if (count < 0) {
                count = 0;
            }
        }

        public int getCount() {
            return count;
        }
    }

    /**
     * The result is positive when dateA is later than dateB. Integer division truncates toward
     * zero, so a gap of −150000 ms gives −2, and any gap under one minute either way gives 0.
     */
    public static long minutesBetween(Date dateA, Date dateB) {
        long diffInMilliseconds = dateA.getTime() - dateB.getTime();
        long diffInMinute = diffInMilliseconds / (1000 * 60);
        return diffInMinute;
    }

    /**
     * 是否快要开始了
     */
    public static boolean isStartingSoon(Date byDateTime, int gapInMinute)
    {
        // minuteDiff is negative only once byDateTime is at least one full minute in the past. The
        // result is true when that past gap is shorter than gapInMinute: with a gap of 10, a time
        // 5 minutes ago gives −5 and true, while 10 minutes ago gives false.
        long minuteDiff = minutesBetween(byDateTime, new Date());
        return minuteDiff < 0 && Math.abs(minuteDiff) < gapInMinute;
    }

    /**
     * 是否开始已经过长时间
     */
    public static boolean isStartedLongAgo(Date byDateTime, int gapInMinute)
    {
        // Mirrors isStartingSoon on the far side: true only when byDateTime lies more than
        // gapInMinute whole minutes ago. Exactly gapInMinute minutes ago satisfies neither method.
        long minuteDiff = minutesBetween(byDateTime, new Date());
        return minuteDiff < 0 && gapInMinute < Math.abs(minuteDiff);
    }

    // 计算剩余的时间
    public static int remainingDays(CourseBuyInfo courseBuyInfo) {
        // A null purchase record, an empty valid-days string, or an expiry that is not after now
        // all return 0.
        if (courseBuyInfo == null) {
            return 0;
        }
        int remain = 0;
        // 设置剩余天数
        if (!TextUtils.isEmpty(courseBuyInfo.getValidDays())) {
            long currentTime = System.currentTimeMillis();
            long validDays = TimeUtil.parseJavaServerTime(courseBuyInfo.getValidDays());
            // The parsed value is subtracted from the current epoch-millisecond clock, so it is
            // treated as an expiry instant in milliseconds.
            long remainTime = validDays - currentTime;
            if (remainTime > 0) {
                // Whole days are truncated and then one is added, so a partial day counts: 36
                // hours left gives 1 + 1 = 2, and 5 hours left gives 0 + 1 = 1.
                remainTime = remainTime / (24 * 3600 * 1000);
                if (remainTime >= 0) {
                    remain = (int) (remainTime + 1);
                }
            }
        }
        return remain;
    }

    // 判断课程是否可用
    public static boolean isCourseAvailable(Course course) {
        // Null counts as unavailable. Statuses 2 and 3 are the only values rejected, so any other
        // status is available.
        if (course == null) {
            return false;
        }
        return course.getStatu() != 3 && course.getStatu() != 2;
    }

    /**
     * 解析时间字符串
     */
    public static Date parseDate(String dateString, String dateFormat) {
        // A new SimpleDateFormat per call means no formatter instance is shared between callers.
        // The device's default locale governs locale-dependent fields such as month names.
        SimpleDateFormat sdf = new SimpleDateFormat(dateFormat, Locale.getDefault());
        Date date = null;
        try {
            date = sdf.parse(dateString);
        } catch (ParseException e) {
            // Parse failures are printed and swallowed, so callers get null and must check for it.
            e.printStackTrace();
        }
        return date;
    }

    public static String formatDate(Date date, String dateFormat) {
        // Uses the same per-call formatter and default locale as parseDate.
        SimpleDateFormat sdf = new SimpleDateFormat(dateFormat, Locale.getDefault());
        return sdf.format(date);
    }

    public static boolean canShowDiscount(Course course) {
        // course must be non-null; a discount shows only when the course supports one and has not
        // been shared yet.
        return (course.isDiscountSupport() && !course.isHasShared());
    }
}
