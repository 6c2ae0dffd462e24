package com.hy.up91.android.edu.service.model;

import java.io.Serializable;
import java.util.List;

/**
 * The ability spread of one catalogue group: the group's title and the mastery of each of its
 * knowledge points (KnowledgeAtlasView draws one bar per entry).
 */
public class CatAbiiltySpread implements Serializable {

    private String groupTitle;
    private List<Datas> datases;

    public String getGroupTitle() {
        return groupTitle;
    }

    public void setGroupTitle(String groupTitle) {
        this.groupTitle = groupTitle;
    }

    public List<Datas> getDatases() {
        return datases;
    }

    public void setDatases(List<Datas> datases) {
        this.datases = datases;
    }
}
