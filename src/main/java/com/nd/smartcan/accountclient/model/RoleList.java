/*
 * Jackson binding for a role list response, of which only the items array is read.
 */
package com.nd.smartcan.accountclient.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.nd.smartcan.accountclient.core.Role;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A user's roles in one realm, as the server lists them.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class RoleList implements Serializable {
    private static final long serialVersionUID = 1L;

    @JsonProperty("items")
    private List<Role> items = new ArrayList<Role>();

    public List<Role> getItems() {
        return items;
    }

    public void setItems(List<Role> items) {
        this.items = items;
    }
}
