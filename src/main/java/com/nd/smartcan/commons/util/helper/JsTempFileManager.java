/*
 * Hands out string ids for local files so that callers can refer to a file by id instead of by
 * path, and resolves those ids back to paths. The getUUid overloads that take a path register it
 * under a generated id in in-memory maps. When initSharedPreferences has run, they also copy each
 * entry to SharedPreferences, so ids can be resolved after the process restarts. getFilePathByUUid
 * and getFileZoomByUUid read the memory maps first and then SharedPreferences. Ids without the
 * filePath tag are resolved as names inside the temp directory. A delegate set through
 * setJsTempFileManager must be installed before the first instance() call if it is to see
 * construction.
 */
package com.nd.smartcan.commons.util.helper;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.nd.smartcan.commons.util.logger.Logger;
import com.nd.smartcan.commons.util.system.SharedPreferencesUtil;
import com.nd.smartcan.commons.utilsimp.helper.IJsTempFileManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public final class JsTempFileManager {
	private static final String TAG = "JsTempFileManager";
	private static final String PATH_TAG = "filePath";	
	/**
	 * Maps each id, including "scale_" ids, to its file path. It is only in memory, so lookups
	 * fall back to mSp.
	 */
	private HashMap<String, String> fileMap = new HashMap<String, String>();
	/**
	 * Holds the x and y given to the three-argument getUUid, keyed by id. No other path fills it.
	 */
	private HashMap<String, int[]> fileMapxy= new HashMap<String, int []>();
	/**
	 * volatile so that the double-checked locking in instance() never sees a half-built object.
	 */
	private static volatile JsTempFileManager mManager;
	private SharedPreferencesUtil mSp;	 //保存进缓存
	/**
	 * Optional static hook. Without it the Bitmap overload returns null and the constructor
	 * notifies nobody.
	 */
	private static  IJsTempFileManager sJsTempFileManager;
	
	public static void setJsTempFileManager(IJsTempFileManager jsiTempFileManager){
		sJsTempFileManager = jsiTempFileManager;
	}
	
	private JsTempFileManager() {
		super();
		if (sJsTempFileManager != null) {
			sJsTempFileManager.newJsTempFileManager();
		}
	}
	
	public static JsTempFileManager instance() {
		if (mManager == null) {
			synchronized (JsTempFileManager.class) {
				if (mManager == null) {
					mManager = new JsTempFileManager();
				}
			}
		}
		return mManager;
	}
	
	/**
	 * Only the first non-null context takes effect. Until then, ids live only in memory and are
	 * lost with the process.
	 */
	public void initSharedPreferences(Context context) {
		if(context != null && mSp == null){
			mSp = new SharedPreferencesUtil(context.getApplicationContext());
			Logger.i(TAG, "initSharedPreferences");
		}
	}
	/**
	 * 调用File生成UUid
	 * @param inputStream
	 * @param prefix 创建的临时文件的前缀名称
	 * @return String
	 */
	public String getUUid(InputStream inputStream, String prefix){
	    // The new file's name becomes the id. getFilePathByUUid resolves such a name inside the
	    // temp directory unless it ends with the filePath tag.
	    File file = MafFileUtil.fileInputNewGenerateFile(inputStream,prefix);
	    if(file != null) {
	        return file.getName();
	    }else {
	  	    return null;
	    }
	}
	
	/**
	 * 根据Bitmap对象和格式构建File
	 * @param bitmap
	 * @param format
	 * @return String
	 */
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	public String getUUid(Bitmap bitmap, Bitmap.CompressFormat format){
		if (sJsTempFileManager == null) {
			return null;
		}
		return sJsTempFileManager.getUUid(bitmap, format);
	}
	
	/**
	 * Unlike the two-argument form, this always creates a fresh id, even for a path that is
	 * already registered. It stores x and y in prefs under id+".x" and id+".y".
	 */
	public  String getUUid(String  filepath, int x, int y) {
		// Locks the same class monitor as getUUid(String, boolean), so registrations and lookups
		// are not interleaved.
		synchronized(JsTempFileManager.class){
			if(TextUtils.isEmpty(filepath)){
			   return null;
	        }
			File  file = new File(filepath);
			if(file== null || !file.exists() || !file.isFile()) {
				Logger.d(TAG, "file创建失败，filepath为空，null，或非法字符");
			   return null;
			}
		  String uuidstr = MafFileUtil.generateUniqueFileName(PATH_TAG);
		   fileMap.put(uuidstr, filepath);
		   fileMapxy.put(uuidstr, new int[]{x, y});
		   if (mSp != null) {
			   mSp.putString(uuidstr, filepath);
			   mSp.putInt(uuidstr+".x", x);
			   mSp.putInt(uuidstr+".y", y);
		   }
		   return uuidstr;
		}
	}
	
		public  String getUUid(String  filepath) {
			return getUUid(filepath,false);
		}
	/**
	 * Lookup order is memory map, then SharedPreferences, then a new id, so a registered path
	 * keeps returning its first id. With isNeedOriginal set for a non-GIF file, the result is a
	 * "scale_" id for the cache copy, or null if that copy does not exist.
	 */
	public  String getUUid(String  filepath, boolean isNeedOriginal) {
		Log.i("xmr","============ start =============");
		synchronized(JsTempFileManager.class){
			if(TextUtils.isEmpty(filepath)){
			   return null;
	        }
			if (fileMap != null) {
				if (fileMap.containsValue(filepath)) {
					Set<String> fileKey = fileMap.keySet();
					if (fileKey != null) {
						// Linear scan that returns the first key whose path matches. If one path
						// has several ids, which id wins depends on HashMap order.
						for (String key : fileKey) {
							if (key != null) {
								if (fileMap.get(key).equals(filepath)) {
									if (isNeedOriginal && !isGifPicture(filepath)) {
										return setScaleImageUUid(filepath, key);
									}
									return key;
								}
							}
						}
					}
				}
			}
			if (mSp != null) {
				// Prefs also hold the ".x"/".y" Integer entries. These never equal a String path,
				// so the equals check skips them. A match found here is not copied back into
				// fileMap.
				Map<String, ?> sp = mSp.getAll();
				if (sp.containsValue(filepath)) {
					Set<String> spKey = sp.keySet();
					if (spKey != null) {
						for (String key : spKey) {
							if (key != null) {
								if (sp.get(key).equals(filepath)) {
									if (isNeedOriginal && !isGifPicture(filepath)) {
										Log.i("xmr","SP getUUid: success");
										return setScaleImageUUid(filepath, key);
									}
									return key;
								}
							}
						}
					}
				}
			}
			
			// A new id is made only for an existing regular file. Directories and missing paths
			// give null.
			File  file = new File(filepath);
			if(file== null || !file.exists() || !file.isFile()) {
				Logger.d(TAG, "file创建失败，filepath为空，null，或非法字符");
			   return null;
			}
		  String uuidstr = MafFileUtil.generateUniqueFileName(PATH_TAG);
		  if(uuidstr != null && fileMap != null){
			  fileMap.put(uuidstr, filepath);
		      if (mSp != null) {
		    	  mSp.putString(uuidstr, filepath);
		      }
		     if (isNeedOriginal && !isGifPicture(filepath)) {
				return setScaleImageUUid(filepath, uuidstr);
			}
		     return uuidstr;
		  }
		  return null;
		}
	}
	
	public String getFilePathByUUid(String uuid){
		File tempFile = null ;
		if(TextUtils.isEmpty(uuid)){
		  return null;	
		}
		// Tagged ids come from the memory map and then prefs. The result is null when neither has
		// the id.
		if(uuid.trim().endsWith(PATH_TAG)){
			String  filepath = fileMap.get(uuid);
			if(TextUtils.isEmpty(filepath) && mSp!= null){
				filepath = mSp.getString(uuid);
			    if(!TextUtils.isEmpty(filepath)) {
				   return	filepath;
			    }
			}
			return filepath;
		}
		else {
			tempFile = MafFileUtil.getTempDir();
			if(tempFile == null) {
				return null;
			} 
			// Rejects names that resolve outside the temp directory, such as "../x", before a path
			// is built from them.
			if (!isInsideDir(tempFile, uuid)) {
				return null;
			}
			return tempFile.getPath()+File.separator+ uuid;
		}
	}

	/**
	 * Example: dir /data/tmp and name "../a" resolve to /data/a, which does not start with
	 * "/data/tmp/", so the result is false. The trailing separator keeps "/data/tmp2/a" from
	 * matching. An IOException also gives false.
	 */
	private static boolean isInsideDir(File dir, String name) {
		try {
			String base = dir.getCanonicalPath();
			if (!base.endsWith(File.separator)) {
				base = base + File.separator;
			}
			String resolved = new File(dir, name).getCanonicalPath();
			return resolved.startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}
	
	public int[] getFileZoomByUUid(String uuid) {
		 if(TextUtils.isEmpty(uuid)) {
			return null;
		 }
		 if(uuid.trim().endsWith(PATH_TAG)) {
			int[] zoom = null;
			zoom = fileMapxy.get(uuid);
			if (zoom == null && mSp != null) {
				// -1 marks a missing value, so a stored coordinate of -1 also makes the result
				// null.
				int x = mSp.getInt(uuid+".x",-1);
				int y = mSp.getInt(uuid+".y",-1);
				if(x!=-1&&y!=-1){
					zoom = new int []{x,y};
				}
			}
			return zoom;
		 }
		return null;
	}
	
	/**
	 * Example: uuid "kfilePath" becomes "scale_kfilePath", which still ends with the tag, so
	 * getFilePathByUUid resolves it to the cache photo path.
	 */
	private String setScaleImageUUid (String filepath,String uuid) {
		filepath = MafFileUtil.getCachePhotoPath(filepath);
		File  file = new File(filepath);
		if(file== null || !file.exists() || !file.isFile()) {
			return null;
		}
		uuid = "scale_"+uuid;
		fileMap.put(uuid, filepath);
		if (mSp != null) {
			mSp.putString(uuid, filepath);
		}
		return uuid;
	}
	
	private boolean isGifPicture (String filepath) {
		// Only the text after the last dot counts, and only "gif" or "GIF" match. "Gif" does not.
		int  index = filepath.lastIndexOf(".");
	    if(index == -1 ){
	    	return false;
	    }
	    String endName = filepath.substring(index+1);
	    if(endName != null && (endName.equals("gif") || endName.equals("GIF"))){
	    	return true;
	    }
	    return false;
	}
	
}
