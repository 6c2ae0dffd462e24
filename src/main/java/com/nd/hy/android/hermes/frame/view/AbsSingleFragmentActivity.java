/*
 * Adds only a Fragment type parameter F; behavior comes from AbsRxCompatActivity.
 */
package com.nd.hy.android.hermes.frame.view;

import android.support.v4.app.Fragment;

public abstract class AbsSingleFragmentActivity<F extends Fragment> extends AbsRxCompatActivity {

}
