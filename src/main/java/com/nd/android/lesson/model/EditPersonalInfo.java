/*
 * Jackson writes this object as a JSON body. By Jackson's default every field is written, so a
 * String left unset goes out as null and sex or specialId goes out as 0. Fill in every field that
 * should keep its value before sending. Its keys match those PersonalInfo reads, plus special_id.
 * It has no image or dimension fields.
 */
package com.nd.android.lesson.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;

/**
 * Body of /user/saveinformation: the editable personal fields.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class EditPersonalInfo implements Serializable {
    /**
     * Keys come from the annotations, so renaming a field leaves the request body unchanged.
     */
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
    @JsonProperty("city")
    private String city;
    @JsonProperty("province")
    private String province;
    /**
     * A numeric code. An unset value is sent as 0, which the server receives like any other value.
     */
    @JsonProperty("sex")
    private int sex;
    /**
     * A String here, like exam_type in PersonalInfo.
     */
    @JsonProperty("exam_type")
    private String examType;
    /**
     * Only in this request body. PersonalInfo has no special_id, so its value cannot be copied
     * from there.
     */
    @JsonProperty("special_id")
    private int specialId;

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

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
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

    public int getSpecialId() {
        return specialId;
    }

    public void setSpecialId(int specialId) {
        this.specialId = specialId;
    }
}
