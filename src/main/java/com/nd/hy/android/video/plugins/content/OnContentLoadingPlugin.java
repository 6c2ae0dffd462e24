/*
 * Drives a loading overlay for the video player. It shows a spinner and status text while content
 * is fetched, candidate videos are checked, the stream buffers or the quality changes, and it
 * hides the overlay once playback moves or buffering reaches 100. Check callbacks arrive as
 * onCheckStart, then onChecking, then onCheckEnd; the list copied in onCheckStart feeds the
 * percentage in onChecking. The inChangedQuality flag links the quality-switch path to hide(), so
 * the overlay stays up until the new video plays or the switch fails. Load failures show a message
 * and exit the player three seconds later through a delayed handler message.
 */
package com.nd.hy.android.video.plugins.content;

import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.hy.android.frame.lib.util.log.Logger2;
import com.nd.hy.android.error.log.helper.MessageFactory;
import com.nd.hy.android.error.log.model.ErrorType;
import com.nd.hy.android.error.log.model.ResourceType;
import com.nd.hy.android.error.log.model.UploadErrorMessage;
import com.nd.hy.android.plugin.frame.core.PluginContext;
import com.nd.hy.android.plugin.frame.core.model.PluginEntry;
import com.nd.hy.android.video.R;
import com.nd.hy.android.video.VideoPlugin;
import com.nd.hy.android.video.format.QualityGrouper;
import com.nd.hy.android.video.format.RateFormatter;
import com.nd.hy.android.video.format.VideoLog;
import com.nd.hy.android.video.core.GestureListenerRegistry;
import com.nd.hy.android.video.core.listener.ContentCheckListener;
import com.nd.hy.android.video.core.listener.QualityListener;
import com.nd.hy.android.video.core.listener.ReloadListener;
import com.nd.hy.android.video.core.model.Quality;
import com.nd.hy.android.video.core.model.Video;
import com.nd.hy.android.video.engine.model.EngineType;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import rx.android.schedulers.AndroidSchedulers;
import rx.Observable;

/**
 *
 * 加载内容回调
 *
 */
