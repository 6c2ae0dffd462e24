/*
 * Supplies the player with its list of playable Video entries. If the provider's download task has
 * completed, loading is handed to OfflineVideoGetter. Otherwise the video URLs are queried and
 * each URL becomes a Video. A second query for the video resource then registers the linked
 * document, the word exercises and the subtitles under pluginKey. Only after that does the player
 * receive the list through onContentLoadingComplete. A failure in either query is reported through
 * onContentLoadingFailed after a 100 ms delay on the main looper.
 */
package com.nd.hy.android.platform.course.view.player.video;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.nd.hy.android.download.core.data.model.DownloadTask;
import com.nd.hy.android.platform.course.data.model.SubtitleItem;
import com.nd.hy.android.platform.course.data.model.VideoFileUrl;
import com.nd.hy.android.platform.course.data.model.VideoResource;
import com.nd.hy.android.platform.course.view.player.provider.ResourceProvider;
import com.nd.hy.android.video.VideoContentSource;
import com.nd.hy.android.video.core.listener.ContentLoadingListener;
import com.nd.hy.android.video.core.model.Quality;
import com.nd.hy.android.video.core.model.Subtitle;
import com.nd.hy.android.video.core.model.Video;
import com.nd.hy.android.video.doc.DocVideoController;
import com.nd.hy.android.video.engine.EngineFactory;
import com.nd.hy.android.video.engine.model.EngineType;
import com.nd.hy.android.video.exercise.ExerciseSession;
import com.nd.hy.android.video.plugins.subtitle.SubtitleManager;
import com.nd.hy.android.video.plugins.subtitle.SubtitleProvider;

