/*
 * Download repository handler for course videos. buildResource checks that the repository is a
 * video, loads the video record and its URL list by the repository URI, stores the record's JSON
 * in the repository extra data and hands both to buildVideoTask. That method adds, in order, one
 * video file on the first host that answers, the pages of a linked document, the subtitles, and
 * one question resource per word relation. As it goes it appends JSON for the linked document, the
 * video-document relation and the word data to the extra data. Each lookup blocks on the data
 * layer set during construction.
 */
package com.nd.hy.android.platform.course.view.download;

import android.util.Log;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.google.gson.Gson;
import com.nd.hy.android.download.core.config.ExceptionMessages;
import com.nd.hy.android.download.core.data.model.DownloadResource;
import com.nd.hy.android.download.core.data.model.ResourceRepository;
import com.nd.hy.android.download.core.exception.DownloadException;
import com.nd.hy.android.platform.course.data.model.DocFileItem;
import com.nd.hy.android.platform.course.data.model.DocumentResource;
import com.nd.hy.android.platform.course.data.model.SubtitleItem;
import com.nd.hy.android.platform.course.data.model.VideoDocRelation;
import com.nd.hy.android.platform.course.data.model.VideoFileItem;
import com.nd.hy.android.platform.course.data.model.VideoFileUrl;
import com.nd.hy.android.platform.course.data.model.VideoResource;
import com.nd.hy.android.platform.course.data.model.VideoWord;
import com.nd.hy.android.platform.course.data.model.WordRelation;
import com.nd.hy.android.platform.course.data.service.CourseDataLayer;
import com.nd.hy.android.platform.course.view.inject.ViewInjector;
import com.nd.hy.android.platform.course.view.model.ResourceType;

