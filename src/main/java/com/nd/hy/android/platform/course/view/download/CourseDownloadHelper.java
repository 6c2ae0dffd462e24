/*
 * Static helper that turns course resources into download tasks and finds them again. enqueueAll
 * merges course and resource extra data. createTask packs the course, the resource and that data
 * into a JSON string for the task's repository and adds the task unstarted, and enqueueAll then
 * resumes all new task ids in one call. Tasks are keyed by the description from buildTaskKey
 * together with the shared extraData field, so findTask and the duplicate checker both match on
 * that pair. The document type and resource type fields also feed the file filters in
 * DocumentHandler and VideoHandler.
 */
package com.nd.hy.android.platform.course.view.download;

import android.database.DatabaseUtils;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.Pair;

import com.activeandroid.query.Select;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.nd.hy.android.download.core.DownloadListener2;
import com.nd.hy.android.download.core.DownloadManager;
import com.nd.hy.android.download.core.DownloadTaskBuilder;
import com.nd.hy.android.download.core.data.model.DownloadTask;
import com.nd.hy.android.platform.course.view.model.PlatformCourseInfo;
import com.nd.hy.android.platform.course.view.model.PlatformResource;
import com.nd.hy.android.platform.course.view.model.ResourceType;
import com.nd.hy.android.reader.core.model.Document;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CourseDownloadHelper {

    /**
     * Shared Jackson mapper used here and by the handlers to serialize models into extra data. On
     * reading it ignores unknown properties and accepts raw control characters inside strings.
     */
    private static final ObjectMapper mapper;

    static {
        mapper = new ObjectMapper();
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        mapper.configure(JsonParser.Feature.ALLOW_UNQUOTED_CONTROL_CHARS, true);
    }

    /**
     * Never reassigned in this class, so VideoHandler always filters linked document files by the
     * type "image".
     */
    private static String resourceType = "image";

    /**
     * Chosen through setDocumentType and read by getDocumentTypeName, which DocumentHandler uses
     * to pick which file type to download.
     */
    private static Document.Type documentType = Document.Type.IMAGE;

    /**
     * Scope value stored with every task and used in every lookup; it stays null until
     * setExtraData is called.
     */
    private static String extraData;

    public static ObjectMapper getObjectMapper() {
        return mapper;
    }

    public static String getResourceType() {
        return resourceType;
    }

    /**
     * Maps the three known document types to the lowercase type strings that DocFileFilter
     * compares case-insensitively. Any other type gives "unknown", which matches only files whose
     * type is that same text.
     */
    public static String getDocumentTypeName() {
        if (documentType == Document.Type.IMAGE) {
            return "image";
        } else if (documentType == Document.Type.PDF) {
            return "pdf";
        } else if (documentType == Document.Type.HTML) {
            return "html";
        } else {
            return "unknown";
        }
    }

    public static void setDocumentType(Document.Type type) {
        documentType = type;
    }

    public static void setExtraData(String extraData) {
        // Null is stored as the empty string, so later queries compare against a real value.
        CourseDownloadHelper.extraData = extraData == null ? "" : extraData;
    }

    /**
     * The answer is whatever the download manager's deleteTaskFiles returns for the exercise type
     * name; VideoHandler checks it before queuing question resources.
     */
    public static boolean isExerciseEnabled() {
        return DownloadManager.getInstance().deleteTaskFiles(ResourceType.EXERCISE.name());
    }

    /**
     * 根据资源类型和资源Id 在数据库查找任务
     * @return {@link DownloadTask} 或 <code>null</code> if not exists
     */
    public static DownloadTask findTask(@Nullable ResourceType type, @Nullable String resourceId) {
        if (type == null || resourceId == null) {
            return null;
        }
        // Uses the same key format that createTask writes, e.g. VIDEO and "42" give "VIDEO_42".
        String description = buildTaskKey(type, resourceId);
        List<DownloadTask> tasks = new Select()
                .from(DownloadTask.class)
                .where("description = ? and extraData = ?", description, extraData)
                .execute();
        // When several rows match, only the first is returned.
        return tasks == null || tasks.isEmpty() ? null : tasks.get(0);
    }

    public static void enqueue(PlatformCourseInfo courseInfo, PlatformResource platformResource, DownloadListener2 listener) {
        List<Pair<PlatformCourseInfo, PlatformResource>> pairs = new ArrayList<>();
        pairs.add(new Pair<>(courseInfo, platformResource));
        enqueueAll(pairs, listener);
    }

    /**
     * The listener is registered before any task is created, so it can receive events from the
     * tasks created below.
     */
    public static void enqueueAll(List<Pair<PlatformCourseInfo, PlatformResource>> pairs, DownloadListener2 listener) {
        if (listener != null) {
            DownloadManager.getInstance().addListener(listener);
        }
        List<Long> taskIds = new ArrayList<>();
        for (Pair<PlatformCourseInfo, PlatformResource> pair : pairs) {
            // Course data goes in first and resource data is added over it, so on a shared key the
            // resource's value wins.
            HashMap<String, Serializable> exData = new HashMap<>(pair.first.getExData().getPersistentData());
            exData.putAll(pair.second.getExData().getPersistentData());

            long taskId = createTask(pair.first, pair.second, exData);
            taskIds.add(taskId);
        }
        // Tasks are created with setStartImmediately(false), so nothing downloads until this
        // single resume call over all new ids.
        DownloadManager.getInstance().resumeTasks(taskIds);
    }
    /**
     * Builds the repository payload in this order: type name, JSON of the course info, the
     * optional targetId, JSON of the resource, then every merged extra data entry. Strings and
     * boxed primitives are stored as they are; other values become Jackson JSON strings. If a put
     * or a serialization fails, the error is printed and whatever was added so far is still used.
     */
    private static long createTask(PlatformCourseInfo courseInfo, PlatformResource resource, HashMap<String, Serializable> exData) {
        final String description = buildTaskKey(resource.getType(), resource.getResourceId());
        JSONObject cusObj = new JSONObject();
        try {
            cusObj.put("repoExtraDataType", resource.getType().name());
            cusObj.put("repoExtraDataPlatformCourseInfo", getObjectMapper().writeValueAsString(courseInfo));
            if (courseInfo.getExData().containsKey("targetId")) {
                cusObj.put("repoExtraDataTargetId", courseInfo.getExData().get("targetId"));
            }
            cusObj.put("repoExtraDataPlatformResource", getObjectMapper().writeValueAsString(resource));
            if (exData != null) {
                for (String key : exData.keySet()) {
                    if (exData.get(key) instanceof String || isPrimitiveType(exData.get(key).getClass())) {
                        cusObj.put(key, exData.get(key));
                    } else {
                        cusObj.put(key, getObjectMapper().writeValueAsString(exData.get(key)));
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (JsonProcessingException e) {
            e.printStackTrace();
        }
        // The task carries the description key and the current extraData, matching what findTask
        // queries.
        DownloadTask task = DownloadManager.getInstance().addTask(DownloadTaskBuilder.create()
                .setTitle(resource.getTitle())
                .setDescription(description)
                .setExtraData(CourseDownloadHelper.extraData)
                .addRepository(resource.getType().name(), resource.getResourceId(), cusObj.toString())
                .setStartImmediately(false)
                .setDuplicateChecker(new DownloadTaskBuilder.DuplicateTaskChecker() {
                    @Override
                    public String getFilterClause() {
                        // Produces e.g. extraData = 'scope' and description = 'VIDEO_42', with
                        // both values SQL-escaped. If extraData was never set, String.valueOf
                        // turns it into the text null.
                        return String.format("%s = %s and %s = %s", "extraData", DatabaseUtils.sqlEscapeString(String.valueOf(CourseDownloadHelper.extraData)), "description", DatabaseUtils.sqlEscapeString(description));
                    }

                    @Override
                    public boolean isDuplicate(DownloadTask newTask, DownloadTask existedTask) {
                        // Any existing task selected by the filter clause counts as a duplicate,
                        // without comparing fields.
                        return true;
                    }
                }));
        return task.getTaskId();
    }

    /**
     * Joins type name and id with an underscore, e.g. DOCUMENT and "7" give "DOCUMENT_7".
     */
    public static String buildTaskKey(@NonNull ResourceType type, @NonNull String resourceId) {
        return type.name() + "_" + resourceId;
    }

    /**
     * 判断是否是基本类型
     * @param clazz 类类型
     */
    private static boolean isPrimitiveType(Class clazz) {
        try {
            // Wrapper classes expose a static TYPE field holding their primitive class, e.g.
            // Integer.TYPE is int.class, so they return true. Classes without that field throw
            // here and return false.
            return ((Class) clazz.getField("TYPE").get(null)).isPrimitive();
        } catch (Exception e) {
            return false;
        }
    }

}