import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class VideoContentLoader extends VideoContentSource {

    /**
     * Selects the DocVideoController, ExerciseSession and SubtitleManager instances that linked
     * content is registered with; it is also passed to OfflineVideoGetter.
     */
    private String pluginKey;
    private ResourceProvider resourceProvider;
    private Context context;

    public VideoContentLoader(String pluginKey, Context context, ResourceProvider resourceProvider) {
        this.pluginKey = pluginKey;
        this.resourceProvider = resourceProvider;
        this.context = context;
    }

    @Override
    public void requestContent(final ContentLoadingListener contentLoadingCallback) {
        loadContent(contentLoadingCallback);
    }

    private void loadContent(final ContentLoadingListener contentLoadingCallback) {

        contentLoadingCallback.onContentLoadingStart();

        // Offline playback is chosen only when a download task exists and is completed; a null or
        // unfinished task falls back to the server.
        DownloadTask downloadTask = resourceProvider.getDownloadTask();
        if (downloadTask != null && downloadTask.isCompleted()) {
            // 加载已经下载的视频资源
            new OfflineVideoGetter(pluginKey, context, resourceProvider).loadOfflineContent(contentLoadingCallback, downloadTask);
        } else {
            // 从网络上获取视频
            loadFromServer(contentLoadingCallback);

        }
    }

    private void loadFromServer(final ContentLoadingListener contentLoadingCallback) {

        // No observeOn is applied here, so applyUrls runs on whatever thread the service emits on;
        // only the nested query switches to the main thread.
        resourceProvider.getDataLayer() //
                .getResourceService() //
                .queryVideoUrl(resourceProvider.getPlatformResource().getResourceId()) //
                .subscribe(new Action1<List<VideoFileUrl>>() {

                    @Override
                    public void call(List<VideoFileUrl> videoFileUrls) {
                        applyUrls(videoFileUrls);
                    }

                    public void applyUrls(List<VideoFileUrl> videos) {
                        // 准备播放器的视频资源列表
                        List<Video> qualitys = new ArrayList<>();
                        for (VideoFileUrl videoFileUrl : videos) {

                            // VLC 引擎下跳过类型为 2 的地址
                            if (EngineType.VLC == EngineFactory.getEngineType() //
                                    && videoFileUrl.getType().equals(2)) {
                                continue;
                            }

                            // Each URL of an entry becomes its own Video with that entry's
                            // quality, so one entry with two URLs yields two Videos of the same
                            // quality.
                            for (String url : videoFileUrl.getUrls()) {
                                Video video = new Video();
                                video.setVideoUrl(url);
                                video.setType(detectVideoType(video.getVideoUrl()));
                                video.setVideoId(resourceProvider.getPlatformResource().getResourceId());
                                video.setQuality(Quality.map(videoFileUrl.getQuality()));
                                video.setTitle(resourceProvider.getPlatformResource().getTitle());

                                // NextVideoPlugin reads this flag under the same key to decide
                                // whether to show its next button.
                                video.putBoolean("has_next_resource", resourceProvider.getPlatformResource() //
                                        .isHasNextResource());
                                qualitys.add(video);
                            }
                        }

                        // The URL list is delivered only after this second query succeeds; if it
                        // fails, the built list is dropped and only the failure is reported.
                        resourceProvider.getDataLayer() //
                                .getResourceService() //
                                .queryVideo(resourceProvider.getPlatformResource().getResourceId()) //
                                .observeOn(AndroidSchedulers.mainThread()) // the linked document opens its reader in the player's views
                                .subscribe(new Action1<VideoResource>() {

                                    @Override
                                    public void call(VideoResource videoResource) {
                                        applyResource(videoResource);
                                    }

                                    public void applyResource(final VideoResource videoResource) {

                                        // 加载视频伴随的文档
                                        if (videoResource.getLinkDocumentId() > 0) {
                                            DocVideoController //
                                                    .getInstance(pluginKey) //
                                                    .open2(new DocumentLoader(resourceProvider, String.valueOf(videoResource.getLinkDocumentId())));
                                        }

                                        // 加载伴随的单词
                                        if (videoResource.getLinkWordId() > 0) {
                                            // Same positive-id rule; VideoWordLoader fetches its
                                            // questions only when its own setListener is called.
                                            ExerciseSession.getOrCreate(pluginKey)
                                                    .setListener(new VideoWordLoader(resourceProvider, String.valueOf(videoResource.getLinkWordId())));
                                        }

                                        // 加载视频字幕
                                        SubtitleManager.getInstance(pluginKey)
                                                .setSubtitleProvider(context, new SubtitleProvider() {

                                                    @Override
                                                    public void provideSubtitles(SubtitleProvider.Callback callbackStrategy) {
                                                        // For null or empty subtitles the callback is never
                                                        // invoked. Default items are moved to the front, so
                                                        // A, B(default), C(default) become C, B, A.
                                                        List<SubtitleItem> subtitles = videoResource.getSubtitles();
                                                        if (subtitles != null && subtitles.size() > 0) {
                                                            List<Subtitle> buff = new ArrayList<Subtitle>();
                                                            Subtitle subtitle;
                                                            for (SubtitleItem subtitleItem : subtitles) {
                                                                subtitle = new Subtitle();
                                                                subtitle.setTitle(subtitleItem.getTitle());
                                                                subtitle.setUrl(subtitleItem.getUrl());

                                                                if (subtitleItem.isDefault()) {
                                                                    buff.add(0, subtitle);
                                                                } else {
                                                                    buff.add(subtitle);
                                                                }
                                                            }
                                                            callbackStrategy.onSubtitlesLoaded(buff);
                                                        }
                                                    }
                                                });
                                        // Completion comes after the registrations above, so the
                                        // document, word and subtitle providers are set before the
                                        // player gets the videos.
                                        contentLoadingCallback.onContentLoadingComplete(qualitys);
                                        return;
                                    }

                                }, new Action1<Throwable>() {

                                    @Override
                                    public void call(Throwable throwable) {
                                        handleError(throwable);
                                    }

                                    // The new Exception keeps only the message, so the original
                                    // cause and stack trace are not passed on.
                                    public void handleError(final Throwable e) {
                                        // 延迟 100ms 在主线程回调加载失败
                                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {

                                            @Override
                                            public void run() {
                                                contentLoadingCallback.onContentLoadingFailed(new Exception(e.getMessage()));
                                            }
                                        }, 100);
                                    }
                                });
                    }

                }, new Action1<Throwable>() {

                    @Override
                    public void call(Throwable throwable) {
                        handleError(throwable);
                    }

                    // A failed URL query reports failure here after 100 ms and never reaches the
                    // video resource query.
                    public void handleError(final Throwable e) {
                        // 延迟 100ms 在主线程回调加载失败
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                contentLoadingCallback.onContentLoadingFailed(new Exception(e.getMessage()));
                            }
                        }, 100);
                    }
                });
    }

    public static Video.Type detectVideoType(String videoUrl) {
        if (videoUrl.endsWith(".mp4") //
                || videoUrl.contains(".mp4?")) {
            return Video.Type.Mp4;
        }
        if (videoUrl.endsWith(".f4v") //
                || videoUrl.contains(".f4v?")) {
            return Video.Type.f4v;
        }
        if (videoUrl.endsWith(".mp3") //
                || videoUrl.contains(".mp3?")) {
            return Video.Type.mp3;
        }
        return Video.Type.f4v;
    }
}
