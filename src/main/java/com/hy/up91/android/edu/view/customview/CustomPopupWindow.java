/*
 * Builds the content of the ability-point tooltip: it inflates a layout with a knowledge name, a
 * formatted mastery text and a bottom arrow, and lets its owner fill the texts and shift the arrow
 * sideways. MyGridView creates one instance and wraps it in a PopupWindow. Before each showing, it
 * sets both texts, measures the view, reads the arrow width and then sets the arrow margin.
 */
package com.hy.up91.android.edu.view.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nd.hy.android.hermes.assist.util.CommonUtils;
import com.nd.hy.android.hermes.assist.util.MixedUtils;
import com.up591.android.R;

public class CustomPopupWindow extends LinearLayout
{
    private TextView knowledgeNameView;
    private TextView abilityPointView;
    private ImageView bottomArrowView;
    private Context context;

    public CustomPopupWindow(Context context)
    {
        super(context);
        this.context = context;
        getView();
    }

    public CustomPopupWindow(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.context = context;
        getView();
    }

    /**
     * The layout is inflated with attachToRoot true, so the views found below are children of this
     * LinearLayout. Both texts are capped at a third of the first value from getScreenDimention,
     * which MyGridView also uses for its column count.
     */
    private void getView()
    {
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setOrientation(LinearLayout.VERTICAL);
        View view = LayoutInflater.from(context).inflate(R.layout.view_ability_point_pop, this, true);
        knowledgeNameView = (TextView) view.findViewById(R.id.tv_knowledge_name);
        abilityPointView = (TextView) view.findViewById(R.id.tv_ability_point);
        bottomArrowView = (ImageView) view.findViewById(R.id.iv_bottom_arrow);
        knowledgeNameView.setMaxWidth(MixedUtils.getScreenDimention(context)[0]/3);
        abilityPointView.setMaxWidth(MixedUtils.getScreenDimention(context)[0] / 3);
    }

    /**
     * The rate goes through CommonUtils.formatPercentNumber with 0 as its second argument, and the
     * result is substituted into the ability_master string.
     */
    public void setAbilityPoint(float abilityPoint)
    {
        String master = String.format(getResources().getString(R.string.ability_master), CommonUtils.formatPercentNumber(abilityPoint, 0));
        abilityPointView.setText(master);
    }

    /**
     * This is the measured width, so it stays 0 until measure has run; showPopup calls measure(0,
     * 0) before reading it.
     */
    public int getBottomArrowWidth()
    {
        return bottomArrowView.getMeasuredWidth();
    }

    public void setKnowledgeName(String knowledgename)
    {
        knowledgeNameView.setText(knowledgename);
    }

    /**
     * The cast requires the arrow's parent in the inflated layout to be a RelativeLayout. Only the
     * left margin carries the value; the top, right and bottom margins are reset to 0.
     */
    public void setArrowPadding(int padding)
    {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) bottomArrowView.getLayoutParams();
        params.setMargins(padding, 0, 0, 0);
        bottomArrowView.setLayoutParams(params);
    }
}
