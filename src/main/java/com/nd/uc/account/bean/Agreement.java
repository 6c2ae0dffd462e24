/*
 * Declares an empty annotation for agreement types, kept in source only and dropped by the
 * compiler.
 */
package com.nd.uc.account.bean;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface Agreement {

    interface AgreementDetail {

        @Retention(RetentionPolicy.SOURCE)
        @interface AgType {
        }

    }
}
