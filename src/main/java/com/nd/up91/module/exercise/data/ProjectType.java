package com.nd.up91.module.exercise.data;

/**
 * The kind of project the host runs the exercise module for; a mock exam (MOOCK) closes its paper
 * once the score is shown.
 */
public enum ProjectType {
    NORMAL,
    MOOCK
}
