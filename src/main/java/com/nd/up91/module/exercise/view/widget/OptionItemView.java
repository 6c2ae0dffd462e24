/*
 * Shows one answer option of an exercise question as a checkbox, an option letter, a mark image
 * and HTML content, all inflated from a single layout into this LinearLayout. Touches and clicks
 * arrive on the inner top view: the touch listener only switches the press highlight, and the
 * click handler flips the checked state. Callers register listeners on this object, which stores
 * them and calls them from its own onClick, so the checked-change listener hears about a change
 * before it is applied.
 */
package com.nd.up91.module.exercise.view.widget;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nd.hy.android.exercise.R;
import com.nd.up91.module.exercise.utils.HtmlUtils;

/**
 * 选项控件
 * 
 */
public class OptionItemView extends LinearLayout implements View.OnClickListener {
	
	/**
	 * Zero-based option index; it becomes the letter shown and the tag handed to the
	 * checked-change listener, and stays -1 until setOptionItemViewId is called.
	 */
	private int optionId = -1;
	
	private View inflatedView;
	private View topView;
	
	private RelativeLayout checkLayout;
	private CheckBox checkBox;
	private TextView alphaText;
	private ImageView markImage;
	private TextView contentText;
	
	private Boolean singleMode = true;
	private Boolean checked = false;
	private Boolean remarkShow = false;
	private Boolean showAlpha = true;
	private Boolean clickAble = true;
	
	private OnClickListener clickListener;
	private CompoundButton.OnCheckedChangeListener checkedChangeListener;
	
	private Context context;
	
	public OptionItemView(Context context) {
		super(context);
		init(context, null);
	}
	
    public OptionItemView(Context context, AttributeSet attrs) {
    	super(context, attrs);
    	init(context, attrs);
    }
    
    /**
     * Both constructors end here, so every child reference is set before any setter below can
     * touch it.
     */
    private void init(Context context, AttributeSet attrs) {
    	this.context = context;
    	inflatedView = LayoutInflater.from(context).inflate(R.layout.include_option_item, this);
    	
    	checkLayout = (RelativeLayout) inflatedView.findViewById(R.id.rl_option_check);
    	checkBox = (CheckBox) inflatedView.findViewById(R.id.tv_option_check_icon);
    	alphaText = (TextView) inflatedView.findViewById(R.id.tv_option_check_text);
    	markImage = (ImageView) inflatedView.findViewById(R.id.iv_option_mark);
    	contentText = (TextView) inflatedView.findViewById(R.id.tv_option_content);
    	topView = inflatedView.findViewById(R.id.vw_topview);
    	
        // Pushes the field defaults (single mode, no mark, unchecked) onto the freshly inflated
        // children so their look matches the fields.
        setSingleMode(singleMode);
    	setRemarkShow(remarkShow);
    	setChecked(checked);
    	
    	topView.setClickable(true);
    	topView.setOnClickListener(this);
    	
    	topView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Down paints the press color and up or any other action such as cancel clears it,
				// while move leaves it alone so the highlight lasts through a drag.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					inflatedView.setBackgroundColor(getResources().getColor(R.color.question_option_line_press));
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					inflatedView.setBackgroundColor(getResources().getColor(R.color.transparent));
				} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
					// 移动时保持按下的背景
				} else {
					inflatedView.setBackgroundColor(getResources().getColor(R.color.transparent));
				}
				// Returning false leaves the event unconsumed, so the click listener on the top
				// view still fires.
				return false;
			}
		});
    }

    
	@Override
	public void onClick(View v) {
		if (clickAble) {
			if (checkedChangeListener != null){
				// The tag lets a listener shared by several options tell which option sent the
				// change.
				checkBox.setTag(optionId);
				// Reports the state the click is about to set on the option.
				checkedChangeListener.onCheckedChanged(checkBox, !checked);
			}
			
			setChecked(!checked);
			
			if (clickListener != null)
				clickListener.onClick(this);
		}
	}
	
	@Override
	public void setOnClickListener (OnClickListener listener) {
		clickListener = listener;
	}
	
	public void setOnCheckedChangeListener (CompoundButton.OnCheckedChangeListener listener) {
		checkedChangeListener = listener;
	}
	
	public void setOptionItemViewId (int id) {
		optionId = id;
		// Maps the index to a letter by offsetting from 'A', so 0 gives "A" and 2 gives "C".
		if (showAlpha)
			alphaText.setText(String.valueOf((char)((int)'A'+optionId)));
	}
	
	public int getOptionItemViewId () {
		return optionId;
	}
	
	public void setShowAlpha(boolean show) {
		// Setting it back to true does not bring the letter back; setOptionItemViewId must run
		// again to refill it.
		showAlpha = show;
		if (!showAlpha)
			alphaText.setText("");
	}
	
    public void setChecked(boolean c) {
      	checked = c;
      	checkBox.setChecked(checked);
        // The letter color follows the state, so each call to setChecked recolors it as well as
        // ticking the box.
        alphaText.setTextColor(getResources().getColor(checked ? R.color.question_option_check_txtcolor : R.color.question_option_check_select_txtcolor));
    }
    
    public Boolean getChecked() {
      	return checked;
    }
    
    public void setRemarkShow(boolean show) {
    	markImage.setVisibility(show ? View.VISIBLE: View.GONE);
    }

    public void setClickAble(boolean able){
    	clickAble = able;
    }
    
    public void setSingleMode(boolean single) {
    	singleMode = single;
    	if (singleMode) {
    		checkBox.setBackgroundResource(R.drawable.bg_question_option_single_selector);
    	} else {
    		checkBox.setBackgroundResource(R.drawable.bg_question_option_mult_selector);
    	}
    }
	
	public void setContent(FragmentActivity ac, String content) {
		HtmlUtils.setHtmlText(contentText, 0, content, ac);
	}
}
