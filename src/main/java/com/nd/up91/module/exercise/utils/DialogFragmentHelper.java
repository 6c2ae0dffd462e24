package com.nd.up91.module.exercise.utils;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

/**
 * DialogFragment拉起工具类<br>
 * 目的：防止overlap多个dialog<br>
 */
public class DialogFragmentHelper {
    /**
     * show dialog
     * @param fm A FragmentManager to find the fragment by specific tag
     * @param factory A DialogFragmentHelper.FragmentFactory<T> to get a instance of T
     */
    public static <T extends DialogFragment> void showDialog(FragmentManager fm, FragmentFactory<T> factory, String tag) {
        // A dialog with this tag may already be in the manager.
        DialogFragment fragment = (DialogFragment) fm.findFragmentByTag(tag);

        //find from memory
        if (fragment == null) {
            //if not there, then create a new one
            fragment = factory.create();
        } else {
            // A visible dialog with the same tag is already on screen, so no second one is stacked
            // on it.
            if (fragment.isVisible()) {
                //if the most recently added fragment is visible, then quit
                return;
            }
        }

        //if already added, dismiss it and create a new one
        if (fragment.isAdded()) {
            fragment.dismiss();
            fragment = factory.create();
        }

        FragmentTransaction ft = fm.beginTransaction();
        ft.add(fragment, tag);
        // Allowing state loss means a call after onSaveInstanceState does not throw, but the
        // dialog may not be restored.
        ft.commitAllowingStateLoss();
    }

    public static interface FragmentFactory<T extends DialogFragment> {
        T create();
    }
}
