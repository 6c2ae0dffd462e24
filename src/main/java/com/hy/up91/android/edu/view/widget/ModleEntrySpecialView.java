/*
 * Entry item that adds a description line to the base entry view. It inflates its own layout
 * through the overridden initView and picks a themed icon when the title matches one of five known
 * section names. The description comes from the entry_des attribute or from setEntryDes.
 */
package com.hy.up91.android.edu.view.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.nd.hy.android.hermes.assist.view.d.ThemeManager;
import com.up591.android.R;

/**
 * Modle 共有布局的入口item
 */
public class ModleEntrySpecialView extends ModleEntryView {
    protected TextView entryDesView;
    protected String entryDes;

    public ModleEntrySpecialView(Context context) {
        this(context, null);
    }

    /**
     * The superclass constructor already calls this class's initView through dynamic dispatch, so
     * entryDesView is set before this body runs.
     */
    public ModleEntrySpecialView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
        TypedArray ta = this.context.obtainStyledAttributes(attrs, R.styleable.ModleEntryView);
        if (ta != null) {
            readAttributes(ta);
            entryDes = ta.getString(R.styleable.ModleEntryView_entry_des);
            updateViews();
            entryDesView.setText(entryDes);
        }
        ta.recycle();
    }

    @Override
    public void setEntryTitle(String entryTitle) {
        super.setEntryTitle(entryTitle);
        // super sets the text and may show the hot badge, then the icon is chosen by comparing the
        // title with the localized strings. A title that matches none keeps the current icon. A
        // null title throws at equals.
        if (entryTitle.equals(context.getString(R.string.text_bank))) {
            iconView.setImageResource(ThemeManager.getThemeResourceId(R.attr.ic_main_bank_selector));
        } else if (entryTitle.equals(context.getString(R.string.text_lesson))) {
            iconView.setImageResource(ThemeManager.getThemeResourceId(R.attr.ic_main_lesson_selector));
        } else if (entryTitle.equals(context.getString(R.string.text_race))) {
            iconView.setImageResource(ThemeManager.getThemeResourceId(R.attr.ic_main_race_selector));
        } else if (entryTitle.equals(context.getString(R.string.text_paper))) {
            iconView.setImageResource(ThemeManager.getThemeResourceId(R.attr.ic_main_paper_selector));
        } else if (entryTitle.equals(context.getString(R.string.text_book))) {
            iconView.setImageResource(ThemeManager.getThemeResourceId(R.attr.ic_main_book_selector));
        }
    }

    @Override
    protected void initView() {
        // Binds the description view here, and the shared title, icon and hot views through
        // bindViews.
        View rootView = View.inflate(context, R.layout.layout_modle_entry_special_item, this);
        entryDesView = (TextView) rootView.findViewById(R.id.tv_entry_des);
        bindViews(rootView);
    }

    public String getEntryDes() {
        return entryDes;
    }

    /**
     * 设置入口的描述文字
     *
     * @param entryDes
     */
    public void setEntryDes(String entryDes) {
        // Kept in entryDes so that getEntryDes returns what is shown.
        this.entryDes = entryDes;
        entryDesView.setText(entryDes);
    }
}
