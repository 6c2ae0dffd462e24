/*
 * Combines TrackAssistFragment page tracking with the BaseFragment header. onBaseCreate binds the
 * back button and title from the layout, and the back button finishes the host Activity.
 */
package com.nd.hy.android.hermes.assist.view.base;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nd.hy.android.hermes.assist.R;

public abstract class TrackBaseFragment extends TrackAssistFragment {

    public ImageView backButton;
    public TextView titleView;

    @Override
    protected void onBaseCreate(Bundle savedInstanceState) {
        // The layout must contain btn_back; if it is missing, backButton is null and
        // setupBackButton throws NullPointerException.
        backButton = findView(R.id.btn_back);
        titleView = findView(R.id.tv_header_title);
        setupBackButton();
    }

    protected void setupBackButton() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
    }

    protected void setHeaderTitle(String title) {
        // Requires tv_header_title in the layout, or this throws.
        titleView.setText(title);
    }
}
