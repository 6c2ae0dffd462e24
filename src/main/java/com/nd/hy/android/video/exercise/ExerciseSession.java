/*
 * Keeps one exercise session per app id, holding that app's question list, its result broadcast
 * receiver and a question-list host. Plugins look up a session by app id through getOrCreate, and
 * the receiver built in the constructor is the one that later holds the current question and
 * applies the answer result. indexOf, findUnanswered and getQuestion read the list without a null
 * check, so setQuestionList must run before them; hasUnansweredUntil also works without a list.
 */
package com.nd.hy.android.video.exercise;

import android.content.Context;

import com.nd.hy.android.video.exercise.mode.QuestionList;
import com.nd.hy.android.video.exercise.mode.VideoQuestion;

import java.util.HashMap;
import java.util.Map;

public class ExerciseSession {
    /**
     * Shared by all callers and keyed by app id, so each app id maps to at most one session.
     */
    private static Map<String, ExerciseSession> instances = new HashMap<>();

    /**
     * The first lookup of an app id creates its session, and later calls return that same
     * instance.
     */
    public static ExerciseSession getOrCreate(String appId) {
        if (!instances.containsKey(appId)) {
            instances.put(appId, new ExerciseSession(appId));
        }
        return instances.get(appId);
    }

    private String appId;
    private VideoQuestionReceiver receiver;
    private QuestionListHost listener;
    private QuestionList questionList;

    private ExerciseSession(String appId) {
        this.appId = appId;
        receiver = new VideoQuestionReceiver(appId);
    }

    public void setListener(QuestionListHost listener) {
        this.listener = listener;
    }

    public void remove(String appId) {
        instances.remove(appId);
    }

    public void register(Context context) {
        receiver.register(context);
    }

    public void unregister() {
        receiver.unregister();
    }

    public VideoQuestionReceiver getReceiver() {
        return receiver;
    }

    public QuestionListHost getListener() {
        return listener;
    }

    public int indexOf(VideoQuestion question) {
        return questionList.getQuestions().indexOf(question);
    }

    /**
     * Walks the list in order and returns the first unanswered question, or null when every
     * question is answered.
     */
    public VideoQuestion findUnanswered() {
        for (VideoQuestion question : questionList.getQuestions()) {
            if (!question.isIsAnswered()) {
                return question;
            }
        }
        return null;
    }

    public VideoQuestion getQuestion(int index) {
        return questionList.getQuestions().get(index);
    }

    /**
     * True if any question due at or before the given time is still unanswered, and false when no
     * list is set. With questions at 30 and 90, where only the first is answered, a time of 60
     * gives false and a time of 90 gives true.
     */
    public boolean hasUnansweredUntil(long times) {
        if (questionList != null) {
            for (VideoQuestion question : questionList.getQuestions()) {
                if (question.getQuestionInTime() <= times && !question.isIsAnswered()) {
                    return true;
                }
            }
        }
        return false;
    }

    public void setQuestionList(QuestionList questionList) {
        this.questionList = questionList;
    }
}
