/*
 * Serializable bundle of what a smart exercise needs to start: the bank id, the exercise type, the
 * ordered question ids and the serial string.
 */
package com.up91.android.exercise.service.model.smart;

import com.up91.android.exercise.view.exercise.ExerciseType;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Serializable data of a smart exercise: bank, exercise type, question ids and serial.
 */
public class SmartExerciseData implements Serializable {
    private int bankId;
    /**
     * Java serialization of this object also writes this field, so ExerciseType must be
     * serializable, or writing fails with NotSerializableException.
     */
    private ExerciseType exerciseType;
    /**
     * Declared as ArrayList, which implements Serializable, unlike the List interface.
     */
    private ArrayList<Integer> questionIds;
    private String serial;

    public int getBankId() {
        return bankId;
    }

    public void setBankId(int bankId) {
        this.bankId = bankId;
    }

    public ExerciseType getExerciseType() {
        return exerciseType;
    }

    public void setExerciseType(ExerciseType exerciseType) {
        this.exerciseType = exerciseType;
    }

    public ArrayList<Integer> getQuestionIds() {
        return questionIds;
    }

    public void setQuestionIds(ArrayList<Integer> questionIds) {
        this.questionIds = questionIds;
    }

    public String getSerial() {
        return serial;
    }

    public void setSerial(String serial) {
        this.serial = serial;
    }

}
