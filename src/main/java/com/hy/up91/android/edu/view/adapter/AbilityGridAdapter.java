/*
 * A BaseAdapter over a list of Datas: setData swaps in the list and refreshes, and setScrolled
 * stores a flag that every bind forwards to the row's GridItemView. Rows are recycled through
 * convertView.
 */
package com.hy.up91.android.edu.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.hy.up91.android.edu.service.model.Datas;
import com.hy.up91.android.edu.view.customview.GridItemView;
import com.up591.android.R;

import java.util.ArrayList;
import java.util.List;

/**
 * One ability bar (GridItemView, id giv_item) per knowledge point of a KnowledgeAtlasView's grid.
 */
public class AbilityGridAdapter extends BaseAdapter {

    private final Context context;
    /**
     * Never null, because setData replaces null with an empty list, so getCount never dereferences
     * null.
     */
    private List<Datas> data = new ArrayList<>();
    private boolean scrolled;

    public AbilityGridAdapter(Context context) {
        this.context = context;
    }

    /** true: the bars are drawn at full height at once (the list was scrolled), else they grow. */
    public void setScrolled(boolean scrolled) {
        this.scrolled = scrolled;
    }

    public void setData(List<Datas> data) {
        // The caller's list is kept as given, not copied.
        this.data = data == null ? new ArrayList<Datas>() : data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Datas getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids do not stay attached to an item when the data
        // changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A row is inflated only when there is no recycled view to reuse.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.list_item_ability_grid, parent, false);
        }
        GridItemView item = (GridItemView) convertView.findViewById(R.id.giv_item);
        // The flag is applied on every bind, so recycled rows pick up the current value.
        item.setmScrolled(scrolled);
        item.setData(getItem(position));
        return convertView;
    }
}
