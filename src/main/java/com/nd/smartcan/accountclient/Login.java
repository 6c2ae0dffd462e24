package com.nd.smartcan.accountclient;

import com.nd.smartcan.accountclient.core.LoginResult;
import com.nd.smartcan.accountclient.model.LoginOptions;
import com.nd.smartcan.core.restful.ResourceException;

/**
 * Sends a login body (JSON) to the account server and gives back its tokens.
 */
public interface Login {

    LoginResult login(String params, LoginOptions options) throws ResourceException;
}
