/*
 * Turns favorite-operation result codes into prompt text through static members only, since the
 * constructor is private.
 */
package com.up91.android.exercise.service.model;

import java.io.Serializable;

/**
 * 收藏操作的结果
 *
 */
public class FavorResult implements Serializable {

    /** 未定义 */
    public static final int FAVOR_RESULT_NONE = -2;

    /** 已取消收藏 */
    public static final int FAVOR_RESULT_NO_FAVOR = -1;

    /** 收藏成功 */
    public static final int FAVOR_RESULT_DEFINED_FAVOR = 1;

    public static final String STR_FAVOR = "收藏成功";
    public static final String STR_NO_FAVOR = "已取消收藏";

    private FavorResult() {

    }

    /**
     * 返回收藏提示文本
     *
     * @param favorResult
     * @return
     */
    public static String getFavorResultText(int favorResult) {

        String favorText = null;

        // Codes other than 1 and -1, including FAVOR_RESULT_NONE (-2), match no case, so favorText
        // stays null and null is returned.
        switch (favorResult) {

            case FAVOR_RESULT_DEFINED_FAVOR:
                favorText = STR_FAVOR;
                break;

            case FAVOR_RESULT_NO_FAVOR:
                favorText = STR_NO_FAVOR;
                break;
        }

        return favorText;
    }

}
