package com.hy.up91.android.edu.service.model.note;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import android.content.Context;

import com.up591.android.R;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

/**
 * The catalogs the user's notes fall under, for the note filter: the first-level catalogs and,
 * keyed by a first-level catalog's name, its second-level catalogs.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CatalogName implements Serializable {

    @JsonProperty("FirstCatalogs")
    private List<CatalogNameItem> firstCatalogNameList;

    @JsonProperty("SecondCatalogs")
    private HashMap<String, List<CatalogNameItem>> secondCatalogNameMap;

    public List<CatalogNameItem> getFirstCatalogNameList() {
        return firstCatalogNameList;
    }

    public void setFirstCatalogNameList(List<CatalogNameItem> firstCatalogNameList) {
        this.firstCatalogNameList = firstCatalogNameList;
    }

    public HashMap<String, List<CatalogNameItem>> getSecondCatalogNameMap() {
        return secondCatalogNameMap;
    }

    public void setSecondCatalogNameMap(HashMap<String, List<CatalogNameItem>> secondCatalogNameMap) {
        this.secondCatalogNameMap = secondCatalogNameMap;
    }

    /** The note types of the filter's third wheel; index 0 is "全部" (MyNoteSelectionCondition.getNoteType). */
    public String[] getNoteTypeList(Context context) {
        return context.getResources().getStringArray(R.array.noteType);
    }

    /**
     * One catalog: its id and name.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class CatalogNameItem implements Serializable {
        @JsonProperty("CatalogId")
        private int catalogId;

        @JsonProperty("CatalogName")
        private String catalogName;

        public int getCatalogId() {
            return catalogId;
        }

        public void setCatalogId(int catalogId) {
            this.catalogId = catalogId;
        }

        public String getCatalogName() {
            return catalogName;
        }

        public void setCatalogName(String catalogName) {
            this.catalogName = catalogName;
        }
    }
}
