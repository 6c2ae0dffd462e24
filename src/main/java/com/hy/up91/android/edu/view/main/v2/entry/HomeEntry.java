package com.hy.up91.android.edu.view.main.v2.entry;

/**
 * One entry button of the home page (HomeEntryUtils.createEntries): its type (1 wrong questions,
 * 2 collection, 3 notes, 4 race, 5 paper, 6 mock exam), title, icon, title colour and count.
 */
public class HomeEntry {
    private int type;
    private String title;
    private int iconResId;
    private int titleColorResId;
    private int count;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getIconResId() {
        return iconResId;
    }

    public void setIconResId(int iconResId) {
        this.iconResId = iconResId;
    }

    public int getTitleColorResId() {
        return titleColorResId;
    }

    public void setTitleColorResId(int titleColorResId) {
        this.titleColorResId = titleColorResId;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
