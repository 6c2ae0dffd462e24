/*
 * Stores the current user's lesson data (course info, chapter tree, study progress) in the
 * ActiveAndroid database, keying stored rows by the signed-in user's id and the course id. It also
 * reads the download module's DownloadTask and DownloadResource tables to link downloads to
 * courses. A task belongs to a user's course through its extraData "uid_courseId" (user 42, course
 * 7 gives "42_7"), and to one resource through a "type_resourceId" description. Saving a chapter
 * tree compares its resource keys with the stored tree's. Cleanup compares the entries of the
 * download root with recorded local paths to size or delete unreferenced files.
 */
package com.nd.android.lesson.cache;

import android.database.Cursor;
import android.database.sqlite.SQLiteException;

import com.activeandroid.Cache;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.nd.android.lesson.model.Chapter;
import com.nd.android.lesson.model.CourseInfo;
import com.nd.android.lesson.model.LessonResource;
import com.nd.android.lesson.model.NativeStudyProgress;
import com.nd.android.lesson.model.StudyProgress;
import com.nd.android.lesson.model.UserLastView;
import com.nd.hy.android.download.core.DownloadManager;
import com.nd.hy.android.download.core.utils.StorageUtils2;
import com.nd.hy.android.download.core.data.model.DownloadStatus;
import com.nd.hy.android.download.core.data.model.DownloadTask;
import com.nd.hy.android.hermes.assist.AssistModule;
import com.nd.hy.android.hermes.assist.base.ModelReplacer;
import com.nd.hy.android.hermes.frame.sql.QueryCondition;
import com.nd.sdp.databasemonitor.PlutoSqliteInstrumentation;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class LessonStorage {

	/**
	 * 查询服务端保存的章节结构
	 */
	public static Chapter queryChapter(long courseId) {
		// Returns the one stored chapter tree for the current user and course, or null when none
		// is saved or the query throws SQLiteException.
		Chapter ret = null;
		try {
			QueryCondition cond = new QueryCondition("uid", AssistModule.INSTANCE.getUserState().getUserId()).add("courseId",
					courseId);

			ret = new Select().from(Chapter.class).where(cond.getWhereClause(), cond.getWhereArgs()).executeSingle();
		} catch (SQLiteException e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * 查询服务端课程信息
	 * @param courseId 课程id
	 * @return 课程详情，以{CourseInfo}为载体
	 */
	public static CourseInfo queryCourseInfo(long courseId) {
		// Same lookup as queryChapter, run against the CourseInfo table; null means nothing is
		// cached or the read failed.
		CourseInfo ret = null;
		try {
			QueryCondition cond = new QueryCondition("uid", AssistModule.INSTANCE.getUserState().getUserId()).add("courseId", courseId);

			ret = new Select().from(CourseInfo.class).where(cond.getWhereClause(), cond.getWhereArgs()).executeSingle();
		} catch (SQLiteException e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * 保存课程信息到本地
	 */
	public static void saveCourseInfo(CourseInfo courseInfo) {
		// The uid is set on the record so that it carries the same key that queryCourseInfo
		// filters on.
		courseInfo.setUid(AssistModule.INSTANCE.getUserState().getUserId());
		QueryCondition cond = new QueryCondition("uid", AssistModule.INSTANCE.getUserState().getUserId()).add(("courseId"),
				courseInfo.getCourseId());
		new ModelReplacer<CourseInfo>(CourseInfo.class, cond.getWhereClause(), cond.getWhereArgs()).replace(courseInfo);
	}

	/**
	 * 保存服务端数据
	 *
	 * @param chapter 章节信息，以树的结构嵌套
	 * @param courseId 课程id
	 */
	public static void saveChapter(Chapter chapter, long courseId) {
		// The course and user ids are set on the tree before it is compared and saved, so the
		// stored row matches the uid/courseId condition that queryChapter uses.
		chapter.setCourseId(courseId);
		chapter.setUserId(AssistModule.INSTANCE.getUserState().getUserId());
		chapter.initChapter(0);
		
		
		//1.检查是否有多余的文件
		Chapter oldChapter = queryChapter(courseId);
		Set<String> oldRes = collectResourceKeys(oldChapter);
		Set<String> newRes = collectResourceKeys(chapter);
		// Removing every key still present in the new tree leaves oldRes holding only dropped
		// resources; for example, old keys X_1 and X_2 with new key X_1 leave just X_2.
		for(String item : newRes){
			if(oldRes.contains(item)){
				oldRes.remove(item);
			}
		}
		if(oldRes != null && oldRes.size() > 0)
		{
			for(String item : oldRes){
				// Each dropped resource's download task, found by its key under this user and
				// course, is switched to Wi-Fi-only in the download manager rather than deleted.
				long taskId = queryTaskIdByDescription(item, courseId);
				DownloadManager.getInstance().setTaskWifiOnly(taskId, true);
			}
		}
		//2.save new chapter 
		QueryCondition cond = new QueryCondition("uid", AssistModule.INSTANCE.getUserState().getUserId()).add("courseId", courseId);
		new ModelReplacer<Chapter>(Chapter.class, cond.getWhereClause(), cond.getWhereArgs()).replace(chapter);
	}
	
	/**
	 * Builds "typeName_resourceId" keys, the same form of description that
	 * queryTaskIdByDescription matches. Only the root's immediate children are walked, not deeper
	 * levels, and a null tree or null child list yields an empty set.
	 */
	public static Set<String> collectResourceKeys(Chapter oldChapter) {
		Set<String> ret = new HashSet<String> ();
		if(oldChapter==null || oldChapter.getChapters()==null){
			return ret;
		}
		for(Chapter node : oldChapter.getChapters()){
			List<LessonResource> resources = node.getLessonResources();
			for(LessonResource res : resources){
				String key = String.format("%s_%s", res.convertToPlatform(0).getType().name(), res.getResourceId());
				ret.add(key);
			}
		}
		return ret;
	}

	/**
	 * 插入或更新(on duplicate key replace)课件学习进度
	 *
	 * @param progress 课程详细进度
	 * @param resId 课件资源id
	 */
	public static void saveStudyProgress(StudyProgress progress,long resId) {
		// resId comes from the progress object and is part of the uid/courseId/resId key below,
		// while the separate resId parameter is stored as resourceId.
		NativeStudyProgress courseStudyProgress = new NativeStudyProgress();
		courseStudyProgress.setUid(AssistModule.INSTANCE.getUserState().getUserId());
		// The current time in milliseconds is stored so that queryAllStudyProgress and
		// queryLatestStudyProgress can order records by when they were last saved.
		courseStudyProgress.setUpdateTime(new Date().getTime());
		courseStudyProgress.setProgress(progress);
		courseStudyProgress.setResId(progress.getResourceId());
		courseStudyProgress.setResourceId(resId);
		courseStudyProgress.setCourseId(progress.getCourseId());
		QueryCondition cond = new QueryCondition("uid", AssistModule.INSTANCE.getUserState().getUserId()).add("courseId",
				progress.getCourseId()).add("resId", progress.getResourceId());
		
		new ModelReplacer<NativeStudyProgress>(NativeStudyProgress.class, cond.getWhereClause(), cond.getWhereArgs()).replace(courseStudyProgress);
	}

	/**
	 * Returns all of the current user's progress rows across courses, oldest updateTime first;
	 * null if the query throws.
	 */
	public static List<NativeStudyProgress> queryAllStudyProgress() {
		List<NativeStudyProgress> ret = null;
		try {
			QueryCondition cond = new QueryCondition("uid", AssistModule.INSTANCE.getUserState().getUserId());
			ret = new Select().from(NativeStudyProgress.class).where(cond.getWhereClause(), cond.getWhereArgs()).orderBy("updateTime").execute();
		} catch (SQLiteException e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 *
	 * 查询课件进度
	 * @param courseId 课程id
	 * @param resId 课件id
	 * @return 课件进度对象
	 */
	public static NativeStudyProgress queryStudyProgress(long courseId, long resId) {
		NativeStudyProgress ret = null;
		try {
			QueryCondition cond = new QueryCondition("uid", AssistModule.INSTANCE.getUserState().getUserId()).add(
					"courseId", courseId).add("resId", resId);

			// Matches on the resId column, which saveStudyProgress fills from the progress's own
			// resource id, not from its resId parameter.
			ret = new Select().from(NativeStudyProgress.class).where(cond.getWhereClause(), cond.getWhereArgs()).executeSingle();
		} catch (SQLiteException e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * 查询最后一条学习进度
	 * @param courseId 课程id
	 * @return 最后一条学习记录
	 */
	public static NativeStudyProgress queryLatestStudyProgress(long courseId) {
		NativeStudyProgress ret = null;
		try {
			QueryCondition cond = new QueryCondition("uid", AssistModule.INSTANCE.getUserState().getUserId()).add(
					"courseId", courseId);

			// Descending updateTime with executeSingle picks the most recently saved progress for
			// the course.
			ret = new Select().from(NativeStudyProgress.class).where(cond.getWhereClause(), cond.getWhereArgs()).orderBy("updateTime DESC")
					.executeSingle();
		} catch (SQLiteException e) {
			e.printStackTrace();
		}
		return ret;
	}

	public static void clearStudyProgress() {
		// Deletes only the current user's progress rows; the uid is turned into a String for the
		// placeholder argument.
		new Delete()
			.from(NativeStudyProgress.class)
			.where("uid=?", ""+AssistModule.INSTANCE.getUserState().getUserId())
			.execute();
	}

	/**
	 * 从文件下载模块本地库中，根据课程id和用户id，查询对应的下载任务ids
	 * @param courseId 课程id
	 * @return 下载任务ids
	 */
	public static Set<Long> queryDownloadTaskIds(long courseId) {
		// The result is an empty set, never null, when no task matches or the query fails.
		Set<Long> taskIds = new HashSet<Long>();
		List<DownloadTask> tasks = null;
		try {
			QueryCondition cond = new QueryCondition("extraData", AssistModule.INSTANCE.getUserState().getUserId() + "_"+courseId);
			tasks = new Select().from(DownloadTask.class).where(cond.getWhereClause(), cond.getWhereArgs()).execute();
		} catch (SQLiteException e) {
			e.printStackTrace();
		}
		if (tasks != null) {
			for (DownloadTask task : tasks) {
				taskIds.add(task.getTaskId());
			}
		}
		return taskIds;
	}
	/**
	 * Counts this course's download tasks that are neither in error nor paused; completed tasks
	 * pass that test too, so they are included in the count.
	 */
	public static int countActiveDownloads(long courseId)
	{
	
		List<DownloadTask> tasks = null;
		try {
			QueryCondition cond = new QueryCondition("extraData", AssistModule.INSTANCE.getUserState().getUserId() + "_"+courseId);
			tasks = new Select().from(DownloadTask.class).where(cond.getWhereClause(), cond.getWhereArgs()).execute();
		} catch (SQLiteException e) {
			e.printStackTrace();
		}
		int count = 0;
		if (tasks != null) {
			for (DownloadTask task : tasks) {
				if(!task.isError()&&!task.isPause())
					count++;
			}
		}
		return count;
		
	}
	
	/**
	 * Collects the ids of this course's tasks whose isCompleted is false, in the order the query
	 * returns them; the list is empty on no match or failure.
	 */
	public static List<Long> queryIncompleteTaskIds(long courseId) {
		List<Long> taskIds = new ArrayList<Long>();
		List<DownloadTask> tasks = null;
		try {
			QueryCondition cond = new QueryCondition("extraData", AssistModule.INSTANCE.getUserState().getUserId() + "_"+courseId);
			tasks = new Select().from(DownloadTask.class).where(cond.getWhereClause(), cond.getWhereArgs()).execute();
		} catch (SQLiteException e) {
			e.printStackTrace();
		}
		if (tasks != null) {
			for (DownloadTask task : tasks) {
				if (!task.isCompleted()) {
					taskIds.add(task.getTaskId());
				}
			}
		}
		return taskIds;
	}
	

	/**
	 * 根据课件的key与课程id，查询当前用户这个课件对应的下载任务的taskid
	 * @param description 课件的key(课件类型_课件id)
	 * @param courseId 课程id
	 * @return 具体课件的taskId
	 */
	public static long queryTaskIdByDescription(String description, long courseId) {
		// Both extraData and description must match; with no match or a failed query the method
		// returns -1.
		DownloadTask task = null;
		try {
			QueryCondition cond = new QueryCondition("extraData", AssistModule.INSTANCE.getUserState().getUserId() + "_"+courseId)
					.add("description", description);
			task = new Select().from(DownloadTask.class).where(cond.getWhereClause(), cond.getWhereArgs()).executeSingle();
		} catch (SQLiteException e) {
			e.printStackTrace();
		}
		if (task != null) {
			return task.getTaskId();
		}
		return -1;
	}

	/**
	 * 更新最后一次学习课件
	 * @param progressPercent 进度百分比
	 * @param studyProgress 进度对象
	 */
	public static void updateLastView(int progressPercent,NativeStudyProgress studyProgress) {
		// Loads the cached CourseInfo for this course; when none exists, nothing is written.
		long uid= AssistModule.INSTANCE.getUserState().getUserId();
		QueryCondition cond = new QueryCondition("uid", uid).add("courseId",
				studyProgress.getCourseId());
		CourseInfo course = new Select().from(CourseInfo.class).where(cond.getWhereClause(), cond.getWhereArgs())
				.executeSingle();
		if (course != null) {
			// A fresh UserLastView replaces whatever the course held before. It is filled from the
			// record's embedded StudyProgress and resourceId, and the course row is then saved.
			UserLastView userLastView = new UserLastView();
			userLastView.setCoursePercent(progressPercent);
			userLastView.setResTitle(studyProgress.getProgress().getResourceName());
			userLastView.setResType(studyProgress.getProgress().getResourceType());
			userLastView.setResourceId((int)studyProgress.getResourceId());
			course.setUserLastView(userLastView);
			course.save();
		}
	}
	
	/**
	 * Returns local paths from DownloadResource rows whose task has a non-null path. These are
	 * either the current user's only (extraData starting with the user id and an underscore) or
	 * every user's.
	 */
	public static Set<String> queryLocalPaths(boolean includeAllUsers) {
		String sql ;
		if(!includeAllUsers){
			sql = "select localPath, res.status from DownloadResource as res inner join DownloadTask as task on res.task = task._id where localPath not null and task.extraData LIKE '"+AssistModule.INSTANCE.getUserState().getUserId()+"_%'"; //currentUser own files records
		}else{
			sql = "select localPath, res.status from DownloadResource as res inner join DownloadTask as task on res.task = task._id where localPath not null"; //all files records
		}
		
		Cursor c = PlutoSqliteInstrumentation.rawQuery(Cache.openDatabase(), sql, null);
		Set<String> ret = new HashSet<String>();
		try {
			while(c.moveToNext()) {
				// Status text that is not a DownloadStatus constant name leaves the status unknown.
				DownloadStatus status = null;
				String statusText = c.getString(1);
				if (statusText != null) {
					try {
						status = Enum.valueOf(DownloadStatus.class, statusText);
					} catch (IllegalArgumentException e) {
						status = null;
					}
				}
				String localPath = c.getString(0);
				// Only paths under the download root are kept, since callers compare them against
				// entries of that directory.
				if (localPath.startsWith(DownloadManager.getInstance().getRootDownloadDirectory())) {
					// A path whose status is not completed also gets a ".download" suffix, unless
					// it ends in a separator. So "/root/a.mp4" gives "/root/a.mp4.download" when
					// in progress, both forms when the status is unknown, and only the bare path
					// when completed.
					if (status == null) {
						ret.add(localPath);
					}
					if(status != DownloadStatus.STATUS_COMPLETED && !localPath.endsWith(File.separator)){
						localPath += ".download";
					}
					ret.add(localPath);
				}
			}
		} catch (Throwable e) {
			// a failed read keeps the paths collected so far
		} finally {
			// Closing in finally releases the cursor even when a row read fails partway.
			PlutoSqliteInstrumentation.cursorClose(c);
		}
		
		return ret;
	}
	
	

	/**
	 * Deletes entries in the download root that no recorded path of any user refers to. Top-level
	 * directories themselves are never deleted; each child is kept only if its path plus a
	 * trailing separator is recorded. Top-level files must match a recorded path exactly.
	 */
	public static void deleteUnusedFiles(){
		List<File> filesInCache = listDownloadFiles();
		Set<String> ret = queryLocalPaths(true); //all files records
		for(File f : filesInCache){
			if (f.isDirectory()) {
				File[] subFiles = f.listFiles();
				for(File file : subFiles){
					if(!ret.contains(file.getAbsolutePath()+File.separator)){
						deleteRecursively(file);
					}
				}
			} else {
				if(!ret.contains(f.getAbsolutePath())){
					deleteRecursively(f);
				}
			}
 		
		}
	}

	/**
	 * Children are deleted first because File.delete fails on a non-empty directory. A missing
	 * file or an exception only prints a message, so the caller cannot tell whether deletion
	 * succeeded.
	 */
	public static void deleteRecursively(File deletedFile){  
	    try {  
	        if(deletedFile.exists()) { 
	            if(deletedFile.isFile()) {  
	            	deletedFile.delete();
	            }else if(deletedFile.isDirectory()){  
	                File[] files = deletedFile.listFiles();  
	                for(int i=0;i<files.length;i++){  
	                    deleteRecursively(files[i]);  
	                }  
	            }  
	            deletedFile.delete();  
	        } else {  
	            System.out.println("所删除的文件不存在！"+'\n');
	        }  
	    } catch (Exception e) {  
	        System.out.print("unable to delete the folder!");
	    }  	  
	    
	}
	
	/**
	 * Applies the same matching as deleteUnusedFiles, so it sizes the entries that method would
	 * delete, each measured with StorageUtils2.getFileSize.
	 */
	public static long calculateUnusedFilesSize() {
		// Summed in a long, so totals beyond about 2 GB do not overflow.
		long unUsedSize = 0;
		List<File> filesInCache = listDownloadFiles();
		Set<String> ret = queryLocalPaths(true); //查询所有课件的下载路径
		for (File f : filesInCache) {
			if (f.isDirectory()) {
				File[] subFiles = f.listFiles();
				for (File file : subFiles) {
					if (!ret.contains(file.getAbsolutePath()+File.separator)) {
						unUsedSize += StorageUtils2.getFileSize(file);
					}
				}
			} else {
				if (!ret.contains(f.getAbsolutePath())) {
					unUsedSize += StorageUtils2.getFileSize(f);
				}
			}
		}
		
		return unUsedSize;
	}
	
	/**
	 * Lists only the immediate entries of the download root, returned in a new ArrayList.
	 */
	public static List<File> listDownloadFiles() 	{
		String downloads = DownloadManager.getInstance().getRootDownloadDirectory();
		File cacheDir = new File(downloads);
		File[] cacheFiles = cacheDir.listFiles();
		if (cacheFiles == null) { // directory missing or unreadable
			return new ArrayList<File>();
		}
		return new ArrayList<File>(Arrays.asList(cacheFiles));
	}
	
	
}
