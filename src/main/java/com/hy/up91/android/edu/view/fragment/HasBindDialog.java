package com.hy.up91.android.edu.view.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.hy.up91.android.edu.view.user.BindMobileActivity;

import com.up591.android.R;

/**
 * Tells a user who signed in through QQ or Weibo that the account is already bound to a mobile
 * number (or, without one, to an e-mail address); on the binding screen, its button closes that screen.
 */
public class HasBindDialog extends DialogFragment {

    private static final String ARG_ACCOUNT = "account";
    private static final String ARG_IS_MOBILE = "is_mobile";

    public static HasBindDialog newInstance(String account, boolean isMobile) {
        HasBindDialog dialog = new HasBindDialog();
        Bundle args = new Bundle();
        args.putString(ARG_ACCOUNT, account);
        args.putBoolean(ARG_IS_MOBILE, isMobile);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String account = getArguments().getString(ARG_ACCOUNT);
        boolean isMobile = getArguments().getBoolean(ARG_IS_MOBILE);
        String message = getString(isMobile ? R.string.has_bind_mobile : R.string.has_bind_email, account);
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.has_bind_title)
                .setMessage(message)
                .setPositiveButton(R.string.i_know, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // the binding screen is done once the mobile is bound
                        if (getActivity() instanceof BindMobileActivity) {
                            getActivity().finish();
                        }
                    }
                })
                .create();
    }
}
