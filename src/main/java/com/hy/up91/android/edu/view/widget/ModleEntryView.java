/*
 * Clickable entry item built as a RelativeLayout. The constructor inflates a layout into itself,
 * binds the title, icon and hot-badge views, reads the ModleEntryView styleable attributes and
 * copies them into those views. Subclasses change the layout by overriding initView and must call
 * bindViews so the shared fields point at their views. The setters update both the stored value
 * and the matching view, except setHot.
 */
package com.hy.up91.android.edu.view.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nd.hy.android.hermes.frame.base.AppContextHolder;
import com.up591.android.R;

/**
 * Modle 共有布局的入口item
 */
public class ModleEntryView extends RelativeLayout {
    protected TextView titleView;    //入口标题
    protected ImageView iconView;    //标题图标
    protected ImageView hotView;     // 是否是热点
    protected String entryTitle;     //入口的标题文字
    protected int titleColor;  // 标题颜色
    protected int entryIconRes;  //入口标题图片资源
    /**
     * Whether the hot badge shows; read by updateViews.
     */
    protected boolean isHot;
    protected Context context;
    private View rootView;

    public ModleEntryView(Context context) {
        this(context, null);
    }


    public ModleEntryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
        TypedArray ta = this.context.obtainStyledAttributes(attrs, R.styleable.ModleEntryView);
        if (ta != null) {
            readAttributes(ta);
            updateViews();
        }
        ta.recycle();
    }

    /**
     * Pushes the stored fields into the views. When not hot, the badge is GONE rather than
     * INVISIBLE, so it takes no space.
     */
    protected void updateViews() {
        titleView.setText(entryTitle);
        titleView.setTextColor(titleColor);
        iconView.setImageResource(entryIconRes);
        if (isHot) {
            hotView.setVisibility(VISIBLE);
        } else {
            hotView.setVisibility(GONE);
        }
    }

    protected void readAttributes(TypedArray ta) {
        // Missing attributes fall back to black text, the default teacher drawable and no badge. A
        // missing title stays null.
        entryTitle = ta.getString(R.styleable.ModleEntryView_entry_tile);
        titleColor = ta.getColor(R.styleable.ModleEntryView_title_color, AppContextHolder.getColor(R.color.black));
        entryIconRes = ta.getResourceId(R.styleable.ModleEntryView_entry_icon, R.drawable.ic_default_teacher);
        isHot = ta.getBoolean(R.styleable.ModleEntryView_isHot,false);
    }

    protected void initView() {
        // Attaching to this makes inflate return this view, so rootView is the entry itself.
        rootView = LayoutInflater.from(context).inflate(R.layout.layout_modle_entry_commen_item, this, true);
        bindViews(rootView);
    }

    protected void bindViews(View rootView) {
        titleView = (TextView) rootView.findViewById(R.id.tv_entry);
        iconView = (ImageView) rootView.findViewById(R.id.iv_entry_icon);
        hotView = (ImageView) rootView.findViewById(R.id.iv_hot);
    }

    private String TAG = "ModleEntryView";

    public String getEntryTitle() {
        return entryTitle;
    }

    public void setEntryTitle(String entryTitle) {
        this.entryTitle = entryTitle;
        titleView.setText(entryTitle);
        // Only the bank title turns the badge on, and nothing here hides it again. The title must
        // not be null, because equals is called on it.
        if (entryTitle.equals(context.getString(R.string.text_bank))) {
            hotView.setVisibility(VISIBLE);
        }
    }


    public int getEntryIconRes() {
        return entryIconRes;
    }

    public void setEntryIconRes(@DrawableRes int entryIconRes) {
        this.entryIconRes = entryIconRes;
        iconView.setImageResource(entryIconRes);
    }

    public int getEntryColorRes() {
        return titleColor;
    }

    /**
     * Here titleColor keeps the resource id, while the constructor stores a resolved color, so
     * getEntryColorRes can return either kind of value.
     */
    public void setEntryColorRes(@ColorRes int entryColorRes) {
        titleColor = entryColorRes;
        int color = getResources().getColor(entryColorRes);
        titleView.setTextColor(color);
    }

    /**
     * 设置红点
     *
     * @param hot
     */
    public void setHot(boolean hot) {
        // Only records the flag. The badge changes on the next updateViews call.
        isHot = hot;
    }

    /**
     * 设置Item的点击事件
     *
     * @param onClickListener
     */
    public void setOnEntryClickListener(View.OnClickListener onClickListener) {
        // Because rootView is this view, the whole item is the click target.
        rootView.setOnClickListener(onClickListener);
    }
}
