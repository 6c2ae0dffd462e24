/*
 * Jackson binds the profile reply here. The plain profile fields stay null or 0 when absent. The
 * two dimension lists are kept as bound, and getDimensionWapper wraps the special's dimension list
 * in a DimensionWapper. The editable keys match those EditPersonalInfo writes, but image_url and
 * the dimension lists exist only here.
 */
package com.nd.android.lesson.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.nd.hy.android.hermes.assist.data.Dimension;
import com.nd.hy.android.hermes.assist.data.DimensionWapper;
import com.nd.hy.android.hermes.assist.data.UserDimension;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The user's personal information (/user/getinformation) with the dimensions of the special and
 * the user's answers to them.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PersonalInfo implements Serializable {
    @JsonProperty("nick_name")
    private String nickName;
    @JsonProperty("real_name")
    private String realName;
    @JsonProperty("qq")
    private String qq;
    @JsonProperty("email")
    private String email;
    @JsonProperty("mobile")
    private String mobile;
    @JsonProperty("province")
    private String province;
    @JsonProperty("city")
    private String city;
    /**
     * A numeric code, and 0 when the key is absent.
     */
    @JsonProperty("sex")
    private int sex;
    @JsonProperty("exam_type")
    private String examType;
    /**
     * Only in this read model. EditPersonalInfo has no image field.
     */
    @JsonProperty("image_url")
    private String imageUrl;
    /**
     * It starts as an empty list, so a reply without user_dimensions still gives an empty list
     * rather than null. An explicit JSON null replaces it with null, by Jackson's default.
     */
    @JsonProperty("user_dimensions")
    private List<UserDimension> userDimensions = new ArrayList<>();
    /**
     * It has no default, so it is null when the reply has no dimensions key.
     */
    @JsonProperty("dimensions")
    private List<Dimension> dimensions;

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public String getQq() {
        return qq;
    }

    public void setQq(String qq) {
        this.qq = qq;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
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

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getExamType() {
        return examType;
    }

    public void setExamType(String examType) {
        this.examType = examType;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public List<UserDimension> getUserDimensions() {
        return userDimensions;
    }

    /**
     * Stores the given list as is, null included, so the empty default from construction is lost.
     */
    public void setUserDimensions(List<UserDimension> userDimensions) {
        this.userDimensions = userDimensions;
    }

    public List<Dimension> getDimensions() {
        return dimensions;
    }

    public void setDimensions(List<Dimension> dimensions) {
        this.dimensions = dimensions;
    }

    /**
     * Builds a new DimensionWapper from the current dimensions list on every call, which may be
     * null, and caches nothing. As a public getter it is also seen by Jackson as a property named
     * dimensionWapper when this object is written. ignoreUnknown lets that key be skipped when it
     * is read back.
     */
    public DimensionWapper getDimensionWapper() {
        return new DimensionWapper(dimensions);
    }
}
