/*
 * Shows an end-of-video panel with a next button and a replay button. The constructor takes the
 * course and resource from the player's argument bundle and marks the session offline when the
 * download task id key is present. onBindView then decides whether the next button is hidden,
 * labelled with the next lesson's title, or labelled as a prompt to buy more. onTryPlay shows the
 * panel when a manual play request lands within two seconds of the end. onClick moves on to the
 * next resource or to course purchase, or replays, and hides the panel in every case.
 */
package com.nd.android.lesson.view.plugin.video;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.nd.android.lesson.R;
import com.nd.android.lesson.model.LessonResource;
import com.nd.android.lesson.view.plugin.NextResourceHelper;
import com.nd.hy.android.hermes.frame.base.AppContextHolder;
import com.nd.hy.android.platform.course.view.model.PlatformCourseInfo;
import com.nd.hy.android.platform.course.view.model.PlatformResource;
import com.nd.hy.android.plugin.frame.core.PluginContext;
import com.nd.hy.android.plugin.frame.core.model.PluginEntry;
import com.nd.hy.android.video.VideoPlugin;
import com.nd.hy.android.video.core.listener.TryPlayListener;
import com.nd.hy.android.video.core.model.Video;

import java.util.concurrent.TimeUnit;

public class NextResourcePlugin extends VideoPlugin implements View.OnClickListener, TryPlayListener {

    private Button mBtnNext;
    private View mBtnReplay;

    /**
     * Looked up in onBindView; onClick relies on it, which holds because the next button stays
     * visible only when this lookup returned a lesson.
     */
    LessonResource nextLessonResource;
    PlatformCourseInfo courseInfo;
    PlatformResource resource;
    LessonResource currentLessonResource;
    boolean isOffline;

    public NextResourcePlugin(PluginContext context, PluginEntry entry) {
        super(context, entry);
        Bundle bundle = getVideoPlayer().getArguments();
        if (bundle == null) {
            return;
        }
        // Both keys must be present; with only one, the course, the resource and the current
        // lesson all stay null.
        if (bundle.containsKey(PlatformResource.class.getSimpleName())
                && bundle.containsKey(PlatformCourseInfo.class.getSimpleName())) {
            courseInfo = (PlatformCourseInfo) bundle.getSerializable(PlatformCourseInfo.class.getSimpleName());
            resource = (PlatformResource) bundle.getSerializable(PlatformResource.class.getSimpleName());
            currentLessonResource = (LessonResource) resource.getExData().get(LessonResource.TAG);
        }
        isOffline = getVideoPlayer().getArguments().containsKey("repoExtraDataDownloadTaskId");
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        hide();
    }

    @Override
    public void onBindView(View view) {
        super.onBindView(view);
        this.mBtnNext = (Button) findViewById(R.id.btn_next);
        this.mBtnReplay = findViewById(R.id.btn_replay);
        // Offline sessions and the last resource get no next button; otherwise the label depends
        // on whether the next lesson has been bought.
        if (isOffline || NextResourceHelper.isLastResource(resource)) {
            mBtnNext.setVisibility(View.GONE);
        } else {
            nextLessonResource = NextResourceHelper.getNextLessonResource(resource);
            if (nextLessonResource != null) {
                if (nextLessonResource.isHasBuy()) {
                    mBtnNext.setText(String.format(AppContextHolder.getString(R.string.next_resource_with_title),
                            nextLessonResource.getTitle()));
                } else {
                    mBtnNext.setText(R.string.next_resource_with_buy_more);
                }
            } else {
                mBtnNext.setVisibility(View.GONE);
            }
        }
        mBtnNext.setOnClickListener(this);
        mBtnReplay.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        if (v == mBtnNext) {
            // The branch is chosen by comparing the button's current label with the buy-more
            // string, so the label set in onBindView doubles as the state.
            if (mBtnNext.getText().toString().equals(AppContextHolder.getString(R.string.next_resource_with_buy_more))) {
                NextResourceHelper.startCourseBuy(getContext(), nextLessonResource.getCatalogId());
            } else {
                NextResourceHelper.openResource(getContext(), getVideoPlayer().getFragmentManager(), courseInfo, resource,
                        nextLessonResource.convertToPlatform(0), nextLessonResource,isOffline);
            }
            hide();
        } else {
            // A last position within one second of the length counts as finished: with length
            // 60000 and last position 59500 the gap is 500, so playback restarts at 0; at 30000 it
            // resumes from 30000.
            if (Math.abs(getVideo().getLastPosition() - getVideo().getLength()) <= 1000) {
                replay(0);
            } else {
                replay(getVideo().getLastPosition());
            }
            hide();
        }
    }

    @Override
    public void onTryPlay(Video video, long position, boolean isAutoRePlay) {
        if (!isAutoRePlay) {
            // With duration 120000 and a requested position of 119000 the gap is 1000, within the
            // 2000 window, so the panel appears; PlayCtrlPlugin uses the same window the other way
            // round and passes on only requests further from the end.
            int begin = (int) TimeUnit.SECONDS.toMillis(2);
            if (Math.abs(getVideoPlayer().getDuration() - position) <= begin) {
                show();
            }
        }
    }

    public boolean onBeforeTryPlay(Video video, long position) {
        return false;
    }
}
