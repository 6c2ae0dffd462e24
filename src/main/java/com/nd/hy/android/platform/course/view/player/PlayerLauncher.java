/*
 * Starts and switches course resource players from a FragmentActivity. A caller builds a
 * PlayRequest with PlayRequestBuilder and passes it to play, which first checks that a downloaded
 * file suits the current video engine or document type and, if not, asks through a
 * ReDownloadDialogFragment whether to cancel the download before playing. dispatchPlay then starts
 * CoursePlayerActivity, opens a full-screen or simple player dialog, or reuses the player held in
 * the static currentPlayer reference. The last dispatched request is kept in request and drives
 * later reuse decisions and isPlayingResource.
 */
package com.nd.hy.android.platform.course.view.player;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.nd.hy.android.download.core.DownloadManager;
import com.nd.hy.android.download.core.data.model.DownloadResource;
import com.nd.hy.android.download.core.data.model.DownloadTask;
import com.nd.hy.android.platform.course.data.model.DocumentResource;
import com.nd.hy.android.platform.course.view.download.CourseDownloadHelper;
import com.nd.hy.android.platform.course.view.model.PlatformCourseInfo;
import com.nd.hy.android.platform.course.view.model.PlatformResource;
import com.nd.hy.android.platform.course.view.model.ResourceType;
import com.nd.hy.android.platform.course.view.player.base.AbsPlayerDialogFragment;
import com.nd.hy.android.platform.course.view.player.provider.ResourcePlayerFactory;
import com.nd.hy.android.platform.course.view.player.provider.ResourceProvider;
import com.nd.hy.android.video.engine.EngineFactory;
import com.nd.hy.android.video.engine.model.EngineType;
import com.nd.hy.android.video.engine.model.ScaleType;

