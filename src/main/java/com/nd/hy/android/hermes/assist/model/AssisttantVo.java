/*
 * Holds an assistant's profile as read from JSON: id, special id and name, avatar, description,
 * and the WeChat id, QR image and nickname. There is one getter and one setter per field and no
 * logic.
 */
package com.nd.hy.android.hermes.assist.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class AssisttantVo implements Serializable {

    /**
     * Jackson fills each field from the snake_case key named in its annotation, so renaming a Java
     * field does not change the JSON it reads.
     */
    @JsonProperty("id")
    private int id;

    /**
     * Maps JSON special_id. The accessors keep the field's spelling, getSpeicialId and
     * setSpeicialId, so callers must use that spelling.
     */
    @JsonProperty("special_id")
    private int speicialId;

    @JsonProperty("avatar")
    private String avatar;

    /**
     * Maps wx_qr as a plain string, with no parsing here.
     */
    @JsonProperty("wx_qr")
    private String wxQr;

    @JsonProperty("special_name")
    private String specialName;

    @JsonProperty("wx_id")
    private String wxId;

    @JsonProperty("description")
    private String description;

    /**
     * Maps wx_nick_name, while the accessors are getNickName and setNickName.
     */
    @JsonProperty("wx_nick_name")
    private String nickName;

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public int getSpeicialId() {
        return speicialId;
    }

    public void setSpeicialId(int speicialId) {
        this.speicialId = speicialId;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getWxQr() {
        return wxQr;
    }

    public void setWxQr(String wxQr) {
        this.wxQr = wxQr;
    }

    public String getSpecialName() {
        return specialName;
    }

    public void setSpecialName(String specialName) {
        this.specialName = specialName;
    }

    public String getWxId() {
        return wxId;
    }

    public void setWxId(String wxId) {
        this.wxId = wxId;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
