/*
 * One empty, source-only annotation for sync status; no methods.
 */
package com.nd.uc.account.interfaces;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Tag
 */

public interface ITagManager {

    @Retention(RetentionPolicy.SOURCE)
    @interface SyncStatus {
    }
}
