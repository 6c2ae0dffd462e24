/*
 * Shows a floating button while the current study tab is not a StudyContentFragment and the player
 * is not full screen, and hides it otherwise. Tab changes, app start and player size changes each
 * re-check visibility against the current tab.
 */
package com.nd.hy.android.platform.course.view.expand.plugins;

import android.view.View;
import android.widget.ImageButton;

import com.nd.hy.android.platform.course.R;
import com.nd.hy.android.platform.course.view.common.StudyTabItem;
import com.nd.hy.android.platform.course.view.content.StudyContentFragment;
import com.nd.hy.android.platform.course.view.expand.plugins.base.AbsCsPlugin;
import com.nd.hy.android.plugin.frame.core.PluginContext;
import com.nd.hy.android.plugin.frame.core.model.PluginEntry;

public class CsFloatingPlugin extends AbsCsPlugin implements View.OnClickListener {

    private ImageButton mBtnFloating;

    public CsFloatingPlugin(PluginContext context, PluginEntry entry) {
        super(context, entry);
    }

    @Override
    public void onCreated() {
        super.onCreated();
        mBtnFloating = (ImageButton) findViewById(R.id.btn_floating);
        mBtnFloating.setOnClickListener(this);
    }

    @Override
    public void onStudyTabChanged(
        StudyTabItem tabItem) {
        super.onStudyTabChanged(tabItem);
        // isAssignableFrom also matches subclasses, so any tab whose fragment extends
        // StudyContentFragment hides the button.
        if (StudyContentFragment.class.isAssignableFrom(tabItem.getFragmentClazz())) {
            hide();
        } else {
            show();
        }
    }

    @Override
    public void onAppStart() {
        super.onAppStart();
        // Only ever shows the button; a null tab or a content tab leaves visibility as it was.
        StudyTabItem tabItem=getStudyTabItem();
        if(tabItem!=null){
            if(!StudyContentFragment.class.isAssignableFrom(tabItem.getFragmentClazz())){
                show();
            }
        }
    }

    @Override
    public void onPlayerScreenSizeChanged(
        boolean isFullScreen) {
        super.onPlayerScreenSizeChanged(isFullScreen);
        // Full screen always hides the button. Leaving full screen shows it again only when the
        // current tab is not a content tab, and a null tab leaves it hidden.
        if(isFullScreen){
            hide();
        }else{
            StudyTabItem tabItem=getStudyTabItem();
            if(tabItem!=null){
                if(!StudyContentFragment.class.isAssignableFrom(tabItem.getFragmentClazz())){
                    show();
                }
            }
        }
    }

    @Override
    public void onClick(View v) {

    }

}
