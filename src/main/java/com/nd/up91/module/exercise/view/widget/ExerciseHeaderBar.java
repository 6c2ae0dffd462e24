/*
 * Builds a header with a left button area, a title and a row of right-side ElasticViews. init
 * inflates the bar's layout into the bar itself. It also routes clicks on the left button and the
 * root to onClick, which calls every registered left listener in registration order. Right-side
 * views go to an ElasticViewGroup, which setRightViewElasticViews fills and lays out.
 */
package com.nd.up91.module.exercise.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nd.hy.android.exercise.R;

import java.util.ArrayList;
import java.util.List;

public class ExerciseHeaderBar extends LinearLayout implements View.OnClickListener{
	
	private Context context;
	private View rootView;
	private View topLayout; 
	private LinearLayout leftLayout;
	private ImageButton leftButton;
	private TextView titleView;
	
	private ElasticViewGroup rightButtons;
	private List<OnClickListener> leftClickListeners = new ArrayList<View.OnClickListener>();
	
	public ExerciseHeaderBar(Context context) {
		super(context);
		init(context, null);
	}

	public ExerciseHeaderBar(Context context, AttributeSet attrs){
		super(context, attrs);
		init(context, attrs);
	}
	
	/**
	 * Must run before any setter, since they all use the views looked up here; both constructors
	 * call it.
	 */
	public void init(Context context, AttributeSet attrs){
		this.context = context;
		
		rootView = LayoutInflater.from(context)
								 .inflate(R.layout.include_headerbar, this);
		
		topLayout = rootView.findViewById(R.id.rl_top_layout);
		leftLayout = (LinearLayout) rootView.findViewById(R.id.ll_header_left);
		leftButton = (ImageButton) rootView.findViewById(R.id.ib_header_left);
		rightButtons = (ElasticViewGroup) rootView.findViewById(R.id.evg_buttons);
		titleView = (TextView) rootView.findViewById(R.id.tv_header_title);
		
		leftButton.setOnClickListener(this);
		// The root gets the same handler, but onClick acts only on the two left ids, so root
		// clicks reach the left listeners only if the root carries one of them.
		rootView.setOnClickListener(this);
		
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(id == R.id.ib_header_left || id == R.id.ll_header_left){
			for(OnClickListener listener: leftClickListeners){
				listener.onClick(v);
			}
		}
	}
	
	/**
	 * Takes a color resource id, not a color value.
	 */
	public void setBarBackground(int color){
		topLayout.setBackgroundColor(getResources().getColor(color));
	}
	
	/**
	 * Listeners accumulate and are never removed; null is ignored.
	 */
	public void setLeftViewOnClickListener(OnClickListener listener){
		if(listener != null){
			leftClickListeners.add(listener);
		}
	}
	
	public void setBarTitle(String title){
		// A null or empty title keeps whatever title is already shown.
		if(title != null && title.length() > 0)
			titleView.setText(title);
	}
	
	public void setRightViewAutoOrder(Boolean auto){
		// Null counts as false.
		if(auto == null){
			auto = false;
		}
		rightButtons.setAutoOrder(auto);
	}
	
	public void setRightViewElasticViews(List<ElasticView> elasticViews){
		// Resets the gap to the default interval each time. Views are appended, and updateLayout
		// re-sorts the whole row.
		rightButtons.setViewInterval(R.dimen.elasticviewgroup_default_interval);
		if(elasticViews != null && elasticViews.size() > 0){
			for(ElasticView ev: elasticViews){
				rightButtons.addElasticView(ev);
			}
		}
		rightButtons.updateLayout();
	}

}
