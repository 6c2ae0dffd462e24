/*
 * Chooses playable videos from quality-grouped maps or flat lists by checking each URL in turn:
 * http and https URLs through UrlChecker, anything else as a local file. Each public method
 * returns a deferred Observable that subscribes on the io scheduler, so the blocking checks run
 * only when subscribed and off the caller's thread. In flags, bit value 1 is reported by isStrict,
 * and bit value 2 changes what selectAlternatives returns. A check failure carrying an
 * ErrorLogException is forwarded to the listener registered under sourceTag.
 */
package com.nd.hy.android.video.playback;

import android.content.Context;
import android.text.TextUtils;

import com.nd.hy.android.commons.util.ExceptionLogger;
import com.nd.hy.android.error.log.model.UploadErrorMessage;
import com.nd.hy.android.video.core.GestureListenerRegistry;
import com.nd.hy.android.video.core.model.Quality;
import com.nd.hy.android.video.core.model.Video;
import com.nd.hy.android.video.exception.ErrorLogException;
import com.nd.hy.android.video.format.QualityGrouper;
import com.nd.hy.android.video.format.UrlChecker;
import com.nd.hy.android.video.format.VideoLog;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import rx.Observable;

public class VideoSelector {

    private WeakReference<Context> contextRef;
    private int flags;
    private String sourceTag;

    public VideoSelector(Context context, String sourceTag, int flags) {
        this.contextRef = new WeakReference<>(context);
        this.sourceTag = sourceTag;
        this.flags = flags;
    }

    public boolean isStrict() {
        return (flags & 1) > 0;
    }

    public Observable<Video> selectBestVideo(final Map<Quality, List<Video>> qualityMap) {
        // defer builds the source once per subscription, so the map is read at subscription time,
        // not when this method is called.
        return Observable.defer(new rx.functions.Func0() {
            @Override
            public Object call() {
                return observeQualityMap(qualityMap);
            }
        }).map(new rx.functions.Func1() {
            @Override
            public Object call(Object object) {
                // Returns the first playable video, scanning qualities in the map's key order;
                // when none passes, the result is null, which RxJava 1 emits as an item.
                return pickBest(qualityMap, (Map) object);
            }
        }).subscribeOn(rx.schedulers.Schedulers.io());
    }

    static Observable observeQualityMap(Map qualityMap) {
        return Observable.just(qualityMap);
    }

    private Video pickBest(Map<Quality, List<Video>> qualityMap, Map<Quality, List<Video>> copyMap) {
        return pickFirstPlayable(qualityMap);
    }

    public Observable<List<Video>> selectAlternatives(final Video failed, final Map<Quality, List<Video>> videos) {
        return Observable.defer(new rx.functions.Func0() {
            @Override
            public Object call() {
                return observeAlternativeMap(videos);
            }
        }).doOnNext(new rx.functions.Action1() {
            @Override
            public void call(Object object) {
                // Removing the failed video before collecting keeps it out of the result; this
                // changes the caller's lists.
                removeVideoFromMap(failed, (Map) object);
            }
        }).map(new rx.functions.Func1() {
            @Override
            public Object call(Object object) {
                return collectVideos((Map) object);
            }
        }).subscribeOn(rx.schedulers.Schedulers.io());
    }

    static Observable observeAlternativeMap(Map qualityMap) {
        return Observable.just(qualityMap);
    }

    final void removeVideoFromMap(Video failed, Map qualityMap) {
        removeVideo(failed, qualityMap);
    }

    final List collectVideos(Map qualityMap) {
        // When bit value 2 is set, the result holds one checked, playable video per quality;
        // otherwise every remaining video comes back through QualityGrouper, with no playability
        // check here.
        if ((flags & 2) > 0) {
            return collectPlayable(qualityMap);
        } else {
            return QualityGrouper.toVideoList(qualityMap);
        }
    }

    public Observable<Video> selectFromList(final List<Video> videos) {
        return Observable.defer(new rx.functions.Func0() {
            @Override
            public Object call() {
                return observeList(videos);
            }
        }).subscribeOn(rx.schedulers.Schedulers.io()).map(new rx.functions.Func1() {
            @Override
            public Object call(Object object) {
                return findPlayable((List) object);
            }
        });
    }

    private static Observable observeList(List videos) {
        return Observable.just((Object) videos);
    }

    private Video pickFirstPlayable(Map<Quality, List<Video>> qualityVideos) {
        Video v = null;
        Quality quality;

        // Stops at the first quality that yields a playable video, so later qualities are never
        // checked.
        for (Iterator<Quality> it = qualityVideos.keySet().iterator(); it.hasNext(); ) {
            quality = it.next();

            v = findPlayable(qualityVideos.get(quality));
            if (v != null) {
                break;
            }
        }
        return v;
    }

    private void removeVideo(Video failed, Map<Quality, List<Video>> qualityMap) {
        Quality q;
        for (Iterator<Quality> it = qualityMap.keySet().iterator(); it.hasNext(); ) {
            q = it.next();
            // Qualities are compared by identity, and only the first matching key's list loses the
            // failed video (List.remove, which matches by equals); a video whose quality is not a
            // key is left in place.
            if (failed.getQuality() == q) {
                qualityMap.get(q).remove(failed);
                break;
            }
        }
    }

    // 每个清晰度取第一个可以播放的视频
    private List<Video> collectPlayable(Map<Quality, List<Video>> qualityVideos) {
        List<Video> availableList = new ArrayList<>();
        Iterator<Quality> it = qualityVideos.keySet().iterator();
        while (it.hasNext()) {
            Quality q = it.next();
            // A quality whose videos all fail adds nothing, so the result can be shorter than the
            // number of qualities, or empty.
            Video v = findPlayable(qualityVideos.get(q));
            if (v != null) {
                availableList.add(v);
            }
        }
        return availableList;
    }

    final Video findPlayable(List<Video> videos) {
        // Empty URLs are skipped before the costly check. An empty list gives null, and a null
        // list throws NullPointerException.
        for (Video v : videos) {
            if (!TextUtils.isEmpty(v.getVideoUrl()) && isPlayable(v)) {
                return v;
            }
        }
        return null;
    }

    private boolean isPlayable(Video v) {
        // 记录日志
        VideoLog.logCheckStart(contextRef.get(), v);

        boolean result = false;
        String vUrl = v.getVideoUrl();
        if (!TextUtils.isEmpty(vUrl)) {
            VideoLog.logForObject(this, "video checking : " + vUrl);
            if (vUrl.startsWith("http://") || vUrl.startsWith("https://")) {
                result = checkRemoteUrl(v);
            } else {
                result = fileExists(new File(vUrl));
            }
        }
        VideoLog.logCheckEnd(contextRef.get(), v, result);
        return result;
    }

    private boolean checkRemoteUrl(Video video) {
        try {
            return UrlChecker.checkUrlAvailable(video.getVideoUrl());
        } catch (ErrorLogException e) {
            reportError(video, e);
        } catch (NullPointerException e) {
            ExceptionLogger.log(e);
        }
        return false;
    }

    private boolean fileExists(File file) {
        return file.exists();
    }

    private void reportError(Video errorVideo, ErrorLogException exception) {
        try {
            UploadErrorMessage message = exception.getErrorMessage(contextRef.get(), errorVideo);
            // A null message is not reported, and any exception from building or delivering the
            // message is only logged.
            if (message != null) {
                GestureListenerRegistry.get(sourceTag).onVideoError(message);
            }
        } catch (Exception ex) {
            ExceptionLogger.log(ex);
        }
    }
}
