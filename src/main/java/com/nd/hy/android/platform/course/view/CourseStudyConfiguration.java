/*
 * Settings for the course study screen. The protected constructor copies every value from a
 * ConfigBuilder, and the getters return the stored values. getPluginPath is the one exception: it
 * falls back to a default file name when no path was given. setEnableStudyOnNonWifi is the only
 * setter, so every other value is fixed once the object is built.
 */
package com.nd.hy.android.platform.course.view;

import android.text.TextUtils;

import com.nd.hy.android.video.engine.model.ScaleType;

import java.io.Serializable;

public class CourseStudyConfiguration implements Serializable {

    private static final String COURSE_STUDY_DEFAULT_PLUGIN = "course_study_expand.xml";

    /**
     * VIDEO, DOC and EXERCISE are single bits (1, 2 and 4), and ALL is 7, which is 1|2|4. A type
     * can therefore be tested with a bitwise AND: 7 & 2 is non-zero, while 1 & 2 is 0.
     */
    public static final int FULLSCREEN_NONE = 0;
    public static final int FULLSCREEN_VIDEO = 1;
    public static final int FULLSCREEN_DOC = 2;
    public static final int FULLSCREEN_EXERCISE = 4;
    public static final int FULLSCREEN_ALL = 7;


    private String mPluginPath;
    /**
     * The constructor overwrites each of these initial values from the builder. For example,
     * mScaleTypePlayer ends up null rather than FitOriginal if the builder's scaleTypePlayer was
     * never set, and mOffscreenPageLimit ends up 0 rather than 1.
     */
    private boolean mEnableStudyOnNonWifi = false;

    private int mDefaultTabIndex = 0;
    private int mStudyActivityStyle = 0;
    private int mCollapsingToolbarHeight = 0;
    private boolean mEnableReaderFitWidth = false;
    private ScaleType mScaleTypePlayer = ScaleType.FitOriginal;
    private int mOffscreenPageLimit = 1;
    private boolean mEnableSingleResource = false;
    private int mFullScreenType = 0;


    /**
     * 参考:
     *
     * @see Intent#setFlags(int)
     */
    private int mIntentFlags = 0;

    /**
     * The builder holds enableStudyOnNonWifi and enableReaderFitWidth as Boolean. If either is
     * left null, it is treated as false.
     */
    protected CourseStudyConfiguration(ConfigBuilder builder) {
        this.mPluginPath = builder.pluginPath;
        this.mEnableStudyOnNonWifi = Boolean.TRUE.equals(builder.enableStudyOnNonWifi);
        this.mDefaultTabIndex = builder.defaultTabIndex;
        this.mStudyActivityStyle = builder.studyActivityStyle;
        this.mCollapsingToolbarHeight = builder.collapsingToolbarHeight;
        this.mIntentFlags = builder.intentFlags;
        this.mEnableReaderFitWidth = Boolean.TRUE.equals(builder.enableReaderFitWidth);
        this.mScaleTypePlayer = builder.scaleTypePlayer;
        this.mOffscreenPageLimit = builder.offscreenPageLimit;
        this.mEnableSingleResource = builder.enableSingleResource;
        this.mFullScreenType = builder.fullScreenType;
    }

    /**
     * A null path and an empty path both return course_study_expand.xml, so passing "" gives the
     * default.
     */
    public String getPluginPath() {
        if (TextUtils.isEmpty(mPluginPath)) {
            return COURSE_STUDY_DEFAULT_PLUGIN;
        }
        return mPluginPath;
    }

    public boolean isEnableStudyOnNonWifi() {
        return mEnableStudyOnNonWifi;
    }

    /**
     * This is the only value that can change after construction.
     */
    public void setEnableStudyOnNonWifi(boolean enableStudyOnNonWifi) {
        this.mEnableStudyOnNonWifi = enableStudyOnNonWifi;
    }


    public int getDefaultTabIndex() {
        return mDefaultTabIndex;
    }

    public int getStudyActivityStyle() {
        return mStudyActivityStyle;
    }

    public int getCollapsingToolbarHeight() {
        return mCollapsingToolbarHeight;
    }

    public ScaleType getScaleTypePlayer() {
        return mScaleTypePlayer;
    }

    public int getIntentFlags() {
        return mIntentFlags;
    }

    public boolean isEnableReaderFitWidth() {
        return mEnableReaderFitWidth;
    }

    public int getOffscreenPageLimit() {
        return mOffscreenPageLimit;
    }

    public boolean isEnableSingleResource() {
        return mEnableSingleResource;
    }

    public int getFullScreenType() {
        return mFullScreenType;
    }

    /**
     * Unset fields keep Java defaults: null for pluginPath, scaleTypePlayer and the two Booleans,
     * 0 for the ints, and false for enableSingleResource. The constructor copies them as they are,
     * except the two Booleans, which become false when null.
     */
    public static class ConfigBuilder {

        private String pluginPath;
        private Boolean enableStudyOnNonWifi;
        private int defaultTabIndex;
        private int studyActivityStyle;
        private int collapsingToolbarHeight;
        private int intentFlags;
        private Boolean enableReaderFitWidth;
        private ScaleType scaleTypePlayer;
        private int offscreenPageLimit;
        private boolean enableSingleResource;
        private int fullScreenType;


    }


}
