/*
 * Callback that hands back a single true-or-false result.
 */
package com.nd.hy.android.hermes.assist.view.c;

public interface BooleanCallback {

    void onResult(boolean value);

}
