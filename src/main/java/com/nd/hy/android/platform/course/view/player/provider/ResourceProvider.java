/*
 * Bundles what a player needs for one course resource: the course info and the resource, plus
 * either a data layer for online use or a download task for offline use. The online constructor
 * takes everything directly. The offline one rebuilds the course info and resource from the
 * download task's stored JSON.
 */
package com.nd.hy.android.platform.course.view.player.provider;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.nd.hy.android.download.core.data.model.DownloadTask;
import com.nd.hy.android.download.core.data.model.ResourceRepository;
import com.nd.hy.android.platform.course.data.service.CourseDataLayer;
import com.nd.hy.android.platform.course.view.download.CourseDownloadHelper;
import com.nd.hy.android.platform.course.view.model.PlatformCourseInfo;
import com.nd.hy.android.platform.course.view.model.PlatformResource;

import java.io.IOException;
import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class ResourceProvider implements Serializable {
    private CourseDataLayer mDataLayer;
    private PlatformCourseInfo mPlatformCourseInfo;
    private PlatformResource mPlatformResource;
    private DownloadTask mDownloadTask;
    /**
     * Package-private and set only by the DownloadTask constructor; false means the online
     * constructor was used.
     */
    boolean isOffline = false;

    public ResourceProvider(CourseDataLayer mDataLayer, PlatformCourseInfo mPlatformCourseInfo, PlatformResource mPlatformResource) {
        this.mDataLayer = mDataLayer;
        this.mPlatformResource = mPlatformResource;
        this.mPlatformCourseInfo = mPlatformCourseInfo;
    }

    /**
     * Reads the first repository's extra data, a JSON object whose two named fields each hold a
     * JSON string for Jackson to map. A parse failure is only printed, leaving any field not yet
     * read null. mDataLayer is always null on this path.
     */
    public ResourceProvider(DownloadTask mDownloadTask) {
        isOffline = true;
        this.mDownloadTask = mDownloadTask;
        try {
            String extraData = mDownloadTask.getRepositories().get(0).getExtraData();
            JSONObject json = new JSONObject(extraData);
            String planfromCourseInformation = json.getString("repoExtraDataPlatformCourseInfo");
            this.mPlatformCourseInfo = CourseDownloadHelper.getObjectMapper().readValue(planfromCourseInformation, PlatformCourseInfo.class);
            String platformResource = json.getString("repoExtraDataPlatformResource");
            this.mPlatformResource = CourseDownloadHelper.getObjectMapper().readValue(platformResource, PlatformResource.class);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (JsonParseException e) {
            e.printStackTrace();
        } catch (JsonMappingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public CourseDataLayer getDataLayer() {
        return mDataLayer;
    }

    public PlatformCourseInfo getPlatformCourseInfo() {
        return mPlatformCourseInfo;
    }
    public PlatformResource getPlatformResource() {
        return mPlatformResource;
    }

    /**
     * An online provider stores no task, so each call looks one up by resource type and id; this
     * needs mPlatformResource to be non-null.
     */
    public DownloadTask getDownloadTask() {
        if(isOffline()) {
            return mDownloadTask;
        }
        return CourseDownloadHelper.findTask(mPlatformResource.getType(), mPlatformResource.getResourceId());
    }

    public boolean isOffline() {
        return isOffline;
    }
}
