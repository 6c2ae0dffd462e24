package com.nd.hy.android.hermes.assist.data;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;

/**
 * Stored model owned by one user: the userId column lets each user's rows be replaced and read
 * apart ("userId = ?").
 */
public class UserModel extends Model {

    @Column(name = "userId")
    private String userId;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
