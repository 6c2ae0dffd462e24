package com.nd.smartcan.accountclient.core;

/**
 * Supplies the nickname that User.getNickName shows, in place of the one from the server.
 */
public interface UserNicknameProxy {

    String getNickName(User user);
}
