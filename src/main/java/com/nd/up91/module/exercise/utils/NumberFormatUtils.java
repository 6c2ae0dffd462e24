/*
 * Formats a whole float with no fraction ("3") and any other to one decimal place, so 2.46 becomes
 * "2.5".
 */
package com.nd.up91.module.exercise.utils;

public class NumberFormatUtils {
    public static String formatFloat(float value) {
        int intVal = (int)value;
        if ((float)intVal == value) {
            return String.valueOf(intVal);
        } else {
            double roundVal = Math.round(value * 10.f) / 10.0;
            return String.valueOf(roundVal);
        }
    }
}
