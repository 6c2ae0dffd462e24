/*
 * An ActiveAndroid table of chapters with one name column, which Lesson rows reference.
 */
package com.activeandroid;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name = "Chapter")
public class Chapter extends Model {

    @Column
    public String name;

    public Chapter() {
    }

    public Chapter(String name) {
        this.name = name;
    }
}
