/*
 * Top level of the region tree, filled by Jackson from one entry of the "provinces" array: name,
 * code and the nested "cityList" of CityModel. The code has no getter and shows only in toString.
 */
package com.nd.hy.android.hermes.assist.advertisement.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * 实体类-省
 */
public class ProvinceModel {

    @JsonProperty("name")
    private String name;
    @JsonProperty("code")
    private String code;
    @JsonProperty("cityList")
    private List<CityModel> cityList;

    public String getName() {
        return name;
    }


    /**
     * Null when the JSON entry has no "cityList" key.
     */
    public List<CityModel> getCityList() {
        return cityList;
    }

    @Override
    public String toString() {
        return "ProvinceModel{" +
                "name='" + name + '\'' +
                ", code='" + code + '\'' +
                ", cityList=" + cityList +
                '}';
    }

}
