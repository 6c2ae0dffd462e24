/*
 * Reads stored transfer tasks through TaskOrmDao, turns them into TaskInfo beans, and passes stop
 * and pause requests to the DataTransfer singleton. Each query method fetches TaskRecord rows and
 * runs every non-null row through taskRecordToTaskInfo, so callers never see the persistence type.
 * The query methods are instance methods reached through getInstance, while stop and pause are
 * static and use no instance state.
 */
package com.nd.smartcan.content.obj;

import com.nd.smartcan.content.obj.bean.TaskInfo;
import com.nd.smartcan.content.obj.ormlite.TaskOrmDao;
import com.nd.smartcan.content.obj.ormlite.TaskRecord;
import com.nd.smartcan.datatransfer.DataTransfer;

import java.util.ArrayList;
import java.util.List;

public class TasksManager {
    /**
     * Volatile so that the unlocked first read in getInstance never sees a reference to a partly
     * constructed object.
     */
    private static volatile TasksManager instance;

    /**
     * Creates the instance lazily; the second null check inside the lock stops two threads that
     * both saw null from each building one.
     */
    public static TasksManager getInstance() {
        if (instance == null) {
            synchronized (TasksManager.class) {
                if (instance == null) {
                    instance = new TasksManager();
                }
            }
        }
        return instance;
    }

    /**
     * Returns null, not an empty list, when the DAO gives null or no rows, so callers must check
     * for null; otherwise the list keeps the DAO's row order.
     */
    protected List<TaskInfo> getTasks(String overdueTime) {
        List<TaskRecord> tasks = TaskOrmDao.queryTasks(overdueTime);
        List<TaskInfo> list = null;
        if (tasks != null && tasks.size() > 0) {
            list = new ArrayList<>();
            int size = tasks.size();

            for (int i = 0; i < size; i++) {
                list.add(taskRecordToTaskInfo(tasks.get(i)));
            }
        }
        return list;
    }

    /**
     * Same conversion and null-on-empty result as the one-argument form, with limit and offset
     * handed to the DAO unchanged for paging.
     */
    protected List<TaskInfo> getTasks(String overdueTime, int limit, int offset) {
        List<TaskRecord> tasks = TaskOrmDao.queryTasks(overdueTime,limit,offset);
        List<TaskInfo> list = null;
        if (tasks != null && tasks.size() > 0) {
            list = new ArrayList<>();
            int size = tasks.size();

            for (int i = 0; i < size; i++) {
                list.add(taskRecordToTaskInfo(tasks.get(i)));
            }
        }
        return list;
    }

    /**
     * Matches on id and type together; returns null when no record matches, and
     * getTaskInfo(taskId) does the same with the id alone.
     */
    protected TaskInfo getTaskInfo(String taskId, int taskType) {
        TaskRecord taskRecord = TaskOrmDao.queryByTaskId(taskId,taskType);
        TaskInfo taskInfo = null;
        if (taskRecord != null) {
            taskInfo = taskRecordToTaskInfo(taskRecord);
        }
        return taskInfo;
    }

    protected TaskInfo getTaskInfo(String taskId) {
        TaskRecord taskRecord = TaskOrmDao.queryByTaskId(taskId);
        TaskInfo taskInfo = null;
        if (taskRecord != null) {
            taskInfo = taskRecordToTaskInfo(taskRecord);
        }
        return taskInfo;
    }

    /**
     * Copies all eighteen TaskInfo fields one for one; a field added to both types must also be
     * copied here or it is lost in conversion.
     */
    private TaskInfo taskRecordToTaskInfo(TaskRecord taskRecord) {
        TaskInfo taskInfo = null;
        if (taskRecord != null) {
            taskInfo = new TaskInfo();
            taskInfo.setTaskId(taskRecord.getTaskId());
            taskInfo.setTaskType(taskRecord.getTaskType());
            taskInfo.setServiceName(taskRecord.getServiceName());
            taskInfo.setDentryId(taskRecord.getDentryId());
            taskInfo.setRemotePath(taskRecord.getRemotePath());
            taskInfo.setLocalFilePath(taskRecord.getLocalFilePath());
            taskInfo.setLocalTmpFilePath(taskRecord.getLocalTmpFilePath());
            taskInfo.setSignType(taskRecord.getSignType());
            taskInfo.setSign(taskRecord.getSign());
            taskInfo.setTotalLength(taskRecord.getTotalLength());
            taskInfo.setProcessedLength(taskRecord.getProcessedLength());
            taskInfo.setThumbSize(taskRecord.getThumbSize());
            taskInfo.setTag(taskRecord.getTag());
            taskInfo.setStatus(taskRecord.getStatus());
            taskInfo.setAuthType(taskRecord.getAuthType());
            taskInfo.setErrorInfo(taskRecord.getErrorInfo());
            taskInfo.setLastModify(taskRecord.getLastModify());
            taskInfo.setScope(taskRecord.getScope());
        }
        return taskInfo;
    }

    /**
     * stop and pause both call DataTransfer.stop with the same task id and differ only in the
     * flag, true here and false in pause; the result is whatever DataTransfer returns.
     */
    protected static boolean stop(String taskId) {
        return DataTransfer.getInstance().stop(taskId, true);
    }

    protected static boolean pause(String taskId) {
        return DataTransfer.getInstance().stop(taskId, false);
    }
}