import java.io.File;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.inject.Inject;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoHandler extends ResourceHandlerBase {

    /**
     * Matches the repository name createTask writes for video resources.
     */
    public static final String VIDEO_TYPE = ResourceType.VIDEO.name();

    @Inject
    CourseDataLayer dataLayer;

    public VideoHandler() {
        ViewInjector.InjectorHolder.getInstance().injectVideoFragment(this);
    }

    @Override
    public ResourceBuilder buildResource(ResourceRepository resourceRepository, long downloadTaskID) throws DownloadException {
        // Repositories with any other name fail the task.
        if (resourceRepository.getName() == null || !resourceRepository.getName().equals(VIDEO_TYPE)) {
            throw new DownloadException(ExceptionMessages.repositoryErrorMessage);
        }
        // Both queries block the caller, and the URL list is loaded even when the video record
        // turns out to be missing.
        VideoResource item = dataLayer.getResourceService().queryVideo(resourceRepository.getUri()).toBlocking().first();
        List<VideoFileUrl> videoFileUrls = dataLayer.getResourceService().queryVideoUrl(resourceRepository.getUri()).toBlocking().first();
        if (item != null) {
            resourceRepository.setExtraData(appendExtraData(resourceRepository.getExtraData(), "repoExtraDataVideo", item));
            return buildVideoTask(resourceRepository, item, videoFileUrls);
        } else {
            return null;
        }
    }

    private ResourceBuilder buildVideoTask(ResourceRepository repository, VideoResource item, List<VideoFileUrl> videoFileUrls) throws DownloadException {
        // A video with no files gets no builder, so linked documents, subtitles and questions are
        // skipped as well.
        if (item.getFiles().isEmpty()) {
            return null;
        }
        ResourceBuilder builder = ResourceBuilder.create();
        // Only the first item the filter returns is downloaded.
        List<VideoFileItem> list = new VideoFileFilter(0, -1).apply(item.getFiles());
        if (!list.isEmpty()) {
            VideoFileItem fileItem = list.get(0);
            for (VideoFileUrl videoFileUrl : videoFileUrls) {
                // The URL entry must match the chosen file on both type and quality. The first
                // match wins, and its URLs are probed with an empty path.
                if (videoFileUrl.getType().equals(fileItem.getType()) && videoFileUrl.getQuality().equals(fileItem.getQuality())) {
                    builder.addResource(findAvailableHost(videoFileUrl.getUrls(), ""), null, "video");
                    break;
                }
            }

        }
        // Linked document pages are added after the video.
        if (item.getLinkDocumentId() > 0) {
            Log.d("Handler", "start fetching document");
            DocumentResource documentResource = dataLayer.getResourceService().queryDocument(String.valueOf(item.getLinkDocumentId())).toBlocking().first();
            repository.setExtraData(appendExtraData(repository.getExtraData(), "repoExtraDataVideoDoc", documentResource));
            // The helper's resource type is always "image" here, so only image files of the linked
            // document are considered, smallest first.
            List<DocFileItem> docList = new DocFileFilter(CourseDownloadHelper.getResourceType()).apply(documentResource.getFiles());
            if (!docList.isEmpty()) {
                DocFileItem docItem = docList.get(0);
                // Only the first page is probed, and its host is used for all pages.
                String host = findAvailableHost(documentResource.getHosts(), docItem.getPath() + File.separator + docItem.getFileNames().get(0));
                String prefix = host + docItem.getPath() + File.separator;
                if (docItem.getFileNames().size() <= 5) {
                    for (String file : docItem.getFileNames()) {
                        builder.addResource(prefix + file, null, "document");
                    }
                } else {
                    // split the total size evenly, the last file takes the remainder
                    long averageSize = docItem.getFileSize() / docItem.getFileNames().size();
                    for (String file : docItem.getFileNames()) {
                        builder.addResource(prefix + file, null, averageSize, "document");
                    }
                    // Uses the builder's own last index because the video resource may sit before
                    // the pages. E.g. a total of 1000 over 7 pages gives an average of 142, and
                    // the last page gets 1000 - 994 + 142 = 148.
                    builder.getResources().get(builder.getResources().size() - 1).setFileSize(docItem.getFileSize() - (docItem.getFileNames().size() * averageSize) + averageSize);
                }
            }
            // The relation is looked up by the video's URI and stored only when found.
            VideoDocRelation relation = dataLayer.getResourceService().queryVideoRelatedDoc(repository.getUri()).toBlocking().first();
            if (relation != null) {
                repository.setExtraData(appendExtraData(repository.getExtraData(), "repoExtraDataVideoRelation", relation));
            }
        }
        if (item.getSubtitles() != null && !item.getSubtitles().isEmpty()) {
            Log.d("Handler", "start fetching subtitle");
            // default subtitle first
            Collections.sort(item.getSubtitles(), new Comparator<SubtitleItem>() {
                @Override
                public int compare(SubtitleItem lhs, SubtitleItem rhs) {
                    return compareSubtitles(lhs, rhs);
                }

                public int compareSubtitles(SubtitleItem item, SubtitleItem other) {
                    // Returns 1 only when the other subtitle is default and this one is not, which
                    // places the other first; all other pairs compare equal.
                    if (other.isDefault() && !item.isDefault()) {
                        return 1;
                    }
                    return 0;
                }
            });
            for (SubtitleItem subItem : item.getSubtitles()) {
                builder.addResource(subItem.getUrl(), subItem.getTitle(), "subtitle");
            }
        }
        // Questions are queued only for videos with a linked word id, and only when
        // isExerciseEnabled returns true.
        if (item.getLinkWordId() > 0 && CourseDownloadHelper.isExerciseEnabled()) {
            Log.d("Handler", "start fetching questions");
            VideoWord videoWord = dataLayer.getResourceService().queryVideoWord(repository.getUri()).toBlocking().first();
            if (videoWord != null) {
                repository.setExtraData(appendExtraData(repository.getExtraData(), "repoExtraDataVideoWord", videoWord));
                List<WordRelation> wordRelations = videoWord.getWordRelations();
                if (wordRelations != null) {
                    for (WordRelation wordRelation : wordRelations) {
                        // Each relation becomes one resource whose content is the Gson JSON of its
                        // question ids. It is tagged "videoExercise", so CourseTaskFactory gives
                        // it an ExerciseTaskHandler.
                        builder.addResource(new Gson().toJson(wordRelation.getQuestionIds()), "videoExercise");
                    }
                }
            }
        }
        return builder;
    }

    /**
     * Works like DocumentHandler's appendExtraData: adds the Jackson JSON of the data under the
     * key and returns the new text, or returns the original text if parsing or serialization
     * fails.
     */
    private String appendExtraData(String extraData, String key, Object data) {
        try {
            JSONObject obj = new JSONObject(extraData);
            obj.put(key, CourseDownloadHelper.getObjectMapper().writeValueAsString(data));
            return obj.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (JsonProcessingException e) {
            e.printStackTrace();
        }
        return extraData;
    }
}
