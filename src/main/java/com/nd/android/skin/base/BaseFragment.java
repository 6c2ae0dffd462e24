/*
 * Fragment base that inflates with its activity's LayoutInflater, which carries the Skin factory,
 * and returns the activity's Skin when the activity is a SkinHolder, else null.
 */
package com.nd.android.skin.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;

import com.nd.android.skin.Skin;

public class BaseFragment extends Fragment {
    @Override
    public LayoutInflater getLayoutInflater(Bundle savedInstanceState) {
        super.getLayoutInflater(savedInstanceState);
        return getActivity().getLayoutInflater();
    }
    public Skin getActivitySkin() {
        if (getActivity() instanceof SkinHolder) {
            return ((SkinHolder)getActivity()).getSkin();
        }
        return null;
    }
}
