/*
 * Stamps each user answer in place with the current user id, CommonConfig.screenWidth as course id
 * and CommonConfig.screenHeight as race id, then grades it from its sub-answers.
 */
package com.up91.android.exercise.service.model;

import com.nd.hy.android.hermes.assist.AssistModule;
import com.up91.android.exercise.view.common.CommonConfig;

import java.util.List;

public class AnswerStateUpdater {

    public static void updateAnswerStates(List<UserAnswer> userAnswers) {
        for(UserAnswer userAnswer : userAnswers) {
            userAnswer.setUid("" + AssistModule.INSTANCE.getUserState().getUserId());
            userAnswer.setCourseId(CommonConfig.screenWidth);
            userAnswer.setRaceId(CommonConfig.screenHeight);

            // A single sub-answer whose result is not 1 makes the whole answer WRONG. An answer
            // that was already WRONG stays WRONG, and one with no sub-answers becomes RIGHT.
            for(UserAnswer.SubUserAnswer subAnswer : userAnswer.getSubUserAnswers()) {
                if (subAnswer.getResult() != 1) {
                    userAnswer.setAnswerState(AnswerState.WRONG);
                    break;
                }
            }

            if(userAnswer.getAnswerState() != AnswerState.WRONG) {
                userAnswer.setAnswerState(AnswerState.RIGHT);
            }
        }
    }
}
