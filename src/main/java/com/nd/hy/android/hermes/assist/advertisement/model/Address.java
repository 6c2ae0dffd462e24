/*
 * Jackson-bound root of the region JSON: the "provinces" array becomes ProvinceModel objects, each
 * holding cities and then districts, exposed only through getters since no setters exist.
 */
package com.nd.hy.android.hermes.assist.advertisement.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * 地区JSON对应对象
 */
public class Address {
    @JsonProperty("provinces")
    private List<ProvinceModel> provinces;

    public List<ProvinceModel> getProvinces() {
        return provinces;
    }

    @Override
    public String toString() {
        return "Address{" +
                "provinces=" + provinces +
                '}';
    }
}
