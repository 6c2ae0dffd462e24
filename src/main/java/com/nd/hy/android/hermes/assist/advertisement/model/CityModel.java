/*
 * Middle level of the region tree, filled by Jackson from one city entry: its name, its code and
 * the nested "districtList" array of DistrictModel. The code has no getter, so outside this class
 * it appears only in toString.
 */
package com.nd.hy.android.hermes.assist.advertisement.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * 实体类-市
 */
public class CityModel {
    @JsonProperty("name")
    private String name;
    @JsonProperty("code")
    private String code;
    @JsonProperty("districtList")
    private List<DistrictModel> districtList;

    public String getName() {
        return name;
    }


    /**
     * Null when the JSON entry has no "districtList" key.
     */
    public List<DistrictModel> getDistrictList() {
        return districtList;
    }

    @Override
    public String toString() {
        return "CityModel{" +
                "name='" + name + '\'' +
                ", code='" + code + '\'' +
                ", districtList=" + districtList +
                '}';
    }
}
