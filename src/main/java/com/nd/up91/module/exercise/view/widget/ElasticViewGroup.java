/*
 * Lays out ElasticView buttons in one horizontal row, sorted by order number from highest to
 * lowest, with a fixed gap between neighbours. Views are collected with addElasticView and appear
 * only after updateLayout, which sorts, clears the row and re-adds them all. In auto-order mode
 * each view gets a parent click listener. That listener gives the clicked view the next counter
 * value and lays the row out again, moving the view to the front.
 */
package com.nd.up91.module.exercise.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.nd.hy.android.exercise.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ElasticViewGroup extends LinearLayout {

	private Context context;
	private int showViewCnts = 2;
	private boolean autoOrder = false;
	/**
	 * Starts at 1 and is pre-incremented on each auto-order click, so the first clicked view gets
	 * 2 and the next gets 3, outranking earlier clicks.
	 */
	private int orderCounter = 1;
	private List<ElasticView> views = new ArrayList<ElasticView>();
	
	private int viewInterval;
	
	public ElasticViewGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}
	
	public ElasticViewGroup(Context context){
		super(context);
		init(context, null);
	}

	
	public int getShowViewCnts() {
		return showViewCnts;
	}
	
	public void setAutoOrder(boolean autoOrder) {
		this.autoOrder = autoOrder;
	}

	/**
	 * Takes a dimension resource id, not pixels, and stores its value truncated to int.
	 */
	public void setViewInterval(int intervalId){
		viewInterval = (int)getResources().getDimension(intervalId);
	}
	
	public void addElasticView(ElasticView elasticView){
		views.add(elasticView);
	}
	
	public int getViewCount(){
		return views.size();
	}
	
	/**
	 * Does nothing when no views were added, leaving the row as it is.
	 */
	public void updateLayout(){
		if(views.size() > 0){
			layoutViews();
		}
	}
	
	private void init(Context context, AttributeSet attrs){
		this.context = context;
		
		setOrientation(LinearLayout.HORIZONTAL);
		viewInterval = (int)getResources().getDimension(R.dimen.elasticviewgroup_default_interval);
	}
	
	private void layoutViews() {
		Collections.sort(views, new OrderComparator());
		// Clearing first lets the sorted list be re-added in order, each view with fresh params.
		this.removeAllViews();
		int viewsLen = views.size();
		int index = 1;
		for(ElasticView v: views){
			if(autoOrder){
				// Auto order installs a new listener on each relayout; ElasticView keeps only the
				// latest non-null one.
				v.setParentOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						ElasticView ev = (ElasticView)v;
						if(ev != null){
							ev.setOrderNo(++orderCounter);
							layoutViews();
						}
					}
				});
			}
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			// Every view except the last gets a right margin of viewInterval, so three views get
			// two gaps.
			if(index < viewsLen){
				params.setMargins(0, 0, viewInterval, 0);
			}
			params.gravity = Gravity.CENTER_VERTICAL;
			this.addView(v, params);
			
			index++;
		}
		this.invalidate();
	}

	/**
	 * 按序号从大到小排列
	 */
	public class OrderComparator implements Comparator{

		@Override
		public int compare(Object lhs, Object rhs) {
			ElasticView lhsIndex = (ElasticView)lhs;
			ElasticView rhsIndex = (ElasticView)rhs;
			// Subtracting lhs from rhs sorts in descending order. For orders 2 and 5 this gives 5
			// - 2 = 3 > 0, so the view with 5 comes first.
			return (rhsIndex.getOrderNo() - lhsIndex.getOrderNo());
		}
	}
}
