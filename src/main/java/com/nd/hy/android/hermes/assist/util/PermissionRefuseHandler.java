/*
 * Shows a dialog saying a permission is needed, with a cancel button and a button that leads to
 * settings. Both public overloads delegate to showDialog. Only the overload that takes a Context
 * can reach the overlay-permission screen; the other always falls through to SoulPermission's
 * settings page.
 */
package com.nd.hy.android.hermes.assist.util;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;

import com.nd.hy.android.commons.ui.dialog.DialogHelper;
import com.nd.hy.android.hermes.assist.R;
import com.nd.hy.android.hermes.assist.view.fragment.CommonDialogFragment;
import com.nd.hy.android.hermes.frame.base.AppContextHolder;
import com.qw.soul.permission.SoulPermission;

public class PermissionRefuseHandler {
    public static void showNotifyDialog(FragmentManager manager, String dialogContent)
    {
        showDialog(null, manager, dialogContent);

    }
    public static void showNotifyDialog(Context act, FragmentManager manager, String dialogContent)
    {
       showDialog(act, manager, dialogContent);

    }


    private static void showDialog(Context context,FragmentManager manager,String dialogContent)
    {

        DialogHelper.show(manager, new DialogHelper.DialogBuilder<DialogFragment>() {


            @Override
            public DialogFragment build() {

                // The title and both button labels come from string resources; dialogContent is
                // the body text.
                final CommonDialogFragment commentDialogFragment =
                        CommonDialogFragment.newInstance(AppContextHolder.getString(R.string.dialog_title),
                                dialogContent,
                                AppContextHolder.getString(R.string.cancel),
                                AppContextHolder.getString(R.string.go_open));
                commentDialogFragment.setCallback(new CommonDialogFragment.ButtonCallback() {
                    @Override
                    public void onLeftBtnCallBack() {
                        // dismissAllowingStateLoss avoids the exception a normal dismiss throws
                        // after the host's state has been saved.
                        commentDialogFragment.dismissAllowingStateLoss();
                    }

                    @Override
                    public void onRightBtnCallBack() {
                        // With a Context and non-null text, the right button opens the
                        // draw-over-other-apps permission screen and returns; in every other case
                        // it opens the app's permission settings through SoulPermission.
                        if(dialogContent!=null&&context!=null){
                            Intent intent = new Intent(
                                    Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                            context.startActivity(intent);
                            return;
                        }
                        SoulPermission.getInstance().goPermissionSettings();

                    }
                });
                return commentDialogFragment;
            }
        }, "");


    }
}
