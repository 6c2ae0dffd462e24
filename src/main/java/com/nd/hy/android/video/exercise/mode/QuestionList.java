/*
 * Ordered list of video questions with no duplicates. Plugins use a question's position here to
 * number it and to find the previous question.
 */
package com.nd.hy.android.video.exercise.mode;

import java.util.ArrayList;
import java.util.List;

public class QuestionList {

    private List<VideoQuestion> questions = new ArrayList<>();

    public QuestionList() {
    }

    /**
     * Add Question
     */
    public void addQuestion(VideoQuestion question) {
        // contains uses VideoQuestion's inherited identity equality, so only the same instance
        // counts as a duplicate.
        if (!questions.contains(question)) {
            questions.add(question);
        }
    }

    /**
     * Get Questions
     */
    public List<VideoQuestion> getQuestions() {
        // Returns the live list, so callers see and can change its contents.
        return questions;
    }
}
