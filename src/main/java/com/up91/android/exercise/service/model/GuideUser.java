/*
 * ActiveAndroid table row that stores, per user, three first-time flags for multi-choice, group
 * and group-point guides. The flag constructor stamps uid with the current user's id. The no-arg
 * constructor leaves all flags false and uid null.
 */
package com.up91.android.exercise.service.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.nd.hy.android.hermes.assist.AssistModule;

import java.io.Serializable;

public class GuideUser extends Model implements Serializable {


    @Column
    private boolean isFirstMultiChoice;
    @Column
    private boolean isFirstGroup;
    @Column
    private boolean isFirstGroupPoint;

    /**
     * Stored under the column name "uid", so the user id is kept as text.
     */
    @Column(name = "uid")
    private String uid;

    public GuideUser() {

    }

    public GuideUser(boolean isFirstMultiChoice, boolean isFirstGroup, boolean isFirstGroupPoint) {
        this.isFirstMultiChoice = isFirstMultiChoice;
        this.isFirstGroup = isFirstGroup;
        this.isFirstGroupPoint = isFirstGroupPoint;
        // Appending "" turns the numeric user id into a string, for example 12345 becomes "12345".
        // It is read once here, so a later change of user does not update it.
        uid = AssistModule.INSTANCE.getUserState().getUserId() + "";
    }


    public boolean isFirstMultiChoice() {
        return isFirstMultiChoice;
    }

    public void setFirstMultiChoice(boolean isFirstMultiChoice) {
        this.isFirstMultiChoice = isFirstMultiChoice;
    }

    public boolean isFirstGroup() {
        return isFirstGroup;
    }

    public void setFirstGroup(boolean isFirstGroup) {
        this.isFirstGroup = isFirstGroup;
    }

    public boolean isFirstGroupPoint() {
        return isFirstGroupPoint;
    }

    public void setFirstGroupPoint(boolean isFirstGroupPoint) {
        this.isFirstGroupPoint = isFirstGroupPoint;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }
}
