/*
 * Keeps its own growing list of specials. The constructor fills it with the first page and
 * addSpecials appends each later page. getView inflates a row or reuses one and fills in the
 * title, the description and the recommended mark. getItemId reports each row's package id rather
 * than its position.
 */
package com.hy.up91.android.edu.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.hy.up91.android.edu.service.model.Special;
import com.up591.android.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The course packages (specials) of the package screen, one row each: title, description and a
 * mark on the recommended ones. Later pages are appended.
 */
public class SpecialAdapter extends BaseAdapter {

    private final Context context;
    private final List<Special> specials = new ArrayList<>();

    /**
     * A null list starts the adapter empty. The given list is copied element by element, so the
     * caller keeps its own list.
     */
    public SpecialAdapter(Context context, List<Special> specials) {
        this.context = context;
        if (specials != null) {
            this.specials.addAll(specials);
        }
    }

    /**
     * A null page is ignored and no refresh happens. Otherwise the new specials go after the
     * existing ones and the list redraws.
     */
    public void addSpecials(List<Special> more) {
        if (more != null) {
            specials.addAll(more);
            notifyDataSetChanged();
        }
    }

    public Special getSpecial(int position) {
        return specials.get(position);
    }

    @Override
    public int getCount() {
        return specials.size();
    }

    @Override
    public Object getItem(int position) {
        return specials.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are package ids, so two specials that share a package id report the same id.
        return specials.get(position).getPackageId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_course_package, parent, false);
        Special special = specials.get(position);
        ((TextView) view.findViewById(R.id.tv_special_title)).setText(special.getTitle());
        ((TextView) view.findViewById(R.id.tv_special_desc)).setText(special.getDescription());
        // The mark's visibility is set on every bind because a recycled row keeps its last state.
        // GONE means an unrecommended row leaves no gap for the mark.
        view.findViewById(R.id.tv_special_recommended).setVisibility(special.isRecommended() ? View.VISIBLE : View.GONE);
        return view;
    }
}
