/*
 * Callback that receives an integer value through onValueChanged.
 */
package com.nd.hy.android.hermes.assist.view.c;

public interface IntCallback {

    void onValueChanged(int value);

}