public class OnContentLoadingPlugin extends VideoPlugin implements ContentCheckListener, ReloadListener,
		QualityListener {

	private TextView	mTvProgress;
	private ImageView	mLoading;
	/**
	 * Receives the cover image loaded by Glide in displayBackground.
	 */
	private ImageView	mIvBg;
	/**
	 * Only its bitmap is used, and only to recycle it in onBeforeAppDestroy.
	 */
	private ImageView	mIvBlur;

	private Video		mVideo;

	// videos being checked
	private List<Video>	mVideoList;

	/**
	 * While true, hide() does nothing, and onCreated shows the quality-change text instead of the
	 * fetch text.
	 */
	private boolean		inChangedQuality	= false;

	public OnContentLoadingPlugin(PluginContext context, PluginEntry pluginEntry) {
		super(context, pluginEntry);
	}

	@Override
	public void onCreated() {
		super.onCreated();

		mTvProgress = (TextView) findViewById(R.id.tv_progress);
		mLoading = (ImageView) findViewById(R.id.iv_loading);
		mIvBlur = (ImageView) findViewById(R.id.iv_cover);
		mIvBg = (ImageView) findViewById(R.id.iv_background);

		// The cast on the next line requires video_loading to inflate to an AnimationDrawable.
		mLoading.setBackgroundResource(R.drawable.video_loading);
		((AnimationDrawable) mLoading.getBackground()).start();
		displayBackground();

		if (!inChangedQuality) {
			showLoading(R.string.plt_vd_get_video);
		}
		else {
			showLoading(R.string.plt_vd_changed_quality);
		}

	}

	private void displayBackground() {
		String coverUrl = getVideoPlayer().getCoverUrl();
		Glide.with(getActivity())
			 .load(coverUrl)
			 .into(mIvBg);
	}

	@Override
	public void onContentLoadingStart() {
		super.onContentLoadingStart();
		show();
	}

	@Override
	public void onVideoPositionChanged() {
		super.onVideoPositionChanged();
		// Failures from player access or logging are logged, not rethrown, so a position update
		// never breaks the callback.
		try {
			// Only the first position change after the overlay appears logs the buffer end,
			// because hide() makes later calls skip this branch.
			if (isVisible()) {
				hide();
				VideoLog.logBufferEnd(getContext(), getVideoPlayer().getCurrentVideo());
			}
		}
		catch (Exception e) {
			Logger2.log(e);

		}

	}

	@Override
	public void onContentLoadingFailed(Exception e) {
		super.onContentLoadingFailed(e);
		onError(R.string.plt_vd_no_video_for_play);
	}

	public void onCheckStart(List<Video> videoList) {
		// Copied so that changes to the caller's list cannot shift the indices that onChecking
		// reads.
		mVideoList = new ArrayList<Video>(videoList);
	}

	public void onChecking(Video video) {
		try {
			// Example: index 2 of a four-item list gives 100*2/4 = 50. A video not in the list
			// gives -1*100/4 = -25. If onCheckStart never ran, the null list throws and the
			// exception is only logged.
			checkVideo((int) (100f * mVideoList.indexOf(video) / mVideoList.size()));
		}
		catch (Exception e) {
			Logger2.log(e);
		}
	}

	@Override
	public void onCheckEnd(List<Video> availableList) {
		// A non-empty result resets the rate text to 0. A null or empty result is reported as a
		// load failure through the app's registered listener.
		if (availableList != null && availableList.size() > 0) {
			formatRate(0);
		}
		else {
			GestureListenerRegistry.getListener(this.getAppId()).onContentLoadingFailed(new Exception("no available video list"));
		}
	}

	@Override
	public void onVideoLoadingRate(float bufferedRate) {
		super.onVideoLoadingRate(bufferedRate);
		formatRate(bufferedRate);
	}

	@Override
	public void onVideoLoading(float bufferedRate) {
		super.onVideoLoading(bufferedRate);

		// Below 100 the text changes only for VLC_NEW. At 100 or more the overlay hides, unless a
		// quality switch is in progress.
		if (bufferedRate < 100) {
			try {
				// 仅在VLC_NEW引擎下显示加载进度
				if (EngineType.VLC_NEW == getVideoPlayer().getEngine().getEngineType()) {
					mTvProgress.setText(RateFormatter.formatBufferProgress(getContext(), bufferedRate));
				}
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
		else {
			hide();
		}

	}

	private void checkVideo(final int progress) {

		if (mTvProgress != null) {
			// Posting to the view's queue lets this run from a non-UI thread; the text set is the
			// fetch-video message.
			mTvProgress.post(() -> {
				try {
					String per = String.format(getContext().getResources().getString(R.string.plt_vd_get_video));
					mTvProgress.setText(per);
				}
				catch (Exception e) {
					Logger2.log(e);
				}
			});
		}

	}

	private void formatRate(final float rate) {
		if (mTvProgress != null) {
			try {

				// VLC shows the formatted rate and ORIGINAL shows fixed text. Any other engine
				// type leaves the text unchanged.
				if (EngineType.VLC == getVideoPlayer().getEngine().getEngineType()) {
					String per = RateFormatter.formatBufferRate(getContext(), rate);
					mTvProgress.setText(per);
				}
				else if (EngineType.ORIGINAL == getVideoPlayer().getEngine().getEngineType()) {
					mTvProgress.setText(getContext().getResources().getString(R.string.plt_vd_loading_rate_original));
				}
			}
			catch (Exception e) {
				Logger2.log(e);
			}
		}
	}

	private void onError(int stringId) {

		// Does nothing until onCreated has found the views.
		if (mLoading != null) {
			// The error report runs on the subscribing thread, and observeOn moves the UI update
			// to the main thread.
			Observable.just(mVideo).doOnNext((video) -> {
				// 发布错误日志消息
				if (video != null) {
					try {
						UploadErrorMessage errorMessage = new UploadErrorMessage();

						errorMessage.errorMessage = MessageFactory.createErrorMessage(getContext(),
								ErrorType.RESOURCE_PLAY_FAIL,
								"");
						errorMessage.resourceMessage = MessageFactory.createResourceMessage(ResourceType.VIDEO,
								mVideo.getTitle(),
								mVideo.getVideoId(),
								mVideo.getVideoUrl());
						errorMessage.requestMessage = MessageFactory.createRequestMessage(mVideo.getVideoUrl(),
								"",
								"",
								"");
						GestureListenerRegistry.getListener(this.getAppId()).onVideoError(errorMessage);
					}
					catch (Exception e) {
						Logger2.log(e);
					}
				}
			})
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe((obj) -> {
					try {
						// UI change
						show();
						mLoading.setVisibility(View.GONE);
						mTvProgress.setText(getContext().getResources().getString(stringId));

						// Message 0 fires mExitHandler after 3000 ms; onBeforeAppDestroy removes
						// it if the app goes away first.
						mExitHandler.sendEmptyMessageDelayed(0, 3000);
					}
					catch (Exception e) {
						Logger2.log(e);
					}

				}, (obj) -> {
					Logger2.log(obj);
				});

		}
	}

	// 出错提示显示后退出播放器
	private Handler	mExitHandler	= new Handler() {

										// Errors from exit are swallowed. A Handler built without
										// a Looper binds to the thread that constructs this
										// plugin.
										@Override
										public void handleMessage(Message msg) {
											super.handleMessage(msg);
											try {
												getVideoPlayer().exit();
											}
											catch (Exception ex) {}
										}

									};

	@Override
	public boolean onBeforeAppDestroy() {
		if (mExitHandler != null) {
			// Stops a pending error-driven exit from running after the app is being destroyed.
			mExitHandler.removeMessages(0);
		}

		try {
			Drawable drawable = mIvBlur.getDrawable();
			if (drawable instanceof BitmapDrawable) {
				BitmapDrawable bitmapDrawable = ((BitmapDrawable) drawable);
				Bitmap bitmap = bitmapDrawable.getBitmap();
				// The isRecycled check stops a second recycle of a bitmap that was already freed.
				if (bitmap != null && !bitmap.isRecycled()) {
					bitmapDrawable.getBitmap().recycle();
				}
			}
		}
		catch (Exception e) {
			Logger2.log(e);
		}

		return super.onBeforeAppDestroy();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// The first back press leaves full screen, and a press outside full screen exits the
		// player.
		if (this.isFullScreen()) {
			this.setFullScreen(false);
		}
		else {
			getVideoPlayer().exit();
		}
	}

	@Override
	public void onReload(List<Video> videos) {
		show();
		showLoading(R.string.plt_vd_get_video);
		// Hands the new list to the app listener as a completed content load.
		GestureListenerRegistry.getListener(this.getAppId()).onContentLoadingComplete(videos);

	}

	private void showLoading(int stringId) {
		mLoading.setVisibility(View.VISIBLE);
		mTvProgress.setText(stringId);
	}

	@Override
	public void onVideoQualityChanged(Quality source, Quality target) {
		// Set before show and pause so any hide() triggered in between is ignored.
		inChangedQuality = true;
		showLoading(R.string.plt_vd_changed_quality);
		show();
		getVideoPlayer().pause();
		List<Video> allVideo = getVideoPlayer().getVideoList();
		Map<Quality, List<Video>> groupMap = QualityGrouper.groupByQuality(allVideo);
		Set<Quality> keySet = groupMap.keySet();
		for (final Quality q : keySet) {
			// Groups are matched to the target by reference. If none matches, no switch starts and
			// the flag stays set.
			if (q == target) {
				getVideoPlayer().getVideoChecker()
					 .selectFromList(groupMap.get(q))
					 .observeOn(AndroidSchedulers.mainThread())
					 .subscribe((video) -> {
						 if (video != null) {
							 // Carries the current playback position over so the new quality
							 // resumes at the same point.
							 video.setLastPosition(this.getVideoPlayer().getCurrentVideo().getLastPosition());
							 // playVideo takes an index into the full video list, not into the
							 // quality group.
							 getVideoPlayer().playVideo(getVideoPlayer().getVideoList().indexOf(video));
							 inChangedQuality = false;
						 }
						 else {
							 changedQualityFail();
						 }
					 }, (e) -> {
						 Logger2.log(e);
						 changedQualityFail();
					 });
				break;
			}
		}
	}

	private void changedQualityFail() {
		// Cleared first so the hide() below actually hides the overlay.
		inChangedQuality = false;
		try {
			getVideoPlayer().resume();
			Toast.makeText(getContext(), R.string.plt_vd_changed_quality_fail, Toast.LENGTH_SHORT).show();
			hide();
		}
		catch (Exception e) {
			Logger2.log(e);
		}
	}

	@Override
	public void hide() {
		// Suppressed during a quality switch so buffering callbacks from the paused old video
		// cannot remove the quality-change message.
		if (!inChangedQuality) {
			super.hide();
		}
	}

}
