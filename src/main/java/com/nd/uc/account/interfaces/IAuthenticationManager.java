/*
 * Groups two empty, source-only annotations, for login-name types and exchange types; the
 * interface declares no methods.
 */
package com.nd.uc.account.interfaces;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface IAuthenticationManager {

    @Retention(RetentionPolicy.SOURCE)
    @interface LoginNameType {
    }


    @Retention(RetentionPolicy.SOURCE)
    @interface ExchangeType {
    }
}
