/*
 * Serializable holder for a list of ad URL strings. The list is stored and returned by reference.
 */
package com.up91.android.exercise.service.model;

import java.io.Serializable;
import java.util.ArrayList;

public class ThirdAdResult implements Serializable{
    private ArrayList<String> adUrl;

    public ArrayList<String> getAdUrl() {
        return adUrl;
    }

    public void setAdUrl(ArrayList<String> adUrl) {
        this.adUrl = adUrl;
    }
}
