package com.hy.up91.android.edu.view.listener;

/**
 * Told when a row of a list is clicked, by its adapter position.
 */
public interface ChatListener {
    void onItemClick(int position);
}
