/*
 * Confirmation dialog that asks whether to download an offline resource again. It carries the
 * PlayRequest given to its constructor and reports button presses to a ReDownloadListener set
 * afterwards. Neither button dismisses the dialog here; the listener receives the dialog itself
 * and can act on it.
 */
package com.nd.hy.android.platform.course.view.player;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.nd.hy.android.platform.course.R;
import com.nd.hy.android.platform.course.view.base.BaseCourseDialogFragment;
import com.nd.hy.android.platform.course.view.player.PlayerLauncher.PlayRequest;

public class ReDownloadDialogFragment extends BaseCourseDialogFragment implements View.OnClickListener {
    Button cancelButton;
    Button confirmButton;
    ReDownloadListener listener;
    PlayRequest item;

    /**
     * Android recreates fragments through the no-arg constructor below. The request and the
     * listener are held only in fields, so a recreated dialog has neither and closes itself.
     */
    public ReDownloadDialogFragment() {
    }

    public ReDownloadDialogFragment(PlayRequest offlineResource) {
        item = offlineResource;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        // A null item also covers a dialog built directly with the no-arg constructor; it closes
        // without showing its buttons.
        if (item == null) {
            dismissAllowingStateLoss();
        }
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.plt_course_resource_redownload, container);
        return view;
    }

    @Override
    protected void onBaseCreate(Bundle savedInstanceState) {
        // Both buttons send clicks to this fragment's onClick, which tells them apart by identity.
        cancelButton = findChildView(R.id.btn_cancel, Button.class);
        confirmButton = findChildView(R.id.btn_confirm, Button.class);

        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }

    @Override
    protected int getThemeResId() {
        return 0;
    }

    @Override
    public void onClick(View v) {
        // With no listener set, both buttons do nothing, so setListener has to be called before
        // the user can click.
        if (v == cancelButton) {
            if (listener != null) {
                listener.onCancel(this, item);
            }
        } else if (v == confirmButton) {
            if (listener != null) {
                listener.onConfirm(this, item);
            }
        }
    }

    public void setListener(ReDownloadListener listener) {
        this.listener = listener;
    }

    /**
     * Each callback gets the dialog and the original request, so the receiver can close the one
     * and act on the other.
     */
    public interface ReDownloadListener {
        void onCancel(DialogFragment dialog, PlayRequest offlineResource);

        void onConfirm(DialogFragment dialog, PlayRequest offlineResource);
    }
}
