/*
 * Declares one empty annotation for tag types, retained in source only.
 */
package com.nd.uc.account.bean;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface InstTag {

    @Retention(RetentionPolicy.SOURCE)
    @interface TagType {
    }
}
