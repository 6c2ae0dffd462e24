/*
 * Shows a DialogFragment built on demand. Any fragment already under the same tag is removed in
 * the same transaction that adds the new dialog, so the swap is committed at once.
 */
package com.nd.hy.android.commons.ui.dialog;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

/**
 * 显示 DialogFragment：同一 tag 的旧对话框先移除，再显示新建的对话框
 */
public final class DialogHelper {

    private DialogHelper() {
    }

    /**
     * 创建要显示的对话框
     */
    public interface DialogBuilder<T extends DialogFragment> {
        T build();
    }

    public static <T extends DialogFragment> T show(FragmentManager fm, DialogBuilder<T> builder, String tag) {
        if (fm == null || builder == null) {
            return null;
        }
        FragmentTransaction ft = fm.beginTransaction();
        Fragment prev = fm.findFragmentByTag(tag);
        if (prev != null) {
            ft.remove(prev);
        }
        T dialog = builder.build();
        // show(ft, tag) adds the dialog and commits the transaction. When build returns null,
        // nothing is committed, so an old dialog with that tag stays.
        if (dialog != null) {
            dialog.show(ft, tag);
        }
        return dialog;
    }

    public static <T extends DialogFragment> T show(FragmentActivity activity, DialogBuilder<T> builder, String tag) {
        // A null activity, manager or builder gives null without building anything.
        return activity == null ? null : show(activity.getSupportFragmentManager(), builder, tag);
    }

    public static <T extends DialogFragment> T showDialog(FragmentManager fm, DialogBuilder<T> builder, String tag) {
        return show(fm, builder, tag);
    }
}
