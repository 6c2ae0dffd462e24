/*
 * Turns a finished download task into playable content. The task's resources are sorted by their
 * extra-data tag into local videos, image pages of a single document, and subtitles. JSON in the
 * first repository's extra data supplies the linked ids, page timings and question timings.
 * Document, questions and subtitles are handed to the DocVideoController, ExerciseSession and
 * SubtitleManager for cacheKey, through callbacks that run when those components ask. Every video
 * file goes through FileCryptHelper.decodeFile before the listener receives the list.
 */
package com.nd.hy.android.platform.course.view.player.video;

import android.content.Context;
import android.util.Log;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.nd.hy.android.download.core.data.model.DownloadResource;
import com.nd.hy.android.download.core.data.model.DownloadTask;
import com.nd.hy.android.download.core.data.model.ResourceRepository;
import com.nd.hy.android.platform.course.data.model.DocRelation;
import com.nd.hy.android.platform.course.data.model.VideoDocRelation;
import com.nd.hy.android.platform.course.data.model.VideoResource;
import com.nd.hy.android.platform.course.data.model.VideoWord;
import com.nd.hy.android.platform.course.data.model.WordRelation;
import com.nd.hy.android.platform.course.data.model.deprecated.VideoResourceV2;
import com.nd.hy.android.platform.course.view.download.CourseDownloadHelper;
import com.nd.hy.android.platform.course.view.player.FileCryptHelper;
import com.nd.hy.android.platform.course.view.player.provider.ResourceProvider;
import com.nd.hy.android.reader.ReaderDelegate;
import com.nd.hy.android.reader.core.listener.DocLoadingListener;
import com.nd.hy.android.reader.core.model.Document;
import com.nd.hy.android.reader.core.model.Page;
import com.nd.hy.android.video.core.listener.ContentLoadingListener;
import com.nd.hy.android.video.core.model.HwAcceleration;
import com.nd.hy.android.video.core.model.Quality;
import com.nd.hy.android.video.core.model.Subtitle;
import com.nd.hy.android.video.core.model.Video;
import com.nd.hy.android.video.doc.DocVideoController;
import com.nd.hy.android.video.doc.model.VideoDocPage;
import com.nd.hy.android.video.exercise.ExerciseSession;
import com.nd.hy.android.video.exercise.QuestionListHost;
import com.nd.hy.android.video.exercise.mode.QuestionList;
import com.nd.hy.android.video.exercise.mode.VideoQuestion;
import com.nd.hy.android.video.plugins.subtitle.SubtitleManager;
import com.nd.hy.android.video.plugins.subtitle.SubtitleProvider;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OfflineVideoGetter {
    /**
     * Key passed to DocVideoController, ExerciseSession and SubtitleManager, so all three are
     * looked up under the same entry.
     */
    private String cacheKey = null;
    private ResourceProvider resourceProvider;
    private Context context;

    public OfflineVideoGetter(String cacheKey, Context context, ResourceProvider resourceProvider) {
        this.cacheKey = cacheKey;
        this.resourceProvider = resourceProvider;
        this.context = context;
    }

    /**
     * 加载离线内容（转换格式）
     */
    public void loadOfflineContent(final ContentLoadingListener listener, DownloadTask downloadTask) {
        // All work runs synchronously in loadContent, so this call returns only after every video
        // file has been through decodeFile.
        loadContent(listener, downloadTask);
    }

    private void loadContent(final ContentLoadingListener listener, final DownloadTask task) {

        List<DownloadResource> listRes = task.getResources();
        // An empty resource list fails at once: no component is configured and no file is touched.
        if (listRes.size() <= 0) {
            listener.onContentLoadingFailed(new Exception("not found resource!"));
            return;
        }
        // The newer VideoResource shape is tried first. Only when that yields null is the same
        // JSON key read as the older VideoResourceV2.
        VideoResource videoResource = parseVideoResource(task);
        VideoResourceV2 videoResourceV2 = null;
        // Zero means no link. Both ids stay zero when neither parse succeeds, which skips the
        // document and exercise setup below.
        int linkDocumentId = 0;
        int linkWordId = 0;
        if (null != videoResource) {
            if (null != videoResource && null != videoResource.getLinkDocumentId()) {
                linkDocumentId = videoResource.getLinkDocumentId().intValue();
            }
            if (null != videoResource && null != videoResource.getLinkWordId()) {
                linkWordId = videoResource.getLinkWordId();
            }
        } else {// 兼容老版本的视频
            Log.e("OfflineVideoGetter", "VideoResource is not found, try to get VideoResourceV2");
            videoResourceV2 = parseVideoResourceV2(task);
            if (null != videoResourceV2 && null != videoResourceV2.getLinkDocumentId()) {
                linkDocumentId = videoResourceV2.getLinkDocumentId().intValue();
            }
            if (null != videoResourceV2 && null != videoResourceV2.getLinkWordId()) {
                linkWordId = videoResourceV2.getLinkWordId();
            }
        }

        List<Video> videos = new ArrayList<>();
        Document document = null;
        List<Subtitle> subtitles = null;
        for (DownloadResource resource : listRes) {
            // Each resource is tagged by its extra data. A null tag throws here, and tags other
            // than the three below are ignored.
            if (resource.getExtraData().equals("video")) {
                Video video = new Video();
                // The local path is stored as the URL. This is the file passed to decodeFile below
                // and to encodeFile on release.
                video.setVideoUrl(resource.getLocalPath());// 本地路径
                video.setVideoId(resourceProvider.getPlatformResource().getResourceId());
                video.setQuality(Quality.Standard);
                String uri = resource.getUri();
                // The type is detected from the resource URI, not from the local path.
                video.setType(VideoContentLoader.detectVideoType(uri));
                video.setTitle(resourceProvider.getPlatformResource().getTitle());
                video.setHwAcceleration(HwAcceleration.HW_ACCELERATION_DECODING);
                video.putBoolean("has_next_resource", resourceProvider.getPlatformResource().isHasNextResource());
                // VideoController.releaseVideos checks this flag before calling encodeFile on the
                // file.
                video.putBoolean("isLocalFile", true);
                videos.add(video);
            }
            if (resource.getExtraData().equals("document")) {
                // All document resources become pages of one IMAGE document, titled after the
                // first one, with pages in resource order.
                if (null == document) {
                    document = new Document(resource.getTitle());
                    document.setId(resourceProvider.getPlatformResource().getResourceId());
                    document.setDocType(Document.Type.IMAGE);
                }
                VideoDocPage page = new VideoDocPage();
                page.setPageUrl(resource.getLocalPath());
                document.addPage(page);
            }
            if (resource.getExtraData().equals("subtitle")) {
                if (null == subtitles) {
                    subtitles = new ArrayList<>();
                }
                Subtitle subtitle = new Subtitle();
                subtitle.setTitle(resource.getTitle());
                subtitle.setUrl(resource.getLocalPath());
                subtitles.add(subtitle);
            }
        }

        // 配置Document
        if (linkDocumentId > 0 && document != null) {
            final VideoDocRelation docRelation = parseVideoDocRelation(task);
            final Document pageDocument = document;
            // Page timings are applied lazily, when the reader sets its loading listener on this
            // delegate.
            DocVideoController.getInstance(cacheKey).open2(new ReaderDelegate() {
                @Override
                public void setDocEventListener(DocLoadingListener listener) {
                    List<Page> pageList = pageDocument.getPageList();
                    List<DocRelation> relations = docRelation != null ? docRelation.getRelations() : null;
                    int relationsSize = relations != null ? relations.size() : -1;
                    int pageListSize = pageList.size();
                    // Timings are paired by index only when the counts match: 3 relations and 3
                    // pages give page i the duration of relation i.
                    if (relationsSize == pageListSize) {
                        for (int i = 0; i < pageList.size(); i++) {
                            VideoDocPage page = (VideoDocPage) pageList.get(i);
                            page.setDuration(relations.get(i).getDuration());
                        }
                    } else {
                        // This branch also covers a missing or unreadable relation record.
                        Log.e("VideoDoc", "VideoDocRelation's size does not equal to document's size");
                        for (int j = 0; j < pageList.size(); j++) {
                            VideoDocPage page = (VideoDocPage) pageList.get(j);
                            // The pages still load; only their durations become the maximum int.
                            page.setDuration(Integer.MAX_VALUE);
                        }
                    }
                    // Completion is reported on both branches, so a timing mismatch never keeps
                    // the document from showing.
                    listener.onDocLoadingComplete(pageDocument);
                }
            });
        }
        // 配置测试题
        if (linkWordId > 0) {
            // Questions are parsed only when the session sets its listener, not during
            // loadContent.
            ExerciseSession.getOrCreate(cacheKey).setListener(new QuestionListHost() {
                @Override
                public void setListener(QuestionListListener listener) {

                    VideoWord videoWord = parseVideoWord(task);
                    // A missing or unreadable record returns without calling the listener, as does
                    // an empty relation list below, so no question list is delivered.
                    if (videoWord == null) {
                        return;
                    } else {
                        List<WordRelation> wordRelations = videoWord.getWordRelations();
                        if (wordRelations != null && wordRelations.size() > 0) {
                            QuestionList questionList = new QuestionList();
                            for (int i = 0; i < wordRelations.size(); i++) {
                                WordRelation wordRelation = wordRelations.get(i);
                                VideoQuestion question = new VideoQuestion();
                                List<Integer> questionIds = wordRelation.getQuestionIds();
                                // Each relation becomes one question holding all of its ids,
                                // placed at the relation's duration.
                                for (Integer questionId : questionIds) {
                                    question.addQuestionId(questionId);
                                }
                                question.setQuestionInTime(wordRelation.getDuration());
                                // The answered flag is set here for every question rather than
                                // read from the download.
                                question.setIsAnswered(true);
                                questionList.addQuestion(question);
                            }
                            listener.onQuestionListChanged(questionList);
                        }
                    }
                }
            });
        }

        // 配置字幕
        if (subtitles != null && !subtitles.isEmpty()) {
            // Copied to a final local so the anonymous provider can capture it. The provider hands
            // back the same list on every request.
            final List<Subtitle> subtitleList = subtitles;
            SubtitleManager.getInstance(cacheKey).setSubtitleProvider(context, new SubtitleProvider() {
                @Override
                public void provideSubtitles(Callback callback) {
                    callback.onSubtitlesLoaded(subtitleList);
                }
            });
        }

        // 解密视频
        for (Video video : videos) {
            // Decoded before completion is reported, so the player receives paths that have
            // already been through decodeFile.
            FileCryptHelper.decodeFile(video.getVideoUrl());
        }

        // 加载完成
        listener.onContentLoadingComplete(videos);

    }

    /**
     * Each of the four parsers reads the first repository's extra data as JSON and maps one key's
     * value with the shared ObjectMapper. A missing key or any parse or mapping error is printed
     * and yields null, which callers treat as absent. An empty repository list throws from get(0)
     * and is not caught.
     */
    private VideoResource parseVideoResource(DownloadTask downloadTask) {
        List<?> list = downloadTask.getRepositories();
        ResourceRepository repository = (ResourceRepository) list.get(0);
        VideoResource video = null;
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(repository.getExtraData());
            String videoRes = jsonObject
                    .get("repoExtraDataVideo").toString();
            video = CourseDownloadHelper.getObjectMapper().readValue(videoRes, VideoResource.class);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (JsonMappingException e) {
            e.printStackTrace();
        } catch (JsonParseException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return video;
    }

    /**
     * Reads the same key as parseVideoResource but maps it to the older class.
     */
    private VideoResourceV2 parseVideoResourceV2(DownloadTask downloadTask) {
        List<?> list = downloadTask.getRepositories();
        ResourceRepository repository = (ResourceRepository) list.get(0);
        VideoResourceV2 video = null;
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(repository.getExtraData());
            String videoRes = jsonObject
                    .get("repoExtraDataVideo").toString();
            video = CourseDownloadHelper.getObjectMapper().readValue(videoRes, VideoResourceV2.class);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (JsonMappingException e) {
            e.printStackTrace();
        } catch (JsonParseException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return video;
    }

    /**
     * Page-timing record. A null result sends every page to the maximum-duration branch.
     */
    private VideoDocRelation parseVideoDocRelation(DownloadTask downloadTask) {
        List<?> list = downloadTask.getRepositories();
        ResourceRepository repository = (ResourceRepository) list.get(0);
        VideoDocRelation videoDocRelation = null;
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(repository.getExtraData());
            String videoRelation = jsonObject
                    .get("repoExtraDataVideoRelation").toString();
            videoDocRelation = CourseDownloadHelper.getObjectMapper().readValue(videoRelation, VideoDocRelation.class);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (JsonMappingException e) {
            e.printStackTrace();
        } catch (JsonParseException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return videoDocRelation;
    }

    /**
     * Question record. It is reparsed each time the exercise session sets a listener.
     */
    private VideoWord parseVideoWord(DownloadTask downloadTask) {
        List<?> list = downloadTask.getRepositories();
        ResourceRepository repository = (ResourceRepository) list.get(0);
        VideoWord videoWord = null;
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(repository.getExtraData());
            String videoDocWord = jsonObject
                    .get("repoExtraDataVideoWord").toString();
            videoWord = CourseDownloadHelper.getObjectMapper().readValue(videoDocWord, VideoWord.class);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (JsonMappingException e) {
            e.printStackTrace();
        } catch (JsonParseException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return videoWord;
    }
}
