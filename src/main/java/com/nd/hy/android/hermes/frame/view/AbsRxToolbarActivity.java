/*
 * Adds nothing to AbsRxCompatActivity; all behavior is inherited.
 */
package com.nd.hy.android.hermes.frame.view;

public abstract class AbsRxToolbarActivity extends AbsRxCompatActivity {


}
