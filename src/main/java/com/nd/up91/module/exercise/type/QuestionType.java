/*
 * Enumerates question kinds, each with a numeric id, a display name and a default renderer
 * instance. Each constant's renderer is created once and shared by every use of that constant.
 * changeCheckToAnswer and changeAnswerToCheck go through QuestionTypeFactory, so a registered
 * replacement takes priority over the default.
 */
package com.nd.up91.module.exercise.type;

import java.util.List;

/**
 * 题型标准的枚举
 */
public enum QuestionType {

    UNKNOWN(0,  "未知", null),                    // 未知
    SINGLE_CHOICE(1, "单选题", new SingleChoiceType()),               // 单选
    MULTIPLE_CHOICE(2, "多选题", new MultipleChoiceQuestionType()),    // 多选
    JUDGMENT(3, "判断题", new JudgmentQuestionType()),            // 判断
    COMPLETION(4, "填空题", new CompletionQuestionType()),              // 填空
    BRIEF(5, "简答题", new BriefQuestionType()),                    // 简答
    GROUP(6, "套题", null),                       // 套题
    /**
     * Uses its own CompletionQuestionType instance, separate from the one COMPLETION holds.
     */
    SINGLE_CHOICE_COMPLETION(7, "填空题",new CompletionQuestionType());     //  一个填空的题目

    private int typeId;
    private String typeName;
    private QuestionType2 mDefaultQuestionType;
    QuestionType(int typeId, String typeName, QuestionType2 defaultQuestionType) {
        this.typeId = typeId;
        this.typeName = typeName;
        mDefaultQuestionType = defaultQuestionType;
    }

    /**
     * Changes the name on the shared enum constant, so every caller sees the new name from then
     * on.
     */
    public void setName(String typeName){
        this.typeName = typeName;
    }
    
    public int getTypeId() {
        return typeId;
    }

    public String getTypeName() {
        return typeName;
    }

    public QuestionType2 getDefaultQuestionType() {
        return mDefaultQuestionType;
    }

    /**
     * 单选题
     * @return
     */
    public boolean isSingleChoice() {
        // True for every constant except MULTIPLE_CHOICE, UNKNOWN and GROUP included.
        return this != QuestionType.MULTIPLE_CHOICE;
    }

    /**
     * 是否是多选题
     * @return
     */
    public boolean isMultChoice() {
        return this == QuestionType.MULTIPLE_CHOICE;
    }

    /**
     * 是否是客观题
     * @return
     */
    public boolean isObjective() {
        // Only the completion and brief constants count as non-objective.
        return this != QuestionType.COMPLETION && this != QuestionType.BRIEF && this != QuestionType.SINGLE_CHOICE_COMPLETION;
    }

    /**
     * 是否是填空
     * @return
     */
    public boolean isCompletion() {
        // SINGLE_CHOICE_COMPLETION is not counted here.
        return this == QuestionType.COMPLETION;
    }

    /**
     * 是否是判断
     * @return
     */
    public boolean isDetermine() {
        return this == QuestionType.JUDGMENT;
    }

    /**
     * 是否是套题
     * @return
     */
    public boolean isGroup() {
        return this == QuestionType.GROUP;
    }
    
     /************************************** 以下为工具辅助方法  *************************************************/
    
    /**
     * 选中项集合转换为答案
     * @param checks 选中项集合
     * @return  返回答案字母，例如ADE
     */
    public String changeCheckToAnswer(List<Integer> checks) {
        // For UNKNOWN and GROUP with nothing registered, the factory falls back to
        // EmptyQuestionType.
        QuestionType2 questionType = QuestionTypeFactory.INSTANCE.getQuestionType(this);
        return questionType.toLetters(checks);
    }

    /**
     * 答案转换为选中项集合
     * @param answer 答案字母，例如AE
     * @return 返回选项集合
     */
    public List<Integer> changeAnswerToCheck(String answer) {
        QuestionType2 questionType = QuestionTypeFactory.INSTANCE.getQuestionType(this);
        return questionType.fromLetters(answer);
    }
}