import java.io.IOException;
import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class PlayerLauncher {

    /**
     * Fluent setters with no validation; unset fields keep Java defaults, so displayFlags 0 means
     * never full screen and a width or height of 0 is passed on as is.
     */
    public static class PlayRequestBuilder{
        PlatformCourseInfo courseInfo;
        PlatformResource resource;
        DownloadTask downloadTask;
        boolean launchActivity;
        int displayFlags;
        boolean fitWidth;
        int width;
        int height;
        ScaleType scaleType;

        public PlayRequestBuilder setCourseInfo(PlatformCourseInfo courseInfo) {
            this.courseInfo = courseInfo;
            return this;
        }

        public PlayRequestBuilder setResource(PlatformResource resource) {
            this.resource = resource;
            return this;
        }

        public PlayRequestBuilder setDownloadTask(DownloadTask downloadTask) {
            this.downloadTask = downloadTask;
            return this;
        }

        public PlayRequestBuilder setLaunchActivity(boolean launchActivity) {
            this.launchActivity = launchActivity;
            return this;
        }

        public PlayRequestBuilder setDisplayFlags(int displayFlags) {
            this.displayFlags = displayFlags;
            return this;
        }

        public PlayRequestBuilder setFitWidth(boolean fitWidth) {
            this.fitWidth = fitWidth;
            return this;
        }

        public PlayRequestBuilder setSize(int width, int height) {
            this.width = width;
            this.height = height;
            return this;
        }

        public PlayRequestBuilder setScaleType(ScaleType scaleType) {
            this.scaleType = scaleType;
            return this;
        }

        /**
         * Copies every field into a new request, so later setter calls on the builder do not
         * change requests already built.
         */
        public PlayRequest build(){
            PlayRequest request = new PlayRequest();
            request.courseInfo = courseInfo;
            request.resource = resource;
            request.downloadTask = downloadTask;
            request.launchActivity = launchActivity;
            request.displayFlags = displayFlags;
            request.fitWidth = fitWidth;
            request.width = width;
            request.height = height;
            request.scaleType = scaleType;
            return request;
        }
    }

    /**
     * Read directly by the launcher in the same package; only resource has a public setter.
     */
    public static class PlayRequest {
        PlatformCourseInfo courseInfo;
        PlatformResource resource;
        DownloadTask downloadTask;
        boolean launchActivity;
        int displayFlags;
        boolean fitWidth;
        int width;
        int height;
        ScaleType scaleType;

        public void setResource(PlatformResource resource) {
            this.resource = resource;
        }
    }

    FragmentActivity activity;
    /**
     * Static, so it is shared by every launcher instance; this class never assigns it a player,
     * and only releasePlayer clears it.
     */
    public static WeakReference<PlayerHost> currentPlayer;
    /**
     * The request most recently dispatched, compared against the next one to decide whether the
     * open player can be reused.
     */
    PlayRequest request;

    public PlayerLauncher(FragmentActivity activity) {
        this.activity = activity;
    }

    public boolean isTypeSupported(ResourceType type) {
        return ResourcePlayerFactory.isSupportedType(type);
    }

    /**
     * Checks only that the static reference exists, not that the weakly held player is still
     * alive.
     */
    public boolean isPlayerShowing() {
        return currentPlayer != null;
    }

    /**
     * Matches by resource ID with equals, so the same resource fetched anew still counts as
     * playing.
     */
    public boolean isPlayingResource(PlatformResource resource) {
        return isPlayerShowing()
                && request.resource != null
                && request.resource.getResourceId().equals(resource.getResourceId());
    }

    /**
     * Unplayable downloads go through the dialog; both outcomes still play, and confirming first
     * cancels the download task, looked up by resource type and ID when the request carries none.
     */
    public void play(final PlayRequest request) {
        if (!isPlayable(request)) {
            showReDownloadDialog(request, new ReDownloadDialogFragment.ReDownloadListener() {
                @Override
                public void onConfirm(DialogFragment dialog, PlayRequest request) {
                    // The dialog hands back its own request, which shadows the one passed to play
                    // and becomes the stored request.
                    dialog.dismissAllowingStateLoss();
                    PlayerLauncher.this.request = request;
                    DownloadTask task = PlayerLauncher.this.request.downloadTask;
                    if (task == null) {
                        task = CourseDownloadHelper.findTask(PlayerLauncher.this.request.resource.getType(), PlayerLauncher.this.request.resource.getResourceId());
                    }
                    DownloadManager.getInstance().cancelTask(task.getTaskId());
                    dispatchPlay(PlayerLauncher.this.request);
                }


                @Override
                public void onCancel(DialogFragment dialog, PlayRequest request) {
                    dialog.dismissAllowingStateLoss();
                    PlayerLauncher.this.request = request;
                    dispatchPlay(PlayerLauncher.this.request);
                }
            });
        } else {
            dispatchPlay(request);
        }
    }

    private void dispatchPlay(PlayRequest request) {
        // The activity path passes only the download task ID, fitWidth and scaleType, so it needs
        // a non-null downloadTask; course and resource are not forwarded.
        if (request.launchActivity) {
            this.request = request;
            Bundle args = new Bundle();
            args.putLong("downloadTaskId", this.request.downloadTask.getTaskId());
            args.putBoolean("fitWidth", this.request.fitWidth);
            args.putSerializable("scaleType", this.request.scaleType);
            activity.startActivity(new Intent(activity, CoursePlayerActivity.class).putExtras(args));
        } else {
            boolean fullScreen = shouldPlayFullScreen(request);
            // A player that this launcher did not open (left set by another screen) is not reused.
            if (!isPlayerShowing() || this.request == null) {
                this.request = request;
                Bundle args = buildArguments(this.request, fullScreen);
                AbsPlayerDialogFragment dialogFragment;
                if (fullScreen) {
                    dialogFragment = FullScreenPlayerDialogFragment.newInstance(args);
                } else {
                    dialogFragment = SimplePlayerDialogFragment.newInstance(args);
                }
                // The dialog is added under AbsPlayerDialogFragment.TAG with
                // commitAllowingStateLoss, so it is committed even after the activity's state is
                // saved.
                FragmentManager fm = activity.getSupportFragmentManager();
                FragmentTransaction transaction = fm.beginTransaction();
                transaction.add(dialogFragment, AbsPlayerDialogFragment.TAG);
                transaction.commitAllowingStateLoss();
            } else {
                // Same resource type: the open player keeps its current mode and just receives new
                // arguments, even if the new flags would pick the other mode.
                if (this.request.resource.getType() == request.resource.getType()) {
                    this.request = request;
                    Bundle args = buildArguments(this.request, currentPlayer.get().isFullScreen());
                    currentPlayer.get().updateArguments(args);
                } else {
                    this.request = request;
                    Bundle args = buildArguments(this.request, currentPlayer.get().isFullScreen());
                    // Different type: the player is reused only when its class already matches the
                    // wanted mode; otherwise releasePlayer nulls currentPlayer and request, and
                    // the recursive call then takes the new-dialog branch.
                    if ((fullScreen && currentPlayer.get() instanceof FullScreenPlayerDialogFragment)
                            || (!fullScreen && currentPlayer.get() instanceof SimplePlayerDialogFragment)) {
                        currentPlayer.get().pause();
                        currentPlayer.get().updateArguments(args);
                    } else {
                        releasePlayer();
                        dispatchPlay(request);
                    }
                }
            }
        }
    }

    // 7 表示所有类型都全屏；否则按位判断：1 视频，2 文档，4 练习
    private boolean shouldPlayFullScreen(PlayRequest request) {
        // Example: flags 3 with a DOCUMENT resource is not 7, but 2 & 3 == 2 gives true; the same
        // flags with EXERCISE give 4 & 3 == 0, so false.
        return request.displayFlags != 0
                && (7 == request.displayFlags
                || (request.resource.getType() == ResourceType.VIDEO
                && (1 & request.displayFlags) == 1)
                || (request.resource.getType() == ResourceType.DOCUMENT
                && (2 & request.displayFlags) == 2)
                || (request.resource.getType() == ResourceType.EXERCISE
                && (4 & request.displayFlags) == 4));
    }




    public void close() {

        // Asks the host to pause and finish but leaves currentPlayer set, unlike releasePlayer.
        if (currentPlayer != null) {
            currentPlayer.get().pause();
            currentPlayer.get().finish();
        }
        request = null;
    }

    private void releasePlayer() {
        if (currentPlayer != null) {
            currentPlayer.get().pause();
            currentPlayer.get().release();
        }

        currentPlayer = null;
        request = null;
    }

    /**
     * Keys read by the player dialogs; fullScreen is passed in rather than recomputed so updates
     * can keep the open player's mode.
     */
    private Bundle buildArguments(PlayRequest request, boolean fullScreen) {
        Bundle args = new Bundle();
        args.putSerializable("course", request.courseInfo);
        args.putSerializable("resource", request.resource);
        args.putSerializable("scaleType", request.scaleType);
        args.putInt("width", request.width);
        args.putInt("height", request.height);
        args.putBoolean("fitWidth", request.fitWidth);
        args.putBoolean("fullScreen", fullScreen);
        return args;
    }

    /**
     * @param request
     * @return 是否可以正常播放
     */
    private boolean isPlayable(PlayRequest request) {
        // A request with a download task takes the task's own resource description over
        // request.resource; without one, the task is looked up by type and ID.
        DownloadTask task = request.downloadTask;
        PlatformResource resource = request.resource;
        if (task == null) {
            task = CourseDownloadHelper.findTask(request.resource.getType(), request.resource.getResourceId());
        } else {
            ResourceProvider resourceProvider = new ResourceProvider(task);
            resource = resourceProvider.getPlatformResource();
        }
        // No task or resource, or a type other than video and document, counts as playable, so
        // play goes straight to dispatch.
        if (task != null && resource != null) {
            // 视频：检查已下载文件的格式与当前播放引擎是否兼容
            if (resource.getType() == ResourceType.VIDEO) {
                boolean playable = isVideoPlayable(task);
                return playable;
            }

            // 文档：检查已下载文件的格式与当前文档类型是否一致
            if (resource.getType() == ResourceType.DOCUMENT) {
                boolean playable = isDocumentPlayable(task);
                return playable;
            }
        }
        return true;
    }

    private boolean isVideoPlayable(final DownloadTask task) {
        String videoUri = null;
        // Only the first resource tagged "video" is checked; without one the download is treated
        // as playable.
        for (DownloadResource res : task.getResources()) {
            if ("video".equals(res.getExtraData())) {
                videoUri = res.getUri();
                break;
            }
        }
        if (null != videoUri) {
            EngineType engineType = EngineFactory.getEngineType();
            // A substring match on the whole URI, so e.g. an mp4 URI is rejected under either VLC
            // engine and an f4v URI under the original engine; other engines accept everything.
            if (engineType == EngineType.ORIGINAL) {
                if (videoUri.indexOf("f4v") != -1) {
                    return false;
                }
            } else if (engineType == EngineType.VLC || engineType == EngineType.VLC_NEW) {
                if (videoUri.indexOf("mp4") != -1) {
                    return false;
                }
            }
        }
        return true;
    }

    private boolean isDocumentPlayable(final DownloadTask task) {
        String documentUri = null;
        for (DownloadResource res : task.getResources()) {
            if ("document".equals(res.getExtraData())) {
                documentUri = res.getUri();
                break;
            }
        }
        if (null != documentUri) {
            // Document metadata is JSON in the first repository's extra data, whose
            // repoExtraDataDocument field is itself JSON mapped to DocumentResource.
            String extraData = task.getRepositories().get(0).getExtraData();
            String extraDataDoc = null;
            try {
                JSONObject ed = new JSONObject(extraData);
                extraDataDoc = ed.getString("repoExtraDataDocument");
                if (extraDataDoc != null) {
                    DocumentResource re = CourseDownloadHelper.getObjectMapper().readValue(extraDataDoc, DocumentResource.class);
                    // The format check applies to documentType 0, or to a missing documentType
                    // when playFormat is not threescreen; other documents pass.
                    if ((re.getDocumentType() != null && 0 == re.getDocumentType())
                            || (re.getDocumentType() == null && !re.getPlayFormat().equals("threescreen"))) {
                        String type = CourseDownloadHelper.getDocumentTypeName();
                        // A .pdf file needs the configured type name pdf and a .jpg file needs
                        // image; any mismatch reports unplayable.
                        if (documentUri.indexOf(".pdf") != -1 && !type.equals("pdf")) {
                            return false;
                        }
                        if (documentUri.indexOf(".jpg") != -1 && !type.equals("image")) {
                            return false;
                        }
                    }
                }
            } catch (JSONException e) {
                // Parse and mapping failures are printed and the document is then treated as
                // playable.
                e.printStackTrace();
            } catch (JsonParseException e) {
                e.printStackTrace();
            } catch (JsonMappingException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    private void showReDownloadDialog(PlayRequest request, ReDownloadDialogFragment.ReDownloadListener listene) {
        FragmentManager fm = activity.getSupportFragmentManager();
        // The dialog is tagged with its simple class name; a visible one is left alone with its
        // own request and listener, and an added but hidden one is dismissed and replaced.
        ReDownloadDialogFragment fragment = (ReDownloadDialogFragment) fm.findFragmentByTag(ReDownloadDialogFragment.class.getSimpleName());
        if (fragment == null) {
            fragment = new ReDownloadDialogFragment(request);
        } else {
            if (fragment.isVisible()) {
                return;
            }
        }
        if (fragment.isAdded()) {
            fragment.dismissAllowingStateLoss();
            fragment = new ReDownloadDialogFragment(request);
        }

        fragment.setListener(listene);
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.add(fragment, ReDownloadDialogFragment.class.getSimpleName());
        transaction.commitAllowingStateLoss();
    }

    /**
     * Replaces the stored request without dispatching, which changes what dispatchPlay and
     * isPlayingResource compare against.
     */
    public void setRequest(PlayRequest request) {
        this.request = request;
    }
}
