/*
 * Declares one callback, onClick2, that takes a View and returns nothing.
 */
package com.up91.android.exercise.listener;

import android.view.View;

public interface ViewClickListener {
    public void onClick2(View v);
}
