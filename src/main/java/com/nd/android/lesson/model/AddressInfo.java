/*
 * Holds one user address as Jackson binds it from snake_case JSON keys, ignoring unknown keys, and
 * builds a display string from the region parts.
 */
package com.nd.android.lesson.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;

/**
 * A shipping address of the user.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AddressInfo implements Serializable {
    @JsonProperty("id")
    private int id;
    @JsonProperty("user_name")
    private String userName;
    @JsonProperty("mobile")
    private String mobile;
    @JsonProperty("province")
    private String province;
    @JsonProperty("city")
    private String city;
    @JsonProperty("county")
    private String county;
    @JsonProperty("address")
    private String address;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCounty() {
        return county;
    }

    public void setCounty(String county) {
        this.county = county;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    /**
     * Province, city, county and street joined for display; empty parts are left out.
     */
    public String getDispalyAddress() {
        // Parts are concatenated in order with no separator, and a null part adds nothing. So
        // province "A", city null, county "B" and address "C" give "ABC"; an empty string likewise
        // adds nothing.
        StringBuilder sb = new StringBuilder();
        for (String part : new String[]{province, city, county, address}) {
            if (part != null) {
                sb.append(part);
            }
        }
        return sb.toString();
    }
}
