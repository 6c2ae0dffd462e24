/*
 * Hosts a single fragment chosen by a menu tag that is brought back through the @Restore field;
 * MenuFragmentFactory turns the tag into the fragment placed in the container layout.
 */
package com.hy.up91.android.edu.view.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.hy.up91.android.edu.view.base.MenuFragmentTag;
import com.hy.up91.android.edu.view.base.MenuFragmentFactory;
import com.nd.hy.android.commons.data.Restore;
import com.nd.hy.android.hermes.assist.view.base.AssistActivity;
import com.up591.android.R;

public class ContainerActivity extends AssistActivity {

    /**
     * Must hold a tag before onBaseCreate runs, because the fragment is built from it.
     */
    @Restore("ContainerActivity")
    private MenuFragmentTag fragmentTag;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_container;
    }

    @Override
    protected void onBaseCreate(Bundle savedInstanceState) {
        // Adds the fragment on first create only, with null arguments; recreation keeps the restored one.
        if (savedInstanceState != null) {
            return;
        }
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.add(R.id.fragment_container, MenuFragmentFactory.newFragment(fragmentTag, null));

        fragmentTransaction.commit();
    }

}
