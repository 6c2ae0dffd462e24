/*
 * Guards opening and downloading resources on mobile data. Before an action, it blocks anything
 * but CLOSE when the device is on a mobile network, the configuration forbids non-Wi-Fi study, the
 * user has not yet chosen Continue, and the resource has no completed download. It then remembers
 * the resource and action and shows its prompt. Continue replays the stored action and lets later
 * actions through until onDestroy.
 */
package com.nd.hy.android.platform.course.view.expand.plugins;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.nd.hy.android.download.core.data.model.DownloadTask;
import com.nd.hy.android.platform.course.R;
import com.nd.hy.android.platform.course.view.download.CourseDownloadHelper;
import com.nd.hy.android.platform.course.view.expand.listener.OnResourceListener;
import com.nd.hy.android.platform.course.view.expand.plugins.base.AbsCsPlugin;
import com.nd.hy.android.platform.course.view.model.PlatformResource;
import com.nd.hy.android.plugin.frame.core.PluginContext;
import com.nd.hy.android.plugin.frame.core.model.PluginEntry;
import com.nd.hy.android.video.plugins.network.core.NetworkType;
import com.nd.hy.android.video.plugins.network.core.NetworkTypeUtil;

public class CsNetworkPlugin extends AbsCsPlugin implements View.OnClickListener ,CompoundButton.OnCheckedChangeListener {

    private CheckBox mCbAllowMobileNetwork;
    private Button mBtnContinue;
    private Button mBtnCancel;
    private PlatformResource mPlatformResource;
    private OnResourceListener.Action mAction;
    /**
     * Set by Continue and cleared in onDestroy; while it is true, actions on mobile data pass
     * without a prompt.
     */
    private boolean mAllowNonWifi=false;

    public CsNetworkPlugin(PluginContext context, PluginEntry entry) {
        super(context, entry);
    }

    @Override
    public boolean onBeforeResourceAction(OnResourceListener.Action action, PlatformResource resource) {
        NetworkType type= NetworkTypeUtil.getNetworkType(getContext());
        // Example: OPEN on TypeMobile, with the setting off and no earlier Continue, reaches the
        // download check. On Wi-Fi, or with the setting on, the method returns true at once.
        if(action!=OnResourceListener.Action.CLOSE&&type== NetworkType.TypeMobile&&!getConfiguration().isEnableStudyOnNonWifi()&&!mAllowNonWifi){
            if(!isResourceDownloaded(resource)){
                mPlatformResource=resource;
                mAction=action;
                show();
                return  false;
            }
        }
        return true;
    }

    private boolean isResourceDownloaded(PlatformResource platformResource){
        DownloadTask task = CourseDownloadHelper.findTask(platformResource.getType(), platformResource.getResourceId());
        // Only a completed task counts, so a partly downloaded resource still brings up the
        // prompt.
        return task!=null&&task.isCompleted();
    }

    @Override
    public void onCreated() {
        super.onCreated();
        mCbAllowMobileNetwork = (CheckBox) findViewById(R.id.cb_allowed_mobile);
        mBtnContinue = (Button) findViewById(R.id.btn_confirm);
        mBtnCancel=(Button)findViewById(R.id.btn_cancel);

        mCbAllowMobileNetwork.setOnCheckedChangeListener(this);
        mBtnContinue.setOnClickListener(this);
        mBtnCancel.setOnClickListener(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Writes the non-Wi-Fi flag on the object getConfiguration returns as soon as the box
        // changes, whether or not Continue or Cancel is pressed afterwards.
        getConfiguration().setEnableStudyOnNonWifi(isChecked);
    }

    @Override
    public void onClick(View v) {
        // Only Continue replays the stored action: OPEN opens the resource and DOWNLOAD downloads
        // it. CLOSE is never stored because it is not intercepted. Cancel and any other view just
        // hide the prompt.
        if(v==mBtnContinue){
            mAllowNonWifi=true;
            if(mAction==OnResourceListener.Action.OPEN){
                openPlatformResource(mPlatformResource);
            }else if(mAction==OnResourceListener.Action.DOWNLOAD){
                downloadPlatformResource(mPlatformResource);
            }
        }
        hide();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Resetting here means the next plugin lifetime asks again on mobile data.
        mAllowNonWifi=false;
        mAction=null;
    }

    @Override
    public void onBackPressed() {
        // Back dismisses the prompt without replaying the stored action.
        hide();
    }
}
