/*
 * Supplies fixed exam data instead of fetching it: each data method builds its result in place and
 * passes it to the callback's onSuccess before returning, so callers receive no failure path from
 * this class. The class is abstract, so subclasses supply any IExamViewStrategy or
 * IExamDataStrategy methods not implemented here.
 */
package com.nd.hy.android.exercise.exam.strategy;

import android.os.Bundle;

import com.nd.hy.android.exercise.exam.data.OnlineExamInfo;
import com.nd.hy.android.exercise.exam.data.ServerTime;
import com.nd.up91.module.exercise.view.callback.ExerciseCallback;

import java.util.Date;

/**
 * 默认的考试实现。
 */
public abstract class DefaultExamImpl implements IExamDataStrategy, IExamViewStrategy {

    @Override
    public void getExaminfo(Bundle argus, ExerciseCallback<OnlineExamInfo> callback) {
        // Every field is a constant and argus is ignored, so every call returns the same exam.
        OnlineExamInfo onlineExamInfo = new OnlineExamInfo();
        onlineExamInfo.setExamId(3434);
        onlineExamInfo.setTitle("我默认实现的考试信息");
        onlineExamInfo.setCanResitTimes(9);
        onlineExamInfo.setLastScore(2);
        onlineExamInfo.setCurrentScore(-1);
        onlineExamInfo.setBestScore(2);
        onlineExamInfo.setLimitSeconds(30);
        onlineExamInfo.setPassScore(10);
        onlineExamInfo.setMode(1);
        onlineExamInfo.setBeginTime("/Date(1437345000000+0800)/");
        onlineExamInfo.setEndTime("/Date(1438272000000+0800)/");
        onlineExamInfo.setUserStatus(1);
        onlineExamInfo.setServerTime("/Date(1437552160957+0800)/");
        callback.onSuccess(onlineExamInfo);
    }

    @Override
    public void getServiceTime(Bundle argus, ExerciseCallback<ServerTime> callback) {
        ServerTime serverTime = new ServerTime();
        // The time comes from the device clock when this is called, not from a server.
        serverTime.setNow(new Date());
        callback.onSuccess(serverTime);
    }
}
