/*
 * Shows one titled group of knowledge points. It inflates a layout holding a title and a grid;
 * setData then fills the title and hands the group's items to a new AbilityGridAdapter.
 * setmScrolled must be called before setData, because the flag is copied into the adapter only
 * when the adapter is created.
 */
package com.hy.up91.android.edu.view.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;

import com.hy.up91.android.edu.service.model.CatAbiiltySpread;
import com.hy.up91.android.edu.view.adapter.AbilityGridAdapter;
import com.up591.android.R;

public class KnowledgeAtlasView extends FrameLayout
{

	private GridView gridView;
	private TextView titleView;

	private boolean scrolled =false;


	public KnowledgeAtlasView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		getView();
	}


	public void setmScrolled(boolean scrolled){
	this.scrolled = scrolled;
	}

	private void getView()
	{
		LayoutInflater.from(getContext()).inflate(R.layout.layout_knowledge_atlas, this, true);
		bindViews();
	}

	private void bindViews() {
		titleView = (TextView) findViewById(R.id.tv_knowledge_point_name);
		gridView = (GridView) findViewById(R.id.orv_grid_item);
	}

	/**
	 * Every call builds a new adapter, which replaces the one the grid had before.
	 */
	public void setData(CatAbiiltySpread data) {
		titleView.setText(data.getGroupTitle());
		data.getDatases();
		final AbilityGridAdapter mAbilityGridAdapter = new AbilityGridAdapter(getContext());
		mAbilityGridAdapter.setScrolled(scrolled);
		mAbilityGridAdapter.setData(data.getDatases());
		gridView.setAdapter(mAbilityGridAdapter);
	}


}
