/*
 * A fixed adapter for the share sheet's labels: count, item and id all come from positions in
 * TARGETS, so a position also identifies a target. Each row is a centred TextView with 12 dp of
 * vertical padding, and convertView is reused only when it is a TextView.
 */
package com.nd.hy.android.hermes.assist.view.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * Share targets of the share sheet, in the order ShareFragment reads positions: Wechat, Moments,
 * QQ, QZone, copy link.
 */
public class ShareAdapter extends BaseAdapter {
    /**
     * Positions are array indices, so inserting or moving a label shifts the meaning of every
     * position after it.
     */
    private static final String[] TARGETS = {"微信", "朋友圈", "QQ", "QQ空间", "复制链接"};
    private final Context context;

    public ShareAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return TARGETS.length;
    }

    @Override
    public Object getItem(int position) {
        // A position outside 0..4 throws ArrayIndexOutOfBoundsException.
        return TARGETS[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        view.setGravity(Gravity.CENTER);
        // 12 dp of top and bottom padding, for example 36 px at density 3.0.
        int pad = Math.round(12 * context.getResources().getDisplayMetrics().density);
        view.setPadding(0, pad, 0, pad);
        view.setText(TARGETS[position]);
        return view;
    }
}
