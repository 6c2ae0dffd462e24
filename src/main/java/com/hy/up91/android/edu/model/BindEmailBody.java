/*
 * Carries an email and a password, which Jackson writes under the keys "email" and "password";
 * both are set once in the constructor and have no getters.
 */
package com.hy.up91.android.edu.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * Body of POST /thirdaccounts/actions/bind_email.
 */
public class BindEmailBody implements Serializable {

    @JsonProperty("email")
    private String email;

    @JsonProperty("password")
    private String password;

    public BindEmailBody(String email, String password) {
        this.email = email;
        this.password = password;
    }
}
