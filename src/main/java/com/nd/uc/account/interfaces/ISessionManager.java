/*
 * Two empty, source-only annotations for mobile and email operation types; no methods.
 */
package com.nd.uc.account.interfaces;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface ISessionManager {

    @Retention(RetentionPolicy.SOURCE)
    @interface OpTypeMobile {
    }

    @Retention(RetentionPolicy.SOURCE)
    @interface OpTypeEmail {
    }
}
