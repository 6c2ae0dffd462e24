/*
 * Extends the course listing with one JSON flag that says whether its question module is switched
 * on.
 */
package com.nd.android.lesson.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class CourseVo extends CourseRecommended {

    @JsonProperty("question_module_enable")
    private int quesitonEnable;

    public int getQuesitonEnable() {
        return quesitonEnable;
    }

    public void setQuesitonEnable(int quesitonEnable) {
        this.quesitonEnable = quesitonEnable;
    }

    /**
     * Only the exact value 1 enables the module; 0, 2 or a missing key all yield false.
     */
    public boolean isEnableQueisontModule() {
        return quesitonEnable == 1;
    }
}
