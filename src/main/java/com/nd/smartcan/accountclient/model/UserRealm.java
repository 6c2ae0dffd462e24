package com.nd.smartcan.accountclient.model;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * A user's extra fields in one realm (users/{user_id}/realms/{realm}): every field the server
 * sends besides the user id goes into the realm info.
 */
public class UserRealm implements Serializable {
    private static final long serialVersionUID = 1L;

    @JsonProperty("user_id")
    private long userId;

    @JsonIgnore
    private final Map<String, Object> realmExInfo = new HashMap<String, Object>();

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    @JsonAnyGetter
    public Map<String, Object> getRealmExInfo() {
        return realmExInfo;
    }

    @JsonAnySetter
    public void setRealmExInfo(String name, Object value) {
        realmExInfo.put(name, value);
    }
}
