/*
 * Declares the broadcast action names shared by the exercise and exam screens. Every name is the
 * same prefix joined to an action-specific suffix. Exercise actions use "ExerciseAction…" and exam
 * actions use "ExamAction…", so the two flows never share a string.
 */
package com.nd.up91.module.exercise.action;

public interface ExerciseActionRegistry {

   /**
    * Initialized by a method call, so it is not a compile-time constant. The constants below are
    * initialized in textual order, which is why it must stay declared before every name built from
    * it.
    */
   static String actionPrefix = initActionPrefix();
   String showCardAction = actionPrefix + ".ExerciseActionShowCard";
   String closeCardAction = actionPrefix + ".ExerciseActionCloseCard";
   String showCommitDialogAction = actionPrefix + ".ExerciseActionShowCommitDialog";
   String commitPaperAction = actionPrefix + ".ExerciseActionCommitPaper";
   String setPaperPositionAction = actionPrefix + ".ExerciseActionSetPaperPosition";
   String exitAction = actionPrefix + ".ExerciseActionExit";
   String showSummaryAction = actionPrefix + ".ExerciseActionShowSummary";
   String refreshViewAction = actionPrefix + ".ExerciseActionRefreshView";
   String setPaperNextPositionAction = actionPrefix + ".ExerciseActionSetPaperNextPosition";
   String getAllQuestionSuccessAction = actionPrefix + ".ExerciseActionGetAllQuestionSuccess";

    
    /**
     * 考试Action
     */
   String examShowInfoAction = actionPrefix + ".ExamActionShowExamInfo";
   String examShowCardAction = actionPrefix + ".ExamActionShowCard";
   String examCloseCardAction = actionPrefix + ".ExamActionCloseCard";
   String examShowCommitDialogAction = actionPrefix + ".ExamActionShowCommitDialog";
   String examCommitPaperAction = actionPrefix + ".ExamActionCommitPaper";
   String examSetPaperPositionAction = actionPrefix + ".ExamActionSetPaperPosition";
   String examExitAction = actionPrefix + ".ExamActionExit";
   String examShowSummaryAction = actionPrefix + ".ExamActionShowSummary";
   String examShowTimeupDialogAction = actionPrefix + ".ExamActionShowTimeupDialog";

    
    /**
     * 初始化Action前缀
     */
    private static String initActionPrefix() {
        return "com.nd.up91.module.exercise.a.a";
    }

}
