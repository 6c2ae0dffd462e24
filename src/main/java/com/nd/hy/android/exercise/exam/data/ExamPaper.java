package com.nd.hy.android.exercise.exam.data;

import com.nd.up91.module.exercise.data.Paper;

/**
 * The paper of an online exam: an exercise-module paper run by the exam screens (time limit,
 * answer card, hand in).
 */
public class ExamPaper extends Paper {
}
