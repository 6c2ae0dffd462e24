/*
 * An ActiveAndroid table of lessons, each indexed by uid and pointing at its Chapter row. The tags
 * column is marked as JSON text with an ArrayList of String as its collection type, and the
 * chapter column is a foreign key whose delete cascades to the lesson.
 */
package com.activeandroid;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.util.ArrayList;
import java.util.List;

@Table(name = "Lesson")
public class Lesson extends Model {

    public enum Kind { VIDEO, DOC }

    @Column(name = "uid", index = true)
    public String uid;
    @Column
    public int courseId;
    @Column
    public boolean done;
    @Column
    public Kind kind;
    @Column(isJsonText = true, collection = ArrayList.class, element = String.class)
    public List<String> tags;
    @Column(name = "chapter", onDelete = Column.ForeignKeyAction.CASCADE)
    public Chapter chapter;

    public Lesson() {
    }

    public Lesson(String uid, int courseId, Kind kind, Chapter chapter, String... tags) {
        this.uid = uid;
        this.courseId = courseId;
        this.kind = kind;
        this.chapter = chapter;
        // Copies the varargs into a mutable ArrayList, the collection type the tags column
        // declares. With no tags the list is empty, not null.
        this.tags = new ArrayList<>(java.util.Arrays.asList(tags));
    }
}
