package com.nd.hy.android.platform.course.view.player.exercise;

import android.os.Bundle;

import com.nd.hy.android.exercise.exam.data.ServerTime;
import com.nd.hy.android.exercise.exam.strategy.IExamDataStrategy;
import com.nd.hy.android.exercise.exam.strategy.IExamViewStrategy;
import com.nd.up91.module.exercise.view.callback.ExerciseCallback;
import com.nd.up91.module.exercise.view.callback.NotifyCallback;

import java.util.Date;

/**
 * The exam policy a course supplies: the exam module's data and view strategies and its state notifications
 * in one type, so ExamImplProxy can forward both to it.
 */
public abstract class ExamAbstractImpl implements IExamDataStrategy, IExamViewStrategy, NotifyCallback {

    /**
     * Without a time service of its own a course policy gives the device clock, as the exam
     * module's default does.
     */
    @Override
    public void getServiceTime(Bundle argus, ExerciseCallback<ServerTime> callback) {
        ServerTime serverTime = new ServerTime();
        serverTime.setNow(new Date());
        callback.onSuccess(serverTime);
    }
}
