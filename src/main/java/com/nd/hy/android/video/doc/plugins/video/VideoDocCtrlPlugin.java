/*
 * Binds the control-bar views when the plugin is created and keeps them in step with player
 * events. Play start and position changes show the pause icon and refresh the seek bar and time
 * label. A try-play that is not automatic marks the video finished. Clicks pause or resume,
 * restart from 0 after a finish, toggle full screen, or switch the display mode between VIDEO and
 * VIDEO_AND_DOC and tell the document plugins. While the user drags the seek bar, progress
 * refreshes are held off and the label follows the thumb. The seek happens only when the drag
 * ends.
 */
package com.nd.hy.android.video.doc.plugins.video;

import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.nd.hy.android.plugin.frame.core.PluginContext;
import com.nd.hy.android.plugin.frame.core.model.PluginEntry;
import com.nd.hy.android.video.R;
import com.nd.hy.android.video.VideoPlugin;
import com.nd.hy.android.video.core.model.Video;
import com.nd.hy.android.video.doc.DocPluginRegistry;
import com.nd.hy.android.video.doc.DocVideoController;
import com.nd.hy.android.video.doc.model.VideoDisplayMode;
import com.nd.hy.android.video.engine.model.VideoState;
import com.nd.hy.android.video.engine.time.TimeFormatter;
import com.nd.hy.android.video.format.DurationSpanBuilder;

/**
 * The player's control bar: play/pause, seek bar with played / total time, full screen, and the
 * document switch when the video has a document. After the video ends, play starts it again.
 */
public class VideoDocCtrlPlugin extends VideoPlugin implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    private ImageButton mBtnPlay;
    private SeekBar mSbVideo;
    private TextView mTvTime;
    private View mBtnFullScreen;
    private View mBtnDoc;
    /**
     * Set by a try-play that is not automatic and cleared by play start or by the replay click. It
     * decides whether the play button restarts from 0.
     */
    private boolean mFinished;
    /**
     * True during a drag, so updateProgress does not move the thumb under the user's finger.
     */
    private boolean mTracking;

    public VideoDocCtrlPlugin(PluginContext context, PluginEntry entry) {
        super(context, entry);
    }

    @Override
    public void onCreated() {
        super.onCreated();
        mBtnPlay = (ImageButton) findViewById(R.id.btn_play);
        mSbVideo = (SeekBar) findViewById(R.id.sb_video);
        mTvTime = (TextView) findViewById(R.id.tv_time);
        mBtnFullScreen = findViewById(R.id.btn_full_screen);
        mBtnDoc = findViewById(R.id.btn_doc);
        mBtnPlay.setOnClickListener(this);
        mBtnFullScreen.setOnClickListener(this);
        mBtnDoc.setOnClickListener(this);
        mSbVideo.setOnSeekBarChangeListener(this);
        // Fills the seek bar and label with the current length and time before any playback event
        // arrives.
        updateProgress();
    }

    @Override
    public void onVideoPlayStart() {
        super.onVideoPlayStart();
        mFinished = false;
        updatePlayButton(true);
        DocVideoController controller = DocVideoController.getInstance(getAppId());
        // The document button shows only when this app's controller holds a document. It is
        // checked again at every play start, so a document that loads later shows the button at
        // the next start.
        mBtnDoc.setVisibility(controller != null && controller.getDocument() != null ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onVideoPositionChanged() {
        super.onVideoPositionChanged();
        updatePlayButton(true);
        updateProgress();
    }

    @Override
    public void onTryPlay(Video video, long position, boolean isAutoTry) {
        super.onTryPlay(video, position, isAutoTry);
        // An automatic try replays by itself, so the button is left alone. Otherwise the video
        // counts as finished and shows the play icon.
        if (!isAutoTry) {
            mFinished = true;
            updatePlayButton(false);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == mBtnPlay) {
            if (mFinished) {
                mFinished = false;
                // After a finish, play restarts from position 0. The icon is not changed here.
                replay(0);
            } else if (getVideoPlayer().getVideoState() == VideoState.Playing) {
                pause();
                updatePlayButton(false);
            } else {
                play();
                updatePlayButton(true);
            }
        } else if (v == mBtnFullScreen) {
            setFullScreen(!isFullScreen());
        } else if (v == mBtnDoc) {
            DocVideoController controller = DocVideoController.getInstance(getAppId());
            // VIDEO switches to VIDEO_AND_DOC, and any other mode, DOC included, switches back to
            // VIDEO.
            VideoDisplayMode mode = controller.getDisplayMode() == VideoDisplayMode.VIDEO
                    ? VideoDisplayMode.VIDEO_AND_DOC : VideoDisplayMode.VIDEO;
            controller.setDisplayMode(mode);
            DocPluginRegistry.get(getAppId()).onDisplayModeChanged(mode);
        }
    }

    private void updatePlayButton(boolean playing) {
        if (mBtnPlay != null) {
            mBtnPlay.setImageResource(playing ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
        }
    }

    private void updateProgress() {
        if (mSbVideo == null || mTracking) {
            return;
        }
        long length = getLength();
        long time = getTime();
        // The bar uses the same units as getLength and getTime. For example, a length of 90000 and
        // a time of 30000 give max 90000 and progress 30000, and the label is formatted from those
        // two values.
        mSbVideo.setMax((int) length);
        mSbVideo.setProgress((int) time);
        mTvTime.setText(DurationSpanBuilder.build(getContext(), TimeFormatter.formatTime(time, false),
                TimeFormatter.formatTime(length, false), "/"));
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags rewrite the label here; updateProgress already writes it for changes
        // made in code.
        if (fromUser) {
            mTvTime.setText(DurationSpanBuilder.build(getContext(), TimeFormatter.formatTime(progress, false),
                    TimeFormatter.formatTime(getLength(), false), "/"));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        mTracking = true;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // The flag is cleared before seekTo so that later position updates refresh the bar again.
        mTracking = false;
        seekTo(seekBar.getProgress());
    }
}
