/*
 * Builds the rows of a collection-level list from a list of label strings. Each row gets a colored
 * circle chosen by matching its label against four string resources. The last row instead shows
 * divider and padding views with no circle. One row, picked by setSelectedItem, is drawn with a
 * blue background and themed text color. Row views are recycled through a holder kept in each
 * view's tag.
 */
package com.up91.android.exercise.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nd.hy.android.hermes.assist.view.d.ThemeManager;
import com.up91.android.exercise.R;
import com.up91.android.exercise.view.widget.CircleView;

import java.util.List;

/**
 * Description : 收藏等级
 */
public class CollectionLevelAdapter extends BaseAdapter {
    private Context context;
    private List<String> levels;

    //选中的item
    private int selectedItem;

    /**
     * Keeps a reference to the caller's list, so size and labels are read live on every call.
     */
    public CollectionLevelAdapter(Context context, List<String> levels) {
        this.context = context;
        this.levels = levels;
    }

    /**
     * Only stores the index and does not redraw. Rows show the new selection the next time getView
     * runs for them, for example after notifyDataSetChanged. Until this is called the index is 0,
     * so the first row is drawn as selected.
     */
    public void setSelectedItem(int selectedItem) {
        this.selectedItem = selectedItem;
    }

    @Override
    public int getCount() {
        return this.levels.size();
    }

    @Override
    public Object getItem(int position) {
        return this.levels.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Caches the child views of one row so recycled rows skip findViewById; it is stored as the
     * row view's tag.
     */
    private static class CollectionItemHolder {
        RelativeLayout rootLayout;
        TextView levelText;
        CircleView indexView;
        View dividerLine;
        TextView paddingTopView;
        TextView paddingBottomView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CollectionItemHolder holder;
        if (convertView == null) {
            holder = new CollectionItemHolder();
            // Inflated without a parent, so the row is built without the list's layout parameters.
            convertView = LayoutInflater.from(context).inflate(R.layout.popupwindow_collection_item, null);
            holder.indexView = (CircleView) convertView.findViewById(R.id.cv_collection_index);
            holder.levelText = (TextView) convertView.findViewById(R.id.tv_collection_level);
            holder.dividerLine = convertView.findViewById(R.id.view_line);
            holder.rootLayout = (RelativeLayout) convertView.findViewById(R.id.rl_collect_info);
            holder.paddingTopView = (TextView) convertView.findViewById(R.id.tv_padding_top);
            holder.paddingBottomView = (TextView) convertView.findViewById(R.id.tv_padding_bottom);
            convertView.setTag(holder);
        } else {
            holder = (CollectionItemHolder) convertView.getTag();
        }

        holder.levelText.setText(this.levels.get(position));
        // The color code depends on which of four resource strings the label equals: 0, 2, 1 or 3.
        // A label matching none of them makes no setColor call, so the circle keeps whatever color
        // the recycled view last had.
        if (this.levels.get(position).equals(context.getResources().getText(R.string.un_defined))) {
            holder.indexView.setColor(0);
        } else if (this.levels.get(position).equals(context.getResources().getText(R.string.good_collection))) {
            holder.indexView.setColor(2);
        } else if (this.levels.get(position).equals(context.getResources().getString(R.string.un_known))) {
            holder.indexView.setColor(1);
        } else if (this.levels.get(position).equals(context.getResources().getString(R.string.need_to_remember))) {
            holder.indexView.setColor(3);
        }
        // The last position shows the divider and both padding views and hides the circle; every
        // other row does the reverse. For a list of 5 labels, only position 4 takes the first
        // branch. Both branches set all four views so a recycled row never keeps the other layout.
        if (position == this.levels.size() - 1) {
            holder.dividerLine.setVisibility(View.VISIBLE);
            holder.paddingTopView.setVisibility(View.VISIBLE);
            holder.paddingBottomView.setVisibility(View.VISIBLE);
            holder.indexView.setVisibility(View.GONE);
        } else {
            holder.paddingTopView.setVisibility(View.GONE);
            holder.paddingBottomView.setVisibility(View.GONE);
            holder.indexView.setVisibility(View.VISIBLE);
            holder.dividerLine.setVisibility(View.GONE);
        }

        // Both branches set the background and the text color, so a recycled row that was selected
        // is repainted when it no longer is.
        if (selectedItem == position){
            holder.rootLayout.setBackgroundColor(context.getResources().getColor(R.color.exercise_blue));
            holder.levelText.setTextColor(ThemeManager.getThemeColor(R.attr.bg_pop_collect_text_color));
        }else {
            holder.rootLayout.setBackgroundColor(context.getResources().getColor(R.color.transparent));
            holder.levelText.setTextColor(ThemeManager.getThemeColor(R.attr.common_text_gray_54));
        }
        return convertView;
    }
}
