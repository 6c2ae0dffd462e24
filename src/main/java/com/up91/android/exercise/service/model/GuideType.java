/*
 * Three guide kinds: multiple choice, group and group point.
 */
package com.up91.android.exercise.service.model;

import java.io.Serializable;

public enum GuideType implements Serializable {
    MULTI_CHOICE,
    GROUP,
    GROUP_POINT


}
