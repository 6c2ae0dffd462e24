/*
 * Holds one empty, source-only annotation for account types; no methods.
 */
package com.nd.uc.account.interfaces;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface ICurrentUser {

    @Retention(RetentionPolicy.SOURCE)
    @interface AccountType {
    }
}
