/*
 * Presents a grid of emoji images taken from the map that SpanResource.getBrowMap returns, and
 * reports taps through a listener. The constructor snapshots the map's keys into an array in the
 * map's iteration order. getItem returns a key by index, and getView looks up that key's drawable
 * and binds both to a recycled cell.
 */
package com.nd.android.lesson.view.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.gensee.chat.gif.SpanResource;
import com.nd.android.lesson.R;

import java.util.Map;

public class ExpressionAdapter extends BaseAdapter {
    private Map<String, Drawable> emojis;
    private Object[] keys;
    private OnExpressionClickListener listener;

    public interface OnExpressionClickListener {
        void onExpressionClick(String expression, Drawable drawable);
    }

    public ExpressionAdapter(Context context, OnExpressionClickListener listener) {
        emojis = SpanResource.getBrowMap(context);
        // Later changes to the map are not reflected, since positions index this fixed array.
        keys = emojis.keySet().toArray();
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return keys.length / 2;
    }

    @Override
    public Object getItem(int position) {
        return keys[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ExpressionViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.single_expression_layout, null);
            holder = new ExpressionViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ExpressionViewHolder) convertView.getTag();
        }
        // The key is fetched twice: once as the expression string and once to look up its drawable
        // in the map.
        holder.bind((String) getItem(position), emojis.get(getItem(position)), convertView);
        return convertView;
    }

    private class ExpressionViewHolder {
        private ImageView image;

        public ExpressionViewHolder(View containerView) {
            image = (ImageView) containerView.findViewById(R.id.image);
        }

        /**
         * The click listener is replaced on every bind, so a recycled cell reports the expression
         * and drawable of its current position rather than the one it was created for. With a null
         * listener, taps do nothing.
         */
        public void bind(final String expression, final Drawable drawable, View containerView) {
            image.setBackgroundDrawable(drawable);
            containerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onExpressionClick(expression, drawable);
                    }
                }
            });
        }
    }
}
