/*
 * Builds a footer with a front panel of buttons and a back panel that slides in from the right.
 * The layout is inflated into this bar in init, and both more buttons route their clicks here. The
 * front button shows the back panel and the back button hides it. The back panel works only once
 * hasBackView is true. setBackContentElasticViews sets it when given views, and setHasBackView
 * sets it directly. Buttons are added as ElasticViews that share each panel's space equally.
 */
package com.nd.up91.module.exercise.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.nd.hy.android.exercise.R;

import java.util.List;

/**
 * 答题界面底部导航栏
 */
public class ExerciseFooterBar extends LinearLayout implements View.OnClickListener{

	private ImageButton frontMoreButton;
	private ImageButton backMoreButton;
	private RelativeLayout frontLayout;
	private RelativeLayout backLayout;
	private LinearLayout frontContent;
	private LinearLayout backContent;
	private View rootView;
	
	/**
	 * Gates showBackView and hideBackView; while false, both do nothing.
	 */
	private boolean hasBackView = false;
	private boolean backViewShown = false;
	
	private Context context;
	private Animation slideInAnimation;
	private Animation slideOutAnimation;
	
	public ExerciseFooterBar(Context context) {
		super(context);
		init(context, null);
	}

	public ExerciseFooterBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}
	
	public void setHasBackView(boolean has){
		hasBackView = has;
	}
	
	private void init(Context context, AttributeSet attrs){
		this.context = context;
		// Inflating into this bar makes it the root, so the findViewById calls below search the
		// inflated children.
		rootView = LayoutInflater.from(context)
								 .inflate(R.layout.include_footerbar, this);
		
		frontLayout = (RelativeLayout) rootView.findViewById(R.id.rl_front_layout);
		frontContent = (LinearLayout) rootView.findViewById(R.id.ll_footer_front_content);
		frontMoreButton = (ImageButton) rootView.findViewById(R.id.ib_footer_front_more);
		backLayout = (RelativeLayout) rootView.findViewById(R.id.rl_back_layout);
		backContent = (LinearLayout) rootView.findViewById(R.id.ll_footer_back_content);
		backMoreButton = (ImageButton) rootView.findViewById(R.id.ib_footer_back_more);
		
		frontMoreButton.setOnClickListener(this);
		backMoreButton.setOnClickListener(this);
		slideInAnimation = AnimationUtils.loadAnimation(this.context, R.anim.slide_in_from_right);
		slideOutAnimation = AnimationUtils.loadAnimation(this.context, R.anim.slide_out_to_right);
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		// Views are told apart by id, so only the two more buttons trigger anything here.
		if(id == R.id.ib_footer_front_more){
			showBackView();
		} else if(id == R.id.ib_footer_back_more){
			hideBackView();
		}
	}
	
	/**
	 * The submit control sits on the back panel, so showing it slides the back panel in.
	 */
	public void showSubmitView(){
		showBackView();
	}

	/**
	 * Does nothing unless a back panel exists and is currently visible.
	 */
	public void hideSubmitView(){
		hideBackView();
	}

	/**
	 * On the last page of an answering paper the submit control is offered.
	 */
	public void onLastPageReached(){
		showSubmitView();
	}

	/**
	 * Hides the more button and the back panel without changing hasBackView, so a later
	 * showBackView can still reveal the panel.
	 */
	public void hideBackControls(){
		frontMoreButton.setVisibility(View.GONE);
		backLayout.setVisibility(View.GONE);
	}
	
	public void showBackView(){
		// The panel is made visible before the slide-in starts; calling again restarts the
		// animation even if the panel is already shown.
		if(hasBackView){
			backLayout.setVisibility(View.VISIBLE);
			backLayout.startAnimation(slideInAnimation);
			backViewShown = true;
		}
	}
	
	public void hideBackView(){
		// The visibility check stops repeat calls from replaying the slide-out on a hidden panel.
		if(hasBackView && backLayout.getVisibility() == View.VISIBLE){
			backLayout.startAnimation(slideOutAnimation);
			backViewShown = false;
			backLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Appends each view with weight 1 and MATCH_PARENT, so the views split the panel evenly; four
	 * views take a quarter each. Repeated calls add views and never replace them, and null or
	 * empty lists are ignored.
	 */
	public void setFrontContentElasticViews(List<ElasticView> elasticViews){
		if(elasticViews != null && elasticViews.size() > 0){
			for(ElasticView ev: elasticViews){
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
				params.weight = 1.0f;
				frontContent.addView(ev, params);
			}
		}
	}
	
	public void setBackContentElasticViews(List<ElasticView> elasticViews){
		if(elasticViews != null && elasticViews.size() > 0){
			// A non-empty list enables the back panel and reveals the front more button that opens
			// it.
			hasBackView = true;
			frontMoreButton.setVisibility(View.VISIBLE);
			for(ElasticView ev: elasticViews){
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
				params.weight = 1.0f;
				backContent.addView(ev, params);
			}
		}
	}
	
	

}
