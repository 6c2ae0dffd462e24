/*
 * Stores fill-in-the-blank answers as groups. Each group pairs a list of blank indices with an
 * equally long list of answer strings, matched by position. A standard answer and a user's answer
 * share this shape. The Question constructor copies the standard answer's indices and gives each
 * blank an empty string. Lookups scan the groups in order for the first one containing a blank
 * index.
 */
package com.nd.up91.module.exercise.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CompletionAnswer implements Serializable {
    private List<SubCompletionAnswer> mComAnswerList = new ArrayList<>();

    public CompletionAnswer() {}

    /**
     * Example: standard groups [1,2] and [3] give user groups [1,2]→["",""] and [3]→[""], so
     * getFillAnswerCount returns 3. A question with no standard completion answer leaves the list
     * empty.
     */
    public CompletionAnswer(Question question) {
        CompletionAnswer stdCompletionAnswer = question.getStdAnswer().getCompletionAnswer();
        if (stdCompletionAnswer == null) {
            return;
        }
        for (SubCompletionAnswer subCompletionAnswer : stdCompletionAnswer.mComAnswerList) {

            int size = subCompletionAnswer.mIndexs.size();
            List<String> answers = new ArrayList<>();
            for (int i = 0; i < size; i++) {
                answers.add("");
            }
            mComAnswerList.add(new SubCompletionAnswer(subCompletionAnswer.mIndexs, answers));
        }
    }

    public void addSubCompletionAnswer(List<Integer> indexs, List<String> answers) {
        SubCompletionAnswer subCompletionAnswer = new SubCompletionAnswer(indexs, answers);
        mComAnswerList.add(subCompletionAnswer);
    }

    public int getFillAnswerCount() {
        int count = 0;
        for (SubCompletionAnswer subCompletionAnswer : mComAnswerList) {
            count += subCompletionAnswer.mIndexs.size();
        }
        return count;
    }

    /**
     * Joins every answer with no separator. Example: ["a","b"] and ["c"] give "abc".
     */
    public String getAnswer() {
        StringBuffer sb = new StringBuffer();
        for (SubCompletionAnswer subCompletionAnswer : mComAnswerList) {
            if (subCompletionAnswer.mAnswers == null) {
                continue;
            }
            for (String answer : subCompletionAnswer.mAnswers) {
                sb.append(answer);
            }
        }
        return sb.toString();
    }

    /**
     * Returns the answer at the same position as the index within the first group that contains
     * it. Example: indices [4,7] with answers ["x","y"] and index 7 give "y". An unknown index
     * gives "".
     */
    public String getAnswerByIndex(int index) {
        for (SubCompletionAnswer subCompletionAnswer : mComAnswerList) {
            if (subCompletionAnswer.mIndexs == null) {
                continue;
            }
            int rightIndex = 0;
            for (Integer subIndex : subCompletionAnswer.mIndexs) {
                if (index == (int)subIndex) {
                    if (subCompletionAnswer.mAnswers == null) {
                        return "";
                    }
                    return subCompletionAnswer.mAnswers.get(rightIndex);
                }
                rightIndex++;
            }
        }
        return "";
    }

    /**
     * Writes into every group that contains the index, not only the first one, and returns true
     * whatever it finds.
     */
    public boolean setAnswerByIndex(int index, String answer) {
        for (SubCompletionAnswer subCompletionAnswer : mComAnswerList) {
            if (subCompletionAnswer.mIndexs == null) {
                continue;
            }

            int rightIndex = 0;
            for (Integer subIndex : subCompletionAnswer.mIndexs) {

                if (index == (int)subIndex) {
                    subCompletionAnswer.mAnswers.set(rightIndex, answer);
                }
                rightIndex++;
            }
        }
        return true;
    }

    /**
     * Called on the standard answer. The user's text counts as right if it equals any answer in
     * the blank's group, so the blanks in one group accept their answers in any order. Example:
     * group [1,2] with ["x","y"] accepts "x" for blank 2.
     */
    public boolean userAnswerResult(int index, String answer) {
        for (SubCompletionAnswer subCompletionAnswer : mComAnswerList) {
            if (subCompletionAnswer.mIndexs == null) {
                continue;
            }

            for (Integer subIndex : subCompletionAnswer.mIndexs) {

                if (index == (int)subIndex) {
                    for (String stdAnswer : subCompletionAnswer.mAnswers) {
                        if (answer.equals(stdAnswer)) {
                            return true;
                        }
                    }
                    return false;
                }
            }
        }
        return false;
    }

    class SubCompletionAnswer implements Serializable{
        private List<Integer> mIndexs = new ArrayList<>();
        private List<String> mAnswers = new ArrayList<>();

        /**
         * Both lists are copied, so later changes to the caller's lists do not reach this group.
         * The size check runs only when assertions are enabled.
         */
        SubCompletionAnswer(List<Integer> indexs, List<String> answers) {
            assert indexs.size() == answers.size();
            mIndexs.addAll(indexs);
            mAnswers.addAll(answers);
        }
    }
}
