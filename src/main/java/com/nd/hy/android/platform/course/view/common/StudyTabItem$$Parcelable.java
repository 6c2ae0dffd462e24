/*
 * Parceler wrapper that writes a StudyTabItem into an Android Parcel and rebuilds it, with CREATOR
 * producing wrappers from incoming parcels. A leading int flags presence, -1 for null and 1
 * otherwise. It is followed by the title resource id, the fragment class as a Serializable and the
 * arguments Bundle. readStudyTabItem must consume these in the same order that writeStudyTabItem
 * produces them.
 */
package com.nd.hy.android.platform.course.view.common;

import android.os.Parcel;
import android.os.Parcelable;

public class StudyTabItem$$Parcelable implements Parcelable, org.parceler.ParcelWrapper<StudyTabItem> {
    private StudyTabItem studyTabItem;


    public StudyTabItem$$Parcelable(Parcel source) {
        // A flag of -1 restores a null item; any other flag value reads the three fields.
        studyTabItem = source.readInt() == -1 ? null : readStudyTabItem(source);
    }

    public StudyTabItem$$Parcelable(StudyTabItem studyTabItem) {
        this.studyTabItem = studyTabItem;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        if (studyTabItem == null) {
            parcel.writeInt(-1);
        } else {
            parcel.writeInt(1);
            writeStudyTabItem(studyTabItem, parcel, flags);
        }
    }

    private StudyTabItem readStudyTabItem(Parcel parcel) {
        StudyTabItem studyTabItem = new StudyTabItem();
        studyTabItem.mTitleResId = parcel.readInt();
        studyTabItem.mFragmentClazz = (Class) parcel.readSerializable();
        // The Bundle is read with this class's class loader.
        studyTabItem.mArguments = parcel.readBundle(StudyTabItem$$Parcelable.class.getClassLoader());
        return studyTabItem;
    }

    private void writeStudyTabItem(StudyTabItem studyTabItem, Parcel parcel, int flags) {
        parcel.writeInt(studyTabItem.mTitleResId);
        parcel.writeSerializable(studyTabItem.mFragmentClazz);
        parcel.writeBundle(studyTabItem.mArguments);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public StudyTabItem getParcel() {
        return studyTabItem;
    }

    /**
     * Static Parcelable creator that Android calls when unparceling; createFromParcel goes through
     * the constructor that reads the flag int first.
     */
    public static final Parcelable.Creator<StudyTabItem$$Parcelable> CREATOR = new Creator<StudyTabItem$$Parcelable>() {
        @Override
        public StudyTabItem$$Parcelable createFromParcel(Parcel parcel) {
            return new StudyTabItem$$Parcelable(parcel);
        }

        @Override
        public StudyTabItem$$Parcelable[] newArray(int i) {
            return new StudyTabItem$$Parcelable[i];
        }
    };
}
