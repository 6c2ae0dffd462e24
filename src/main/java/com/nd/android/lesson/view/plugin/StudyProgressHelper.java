/*
 * Records study progress for a course resource in LessonStorage and uploads every cached record to
 * the server when online. updateStudyProgress saves first. Offline, it posts
 * UPDATE_COURSE_PROGRESS at once; online, it starts SyncProgressTask, which uploads the stored
 * records and deletes the ones it uploaded. The enum's single INSTANCE gives callers one shared
 * entry point.
 */
package com.nd.android.lesson.view.plugin;

import com.nd.android.lesson.model.NativeStudyProgress;
import com.nd.android.lesson.model.StudyProgress;
import com.nd.android.lesson.service.api.AppClient;
import com.nd.android.lesson.cache.LessonStorage;
import com.nd.hy.android.commons.bus.EventBus2;
import com.nd.hy.android.commons.util.SafeAsyncTask2;
import com.nd.hy.android.hermes.assist.util.CommonUtils;
import com.nd.hy.android.hermes.frame.base.AppContextHolder;

import java.util.List;

public enum  StudyProgressHelper {
    INSTANCE;

    public void updateStudyProgress(long courseId, int sectionId, long resourceId, String sectionSCoID,
                                    long resourceSkyId, int nResourceType, long endTime) {
        StudyProgress progress = new StudyProgress(courseId, resourceSkyId, resourceId, sectionSCoID, sectionId, nResourceType);
        NativeStudyProgress originProgress = LessonStorage.queryStudyProgress(courseId, resourceId);
        // A stored finished flag of 1 is copied onto the new record, so saving again never turns a
        // finished resource back to unfinished.
        if (originProgress != null && originProgress.getProgress().getIsFinished() == 1) {
            progress.setIsFinished(originProgress.getProgress().getIsFinished());
        }

        LessonStorage.saveStudyProgress(progress, endTime);
        // Offline, the record stays in storage for a later sync, and listeners are still told that
        // progress changed.
        if (!CommonUtils.isNetworkConnected(AppContextHolder.getContext())) {
            EventBus2.post("UPDATE_COURSE_PROGRESS");
        } else {
            new SyncProgressTask().execute();
        }

    }

    /**
     * Uploads whatever is cached without saving a new record.
     */
    public void updateStudyProgress() {
        new SyncProgressTask().execute();
    }

    class SyncProgressTask extends SafeAsyncTask2<Boolean> {
        /**
         * Set by uploadCachedProgress and read by onSyncFinished, so only the list that was
         * uploaded is deleted.
         */
        List<NativeStudyProgress> progresses;

        @Override
        public Boolean call() throws Exception {
            return uploadCachedProgress();
        }

        @Override
        protected void onSuccess(Boolean aBoolean) throws Exception {
            onSyncFinished(aBoolean);
        }

        @Override
        protected void onPreExecute() throws Exception {
            super.onPreExecute();
        }

        /**
         * Returns false when there is nothing to send. Each record is submitted in turn. A thrown
         * exception leaves the method without a result, so onSuccess and the deletion do not run.
         */
        public Boolean uploadCachedProgress() throws Exception {
            boolean hasData = false;
            progresses = LessonStorage.queryAllStudyProgress();
            if (progresses != null && progresses.size() > 0) {
                hasData = true;
            } else {
                return hasData;
            }

            for (NativeStudyProgress originProgress : progresses) {
                AppClient.INSTANCE.getApi().submitStudyProgress(originProgress.getProgress());
            }

            return hasData;
        }

        @Override
        protected void onException(Exception e) throws RuntimeException {
            super.onException(e);
        }

        protected void onSyncFinished(Boolean isSucc) throws Exception {
            // isSucc is true only when records existed and every submit returned.
            super.onSuccess(isSucc);
            if (isSucc) {
                // Cleared only after every record was uploaded; records saved while the task ran
                // are kept for the next upload.
                for (NativeStudyProgress uploaded : progresses) {
                    uploaded.delete();
                }
                EventBus2.post("UPDATE_COURSE_PROGRESS");
            }
        }
    }
}
