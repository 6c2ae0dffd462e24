/*
 * Provides static lookup, delete and save operations for task rows, all going through one shared
 * DAO instance. Queries build a column-to-value map from their arguments and pass it to the
 * inherited query method, and single-record lookups return the first match. createOrUpdate calls
 * queryByTaskId to choose between an insert and an update keyed by saveId, and delete removes each
 * row with a given taskId by its saveId. An SQLException is caught and turned into null or false.
 */
package com.nd.smartcan.content.obj.ormlite;

import android.database.SQLException;
import android.text.TextUtils;

import com.nd.smartcan.frame.dao.OrmDao;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TaskOrmDao extends  OrmDao<TaskRecord, Integer> {
	/**
	 * Single instance used by every static method; the private constructor stops others from being
	 * made.
	 */
	static TaskOrmDao taskOrmDao = new TaskOrmDao();
	
	private TaskOrmDao() {
	}
	
	/**
	 *  字符串 SQL转义
	 *
	 * @param src    待转义的字符串
	 * @return String
	 */
	public static String sqliteEscape(String src) {
		// Doubles each single quote, so "it's" becomes "it''s"; a null src throws
		// NullPointerException.
		return src.replace("'", "''");
	}
	
	/**
	 *  查询
	 *
	 * @param tag    待查询的tag
	 * @return List<TaskRecord>
	 */
	public static List<TaskRecord> queryTasks(String tag) {
        List<TaskRecord> taskRecordList = null;
        try {
    			Map<String, Object> fieldValues = new HashMap<String, Object>();
    			// A null or empty tag adds no filter, so the map passed to query can be empty.
    			if (!TextUtils.isEmpty(tag)) {
    			    fieldValues.put("tag", tag);
    			}
    			taskRecordList = taskOrmDao.query(fieldValues);
                if (taskRecordList == null) {
                    return null;
                } else {
                    return taskRecordList;
                }
        } catch (SQLException e) {
        	return null;
        }
	}
	
	/**
	 *  查询
	 *
	 * @param tag    tag
	 * @param status 状态
	 * @param taskType 类型
	 * @return List<TaskRecord>
	 */
	public static List<TaskRecord> queryTasks(String tag, int status, int taskType) {
        List<TaskRecord> taskRecordList = null;
        try {
    			Map<String, Object> fieldValues = new HashMap<String, Object>();
    			if (!TextUtils.isEmpty(tag)) {
    			    fieldValues.put("tag", tag);
    			}
    			// Zero and negative status values add no status filter.
    			if (status > 0) {
    			    fieldValues.put("status", status);
    			}
    			// A taskType of -1 means no type filter; for example ("", 0, -1) adds no filters,
    			// while ("a", 3, 2) adds all three.
    			if (taskType != -1) {
    			    fieldValues.put("taskType", taskType);
    			}
    			taskRecordList = taskOrmDao.query(fieldValues);
                if (taskRecordList == null) {
                    return null;
                } else {
                    return taskRecordList;
                }
        } catch (SQLException e) {
        	return null;
        }
	}
	
	
	/**
	 *  根据任务ID查询
	 *
	 * @param taskId   taskId
	 * @param taskType 任务类型
	 * @return TaskRecord
	 */
	public static TaskRecord queryByTaskId(String taskId, int taskType) {
		try {
			Map<String, Object> fieldValues = new HashMap<String, Object>();
			// taskId is escaped before it is used as a filter value, while tag and sign elsewhere
			// are passed unchanged.
			fieldValues.put("taskId", TaskOrmDao.sqliteEscape(taskId));
			fieldValues.put("taskType", taskType);
			List<TaskRecord> taskRecordsList = taskOrmDao.query(fieldValues);
            if (taskRecordsList == null) {
                return null;
            } else {
                if (taskRecordsList.size() > 0) {
                    // When several rows match, only the first one in the returned list is used.
                    return taskRecordsList.get(0);
                }
            }
		} catch (SQLException e) {
		}
		return null;
	}
	
	public static TaskRecord queryByTaskId(String taskId) {
        try {
            Map<String, Object> fieldValues = new HashMap<String, Object>();
            // Same lookup as the two-argument form, but it matches rows of any taskType.
            fieldValues.put("taskId", TaskOrmDao.sqliteEscape(taskId));
            List<TaskRecord> taskRecordsList = taskOrmDao.query(fieldValues);
            if (taskRecordsList == null) {
                return null;
            } else {
                if (taskRecordsList.size() > 0) {
                    return taskRecordsList.get(0);
                }
            }
        } catch (SQLException e) {
        }
        return null;
    }
	
	public static TaskRecord queryByMd5(String md5) {
		try {
			Map<String, Object> fieldValues = new HashMap<String, Object>();
			fieldValues.put("sign", md5);
			// The sign lookup is limited to rows whose taskType is 2.
			fieldValues.put("taskType", 2);
			List<TaskRecord> taskRecordsList = taskOrmDao.query(fieldValues);
            if (taskRecordsList == null) {
                return null;
            } else {
                if (taskRecordsList.size() > 0) {
                    return taskRecordsList.get(0);
                }
            }
		} catch (SQLException e) {
		}
		return null;
    }
	
	/**
	 *  根据Id删除
	 *
	 * @param taskId   taskId
	 * @return boolean
	 */
	public static boolean delete(String taskId) {
		try {
			// Every row sharing this taskId is matched, whatever its taskType.
			List<TaskRecord> taskList = taskOrmDao.query("taskId", TaskOrmDao.sqliteEscape(taskId));
			if (taskList == null) {
				return false;
			}
			for (int i = 0; i < taskList.size(); i ++) {
				TaskRecord task = taskList.get(i);
				// The result of each delete call is ignored.
				taskOrmDao.delete(task.getSaveId());
			}
			// True even when no row matched, because an empty list skips the loop.
			return true;
		} catch (SQLException e) {
			return false;
		}
	}
	
	/**
	 *  创建或更新 
	 *
	 * @param taskRecord   Task记录
	 * @return boolean
	 */
	public static boolean createOrUpdate(TaskRecord taskRecord) {
		   boolean result = false;
		   if (taskRecord == null) {
			   return false;
		   }
		   // The existing row is found by both taskId and taskType, so the same taskId with
		   // another type is inserted as a new row.
		   TaskRecord taskOld = queryByTaskId(taskRecord.getTaskId(), taskRecord.getTaskType());
		   if (taskOld == null) {
			   result = taskOrmDao.insert(taskRecord);
		   } else {
			   // Counts as success only when exactly one row changed; the update is keyed by
			   // saveId, so the existing row's saveId is copied onto taskRecord first.
			   taskRecord.setSaveId(taskOld.getSaveId());
			   int number = taskOrmDao.update(taskRecord);
			   if (number == 1) {
				   result = true;
			   }
		   }

		return 	result;		
	}
	
	/**
	 * 只更新数据
	 */
	public static boolean updateData(TaskRecord taskRecord) {
		boolean result = false;
		if (taskRecord == null) {
			return false;
		}
		// Unlike createOrUpdate, no lookup happens first, so taskRecord must already carry the
		// saveId of the row to change; it returns true only when exactly one row changed.
		int number = taskOrmDao.update(taskRecord);
		if (number == 1) {
			result = true;
		}
		return result; 
	}
	
}
