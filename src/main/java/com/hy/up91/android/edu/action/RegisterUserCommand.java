/*
 * Registers a new account through the UCManager singleton, passing the username, password, mobile
 * number and the SDK directory from AppConfig. execute returns the created User as a plain Object,
 * as RequestCommand's signature allows.
 */
package com.hy.up91.android.edu.action;

import com.hy.up91.android.edu.base.config.AppConfig;
import com.nd.smartcan.accountclient.UCManager;
import com.nd.smartcan.accountclient.core.User;
import com.nd.smartcan.frame.command.RequestCommand;

public class RegisterUserCommand extends RequestCommand {

    public User registerUser2() throws Exception {
        // The last argument is passed as null.
        return UCManager.getInstance().registerUser(username, password, mobile, AppConfig.sdkDir, null);
    }

    @Override
    public Object execute() throws Exception {
        return registerUser2();
    }

    /**
     * All three fields are null with the no-argument constructor, and they reach registerUser
     * unchanged.
     */
    private String username;
    private String password;
    private String mobile;

    public RegisterUserCommand() {

    }

    public RegisterUserCommand(String username, String password, String mobile) {
        this.username = username;
        this.password = password;
        this.mobile = mobile;
    }
}
