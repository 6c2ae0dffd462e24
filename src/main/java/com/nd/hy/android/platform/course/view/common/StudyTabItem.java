/*
 * Plain value describing one study tab: a title string resource id, a Fragment class and an
 * arguments Bundle, with getters and setters. StudyTabItem$$Parcelable relies on its
 * package-private fields and no-argument constructor: it creates an empty instance and assigns the
 * fields directly when reading from a Parcel.
 */
package com.nd.hy.android.platform.course.view.common;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import org.parceler.Parcel;

@Parcel
public class StudyTabItem {

    int mTitleResId;
    Class<? extends Fragment> mFragmentClazz;
    Bundle mArguments;

    public StudyTabItem() {
    }

    public StudyTabItem(int titleResId, Class<? extends Fragment> fragmentClazz, Bundle args) {
        this.mTitleResId = titleResId;
        this.mFragmentClazz = fragmentClazz;
        this.mArguments = args;
    }

    public int getTitleResId() {
        return mTitleResId;
    }

    public void setTitleResId(int titleResId) {
        this.mTitleResId = titleResId;
    }

    public Bundle getArguments() {
        return mArguments;
    }

    public void setArguments(Bundle arguments) {
        this.mArguments = arguments;
    }

    public Class<? extends Fragment> getFragmentClazz() {
        return mFragmentClazz;
    }

    public void setFragmentClazz(Class<? extends Fragment> fragmentClazz) {
        this.mFragmentClazz = fragmentClazz;
    }
}
