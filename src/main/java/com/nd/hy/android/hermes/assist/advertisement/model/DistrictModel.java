/*
 * Leaf of the region tree: one district with name, code and a zipcode that carries no
 * @JsonProperty, unlike the other two fields.
 */
package com.nd.hy.android.hermes.assist.advertisement.model;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * 实体类-区
 */
public class DistrictModel {

    @JsonProperty("name")
    private String name;

    @JsonProperty("code")
    private String code;

    private String zipcode;

    /**
     * Jackson needs this no-argument constructor to instantiate the class now that another
     * constructor exists.
     */
    public DistrictModel() {

    }

    /**
     * Builds a district in code, without going through JSON.
     */
    public DistrictModel(String name, String code, String zipcode) {
        this.name = name;
        this.code = code;
        this.zipcode = zipcode;
    }


    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public String getZipcode() {
        return zipcode;
    }

    @Override
    public String toString() {
        return "DistrictModel{" +
                "name='" + name + '\'' +
                ", code='" + code + '\'' +
                ", zipcode='" + zipcode + '\'' +
                '}';
    }
}
