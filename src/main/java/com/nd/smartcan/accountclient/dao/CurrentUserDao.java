package com.nd.smartcan.accountclient.dao;

import com.nd.smartcan.accountclient.UCOCurrentUser;

/**
 * Where the signed-in user and its tokens are kept (this app's database, or the shared one of
 * another app).
 */
public interface CurrentUserDao {

    void save(UCOCurrentUser user);

    UCOCurrentUser get();

    void delete(long userId);
}
