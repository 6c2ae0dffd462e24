/*
 * Holds one role record for JSON mapping with Jackson. The fields carry the JSON names, and every
 * getter and setter is marked ignored, so Jackson binds through the fields while Java callers use
 * the accessors.
 */
package com.nd.smartcan.accountclient.core;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * Null strings are left out when writing JSON. The long and int fields are primitives, so they are
 * always written, as 0 when unset.
 */
@JsonInclude(value = JsonInclude.Include.NON_NULL)
@Deprecated
public final class Role implements Serializable {
    
    private static final long serialVersionUID = 790284507219749162L;

    @JsonProperty(value = "role_id")
    private long role_id;

    @JsonProperty(value = "role_name")
    private String role_name;

    @JsonProperty(value = "realm")
    private String realm;

    @JsonProperty(value = "auth_extra")
    private int authExtra;

    @JsonProperty(value = "remarks")
    private String remarks;

    /**
     * Being ignored keeps Jackson from adding a second "roleId" property beside the field's
     * "role_id".
     */
    @JsonIgnore
    public long getRoleId() {
        return role_id;
    }

    @JsonIgnore
    public void setRoleId(long role_id) {
        this.role_id = role_id;
    }

    @JsonIgnore
    public String getRoleName() {
        return role_name;
    }

    @JsonIgnore
    public void setRoleName(String role_name) {
        this.role_name = role_name;
    }

    @JsonIgnore
    public String getRealm() {
        return realm;
    }

    @JsonIgnore
    public void setRealm(String realm) {
        this.realm = realm;
    }

    @JsonIgnore
    public int getAuthExtra() {
        return authExtra;
    }

    @JsonIgnore
    public void setAuthExtra(int authExtra) {
        this.authExtra = authExtra;
    }

    @JsonIgnore
    public String getRemarks() {
        return remarks;
    }

    @JsonIgnore
    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }
}
