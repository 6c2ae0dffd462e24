package com.nd.smartcan.accountclient;

import com.nd.smartcan.accountclient.core.User;

/**
 * Weight of a user in a search result; higher weights sort first.
 */
public interface UserSortWeight {

    int sortWeight(User user, String inputType, String commonsKey);
}
