/*
 * Lists the three answer-page modes, each carrying an int equal to its ordinal, and answers
 * per-mode questions about submit, timer and result display.
 */
package com.up91.android.exercise.service.model.paper;

import java.io.Serializable;

/**
 * 答卷页面的模式，包含普通的练习页面、考试页面和练习后的阅读页面
 *
 */
public enum PaperMode implements Serializable{
   
    EXERCISE(0), //练习
    EXAM(1), //考试
    READING(2); //阅读
	
	private int value;

    private PaperMode(int paperModeValue) {
        this.value = paperModeValue;
    }
    
	/**
	 * @return 答卷页面是否存在提交按钮？ 普通练习和考试为true，只阅读为false
	 */
	public boolean hasSubmitAction(){
		return this == PaperMode.EXERCISE || this == PaperMode.EXAM;
	}
	
	/**
	 * @return 是否总是显示结果？阅读为true，其余模式为false
	 */
	public boolean showResultAlways(){
		return this == PaperMode.READING;
	}
	
	/**
	 * @return 答卷页面是否包含计时器? 练习和考试均为true，阅读为false
	 */
	public boolean hasTimer(){
		return this != PaperMode.READING;
	}
	
	/**
	 * @return 是否有提交练习的操作？ 练习和考试均为true，阅读为false
	 */
	public boolean hasCommitExerciseAction(){
		return this != PaperMode.READING;
	}

    public int getValue() {
        return value;
    }

    /**
     * Inverse of getValue, since each value equals its index in values(); anything outside 0 to 2,
     * such as 5 or -1, falls back to EXERCISE.
     */
    public static PaperMode valueOf(int value){
        PaperMode[] arr = PaperMode.values();
        return (value < 0) || (value >= arr.length)? PaperMode.EXERCISE : arr[value];
    }
}
