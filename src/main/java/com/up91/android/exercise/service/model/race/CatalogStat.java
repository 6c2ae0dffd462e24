/*
 * Holds one catalog's entry in a race's statistics as read from JSON: the catalog title, its
 * sub-question count, and the user's and the average correct rates. The class has getters but no
 * setters, so these fields are filled only through their @JsonProperty keys.
 */
package com.up91.android.exercise.service.model.race;

import com.fasterxml.jackson.annotation.JsonProperty;

public class CatalogStat  {
     
    @JsonProperty(value = "CatalogTitle")
    private String catalogTitle;
     
    @JsonProperty(value = "TotalSubQuestionCount")
    private int totalSubQuestionCount;
    
    @JsonProperty(value = "UserCorrectRate")
    private float userCorrectRate;
    
    @JsonProperty(value = "AverageCorrectRate")
    private float averageCorrectRate;

    public String getCatalogTitle() {
        return catalogTitle;
    }

    public int getTotalSubQuestionCount() {
        return totalSubQuestionCount;
    }

    public float getUserCorrectRate() {
        return userCorrectRate;
    }

    public float getAverageCorrectRate() {
        return averageCorrectRate;
    }
    
}
