/*
 * Defines the numeric question-type codes and static helpers that classify them, plus shared
 * answer and option label lists filled once in the static initializer. getTypeName looks names up
 * in a map built from two parallel arrays, while the is* checks test codes directly, so codes
 * outside the list still get an answer from them.
 */
package com.up91.android.exercise.service.model.question;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QuestionType implements Serializable {

    /**
     * 针对单选题
     */
    public static final int SINGLE_CHOICE = 10;
    /**
     * 针对多选题
     */
    public static final int MULTIPLE_CHOICE = 15;
    /**
     * 针对不定项选择题
     */
    public static final int X_CHOICE = 18;
    /**
     * 针对填空题
     */
    public static final int COMPLETION = 20;
    /**
     * 针对简答题
     */
    public static final int BRIEF = 25;
    /**
     * 针对判断题
     */
    public static final int TRUE_OR_FALSE = 30;

    /**
     * 针对复合问题
     */
    public static final int GROUP = 50;

    public static final String[] JUDGE_ANSWERS = {"对", "错"};
    public static final String[] OLD_JUDGE_ANSWERS = {"1", "2"};
    public static final String[] BRIEF_JUDGE_ANSWERS = {"Correct", "Wrong"};
    /**
     * These lists are public and mutable, so anything added to them is seen by every user of the
     * class.
     */
    public static List<String> judgeAnswerList = new ArrayList<>();
    public static List<String> oldJudgeAnswerList = new ArrayList<>();
    public static List<String> judgeBriefAnswerList = new ArrayList<>();

    /**
     * TYPE_CODES and TYPE_NAMES are matched by index, so a new type must go into both at the same
     * position; a shorter TYPE_NAMES would throw during class initialization.
     */
    private final static int[] TYPE_CODES = new int[]{SINGLE_CHOICE, MULTIPLE_CHOICE, X_CHOICE, COMPLETION, BRIEF, TRUE_OR_FALSE, GROUP};
    private final static String[] TYPE_NAMES = new String[]{"单选题", "多选题", "不定项选择题", "填空题", "简答题", "判断题", "套题"};
    private static Map<Integer, String> QUESTION_TYPES = new HashMap<>();


    public final static List<String> OBJECTIVE_OPTIONS = new ArrayList<String>();
    public final static List<String> TRUE_OR_FALSE_OPTIONS = new ArrayList<String>();

    static {
        OBJECTIVE_OPTIONS.add("这题我会");
        TRUE_OR_FALSE_OPTIONS.add("对");
        TRUE_OR_FALSE_OPTIONS.add("错");

        for (int i = 0; i < TYPE_CODES.length; i++) {
            QUESTION_TYPES.put(TYPE_CODES[i], TYPE_NAMES[i]);
        }

        judgeAnswerList.add(JUDGE_ANSWERS[0]);
        judgeAnswerList.add(JUDGE_ANSWERS[1]);

        oldJudgeAnswerList.add(OLD_JUDGE_ANSWERS[0]);
        oldJudgeAnswerList.add(OLD_JUDGE_ANSWERS[1]);

        judgeBriefAnswerList.add(BRIEF_JUDGE_ANSWERS[0]);
        judgeBriefAnswerList.add(BRIEF_JUDGE_ANSWERS[1]);

    }

    private QuestionType() {
    }

    /**
     * Unknown codes such as 40 fall back to the undefined-type label instead of null.
     */
    public static String getTypeName(int type) {
        String res = QUESTION_TYPES.get(type);
        return res == null ? "未定义题型" : res;
    }

    /**
     * True for every code except completion and brief, including group and unknown codes.
     */
    public static boolean isObjective(int type) {
        return !((type == COMPLETION) || (type == BRIEF));
    }

    /**
     * True by exclusion, so completion, brief, true-or-false and unknown codes all count as single
     * choice.
     */
    public static boolean isSingleChoice(int type) {
        return !((type == MULTIPLE_CHOICE) || (type == X_CHOICE) || (type == QuestionType.GROUP));
    }

    public static boolean isMultiChoice(int type) {
        return (type == MULTIPLE_CHOICE) || (type == X_CHOICE);
    }

    public static boolean isChoice(int type) {
        return (type == SINGLE_CHOICE) || (type == MULTIPLE_CHOICE) || (type == X_CHOICE);
    }

}
