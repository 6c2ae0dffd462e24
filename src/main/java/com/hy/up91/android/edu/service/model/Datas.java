package com.hy.up91.android.edu.service.model;

import java.io.Serializable;

/**
 * One knowledge point of an ability spread: its title and the user's mastery ratio (0..1). noAnimDraw
 * tells the bar view to draw at full height at once instead of growing.
 */
public class Datas implements Serializable {

    private String title;
    private float abilityPoint;
    private boolean noAnimDraw;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public float getAbilityPoint() {
        return abilityPoint;
    }

    public void setAbilityPoint(float abilityPoint) {
        this.abilityPoint = abilityPoint;
    }

    public boolean isNoAnimDraw() {
        return noAnimDraw;
    }

    public void setNoAnimDraw(boolean noAnimDraw) {
        this.noAnimDraw = noAnimDraw;
    }
}
