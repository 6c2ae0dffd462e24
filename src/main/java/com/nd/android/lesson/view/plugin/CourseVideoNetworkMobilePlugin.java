package com.nd.android.lesson.view.plugin;

import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.TextView;

import com.nd.android.lesson.R;
import com.nd.hy.android.commons.ui.dialog.DialogHelper;
import com.nd.hy.android.hermes.assist.AssistFlags;
import com.nd.hy.android.hermes.assist.AssistModule;
import com.nd.hy.android.hermes.assist.AssistSession;
import com.nd.hy.android.hermes.assist.cache.PersonalInfoCache;
import com.nd.hy.android.hermes.assist.model.SettingInfo;
import com.nd.hy.android.hermes.assist.view.fragment.CommonDialogFragment;
import com.nd.hy.android.hermes.frame.base.AppContextHolder;
import com.nd.hy.android.plugin.frame.core.PluginContext;
import com.nd.hy.android.plugin.frame.core.model.PluginEntry;
import com.nd.hy.android.video.VideoPlugin;
import com.nd.hy.android.video.core.model.Video;
import com.nd.hy.android.video.engine.model.VideoState;
import com.nd.hy.android.video.plugins.network.core.NetworkChangeListener;
import com.nd.hy.android.video.plugins.network.core.NetworkChangeMonitor;
import com.nd.hy.android.video.plugins.network.core.NetworkType;

/**
 * Description : 移动网络播放提示视频插件
 */
public class CourseVideoNetworkMobilePlugin extends VideoPlugin implements View.OnClickListener
		, CommonDialogFragment.ButtonCallback, NetworkChangeListener {

	private boolean isAllowPlay;
	private NetworkType mNetworkType;
	private TextView mTvCancel;
	private TextView mTvOpen;
	private SettingInfo mSettingInfo;
	private String spSettingKey;

	public CourseVideoNetworkMobilePlugin(PluginContext context, PluginEntry pluginEntry) {
		super(context, pluginEntry);
		NetworkChangeMonitor.getInstance().addListener(this);
		// 读取是否提醒流量的配置
        spSettingKey = "CACHE_IS_REMIDE_LIVE" + AssistModule.INSTANCE.getUserState().getUserId()
                + AssistSession.getInstance().getStatus();
		// The key joins a fixed prefix, the user id and the session status, so each user and
		// status reads its own cached setting. With none cached, a fresh SettingInfo with remind
		// on is used.
		mSettingInfo = PersonalInfoCache.getSetting(spSettingKey);
		if (mSettingInfo == null) {
			mSettingInfo = new SettingInfo();
			mSettingInfo.setRemind(true);
		}
	}

	@Override
	public boolean onBeforeVideoPlayStart() {
		return super.onBeforeVideoPlayStart();
	}

	@Override
	public boolean onBeforeVideoPlay(Video video, long type) {
		if (video.getVideoUrl().startsWith("http://")) {
			NetworkChangeMonitor.getInstance().register(getContext());
		}
		return super.onBeforeVideoPlay(video, type);
	}

	@Override
	public boolean onBeforeAppDestroy() {
		NetworkChangeMonitor.getInstance().unregister(getContext());
		NetworkChangeMonitor.getInstance().removeListener(this);
		return super.onBeforeAppDestroy();
	}

	@Override
	public void onCreated() {
		super.onCreated();
		// Playback is paused when the plugin's view is created and stays paused until one of its
		// buttons is pressed.
		pause();
		mTvCancel = (TextView) findViewById(R.id.tv_negative);
		mTvOpen = (TextView) findViewById(R.id.tv_positive);
		mTvCancel.setOnClickListener(this);
		mTvOpen.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The open button resumes playback. Any other click stops the player and records that
		// video is not allowed. The view hides in both cases.
		if (v == mTvOpen) {
			isAllowPlay = true;
			play();
		} else {
			getVideoPlayer().stop();
			mSettingInfo.setAllowSeeVideo(false);
		}
		hide();
	}

	@Override
	public void onChange(NetworkType networkType) {
		mNetworkType = networkType;
		if (mNetworkType == NetworkType.TypeMobile) {
            // No prompt when video on mobile data is already allowed, or when
            // AssistFlags.isLogEnabled is set.
            if (mSettingInfo.isAllowSeeVideo() || AssistFlags.isLogEnabled) {
                return;
            }
			final VideoState playState = getVideoPlayer().getVideoState();
			// A finished or paused video is left alone, so the prompt only interrupts playback
			// that was running.
			if (playState == VideoState.Finish || playState == VideoState.Pause) {
				return;
			}
			pause();
			// Outside full screen, playback is only paused. The dialog appears only in full screen
			// and is tagged with the class name.
			if (isFullScreen()) {
				DialogHelper.show(getVideoPlayer().getActivity(), new DialogHelper.DialogBuilder<DialogFragment>
						() {
					@Override
					public DialogFragment build() {
						CommonDialogFragment fragment = CommonDialogFragment.newInstance(
								AppContextHolder.getString(R.string.net_tip),
								AppContextHolder.getString(R.string.see_video_net_notify_content),
								AppContextHolder.getString(R.string.cancel),
								AppContextHolder.getString(R.string.continue_play));
						// CommonDialogFragment dismisses itself on either button
						fragment.setCallback(CourseVideoNetworkMobilePlugin.this);
						return fragment;
					}
				}, "CourseVideoNetworkMobilePlugin");
			}
		}
	}

	@Override
	public void onLeftBtnCallBack() {
		// The left button carries the cancel label and matches the plugin's own cancel button.
		getVideoPlayer().stop();
		mSettingInfo.setAllowSeeVideo(false);
	}

	@Override
	public void onRightBtnCallBack() {
		// The right button is continue-play and matches the open button.
		isAllowPlay = true;
		play();
	}
}
