package com.nd.android.lesson.view.plugin;

import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.TextView;

import com.nd.android.lesson.R;
import com.nd.hy.android.commons.ui.dialog.DialogHelper;
import com.nd.hy.android.hermes.assist.view.d.ToastUtils;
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
import com.nd.hy.android.video.plugins.network.core.NetworkUtils;

/**
 * Description : 无网络
 */
public class CourseVideoNetworkNotConnectPlugin extends VideoPlugin implements View.OnClickListener,
        CommonDialogFragment.ButtonCallback, NetworkChangeListener {
	private TextView mTvRetry;
	private TextView mTvOk;
	private TextView mTvTitle;
	private TextView mTvContent;

	public CourseVideoNetworkNotConnectPlugin(PluginContext pluginContext, PluginEntry pluginEntry) {
		super(pluginContext, pluginEntry);
		NetworkChangeMonitor.getInstance().addListener(this);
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
		// The shared layout ids are reused, with retry on the negative button and OK on the
		// positive one. Their texts are set here rather than taken from the layout.
		mTvRetry = (TextView) findViewById(R.id.tv_negative);
		mTvOk = (TextView) findViewById(R.id.tv_positive);
		mTvTitle = (TextView) findViewById(R.id.tv_title);
		mTvContent = (TextView) findViewById(R.id.tv_content);

		mTvTitle.setText(getContext().getString(R.string.plt_vd_network_network_err));
		mTvContent.setText(getContext().getString(R.string.plt_vd_network_network_err_msg));
		mTvRetry.setText(getContext().getString(R.string.plt_vd_dlg_retry));
		mTvOk.setText(getContext().getString(R.string.plt_vd_dlg_ok));

		mTvOk.setOnClickListener(this);
		mTvRetry.setOnClickListener(this);
	}

	@Override
	public boolean onBeforeVideoSeek(long type) {
		return onPauseIfNetworkNotAlive();
	}

    @Override
    public boolean onBeforeVideoPlayStart() {
        return onPauseIfNetworkNotAlive();
    }

	@Override
	public void onClick(View v) {
		// The view hides on either button. Only retry checks the network again and, if connected,
		// replays from getVideo().getLastPosition().
		hide();
		if (v == mTvRetry) {
			if (!onPauseIfNetworkNotAlive()) {
				replay(getVideo().getLastPosition());
			}
		}
	}

	/**
	 * 只对自然视频有效 当视频播放时 判断网络是否已经掉线 有的话通知用户
	 *
	 */
	private boolean onPauseIfNetworkNotAlive() {
		try {
			if (!getVideo().getVideoUrl().startsWith("http://")) {
				return false;
			}
			NetworkType type = NetworkUtils.getNetworkType(getContext());
			if (type == NetworkType.TypeNotConnect) {
				if (isFullScreen()) {
					showNetworkErrorDialog();
				} else {
					ToastUtils.showToast(AppContextHolder.getString(R.string.plt_vd_network_network_err_msg));
				}
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	public void onChange(NetworkType type) {
		if (type == NetworkType.TypeNotConnect) {
			// Finished or paused playback is not interrupted; otherwise the player is paused and
			// the user is told.
			final VideoState playState = getVideoPlayer().getVideoState();
			if (playState == VideoState.Finish || playState == VideoState.Pause) {
				return;
			}
			pause();
			if (isFullScreen()) {
				showNetworkErrorDialog();
			} else {
				ToastUtils.showToastRes(R.string.plt_vd_network_network_err_msg);
			}
		}
	}

	/**
	 * Tags the dialog with the class name; the left button is retry and the right is OK.
	 */
	private void showNetworkErrorDialog(){
		DialogHelper.show(getVideoPlayer().getActivity(), new DialogHelper.DialogBuilder<DialogFragment
				>() {
			@Override
			public DialogFragment build() {
				CommonDialogFragment fragment = CommonDialogFragment.newInstance(
						AppContextHolder.getString(R.string.plt_vd_network_network_err),
						AppContextHolder.getString(R.string.plt_vd_network_network_err_msg),
						AppContextHolder.getString(R.string.plt_vd_dlg_retry),
						AppContextHolder.getString(R.string.plt_vd_dlg_ok));
				// CommonDialogFragment dismisses itself on either button
				fragment.setCallback(CourseVideoNetworkNotConnectPlugin.this);
				return fragment;
			}
		}, "CourseVideoNetworkNotConnectPlugin");
	}

		@Override
		public void onLeftBtnCallBack() {
			// Same as the retry button: replay only when the connection check passes.
			if (!onPauseIfNetworkNotAlive()) {
				replay(getVideo().getLastPosition());
			}
		}

		/**
		 * OK only dismisses the dialog.
		 */
		@Override
		public void onRightBtnCallBack() {

		}
}
