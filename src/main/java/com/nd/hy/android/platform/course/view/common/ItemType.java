/*
 * Kinds of catalog list rows, each with a fixed integer index that valueOfIndex maps back to its
 * constant.
 */
package com.nd.hy.android.platform.course.view.common;

public enum ItemType {

    HEADER(2000), CHAPTER(0), PART(1), RESOURCE(2), PLACEHOLDER(1000);

    private int index;

    ItemType(int index) {
        this.index = index;
    }

    public static ItemType valueOfLevel(int level) {
        // Depth 1 or lower, including 0 and negatives, gives CHAPTER; depth 2 and deeper gives
        // PART.
        return level <= 1 ? CHAPTER : PART;
    }

    public int getIndex() {
        return index;
    }

    public static ItemType valueOfIndex(int index) {
        switch (index) {
            case 0:
                return CHAPTER;
            case 1:
                return PART;
            case 2:
                return RESOURCE;
            case 1000:
                return PLACEHOLDER;
            case 2000:
                return HEADER;
            default:
                // Any other index, such as 3, throws.
                throw new IllegalArgumentException("error index:" + index);
        }
    }
}
