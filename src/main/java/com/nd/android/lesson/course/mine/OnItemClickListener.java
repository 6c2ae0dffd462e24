/*
 * Callback that receives the tapped row view and its adapter position.
 */
package com.nd.android.lesson.course.mine;

import android.view.View;

public interface OnItemClickListener {
    void onItemClick(View view, int position);
}
