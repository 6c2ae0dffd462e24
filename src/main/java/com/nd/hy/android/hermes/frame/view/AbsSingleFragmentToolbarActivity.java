/*
 * Passes F up to AbsSingleFragmentActivity and adds no behavior.
 */
package com.nd.hy.android.hermes.frame.view;

import android.support.v4.app.Fragment;

public abstract class AbsSingleFragmentToolbarActivity<F extends Fragment> extends AbsSingleFragmentActivity<F> {

}
