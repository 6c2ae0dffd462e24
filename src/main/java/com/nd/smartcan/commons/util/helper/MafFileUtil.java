/*
 * A static facade over one IMafFileUtil installed through setMafFileUtil. Each method except
 * getSDPath forwards to that implementation. Before one is installed, each returns a fixed
 * fallback instead of throwing: null for files and album paths, false for copying, and an empty
 * string for names and the cache photo path. JsTempFileManager relies on it for temp files, unique
 * ids and cache photo paths.
 */
package com.nd.smartcan.commons.util.helper;

import android.content.Context;

import com.nd.smartcan.commons.utilsimp.helper.IMafFileUtil;

import java.io.File;
import java.io.InputStream;

/** 
 * 文件操作辅助类，具体实现由IMafFileUtil提供
 */
public final class MafFileUtil {
	
	/**
	 * A single shared implementation. Each setMafFileUtil call replaces it for all callers.
	 */
	private static IMafFileUtil sMafFileUtil;
	
	public static void setMafFileUtil(IMafFileUtil jsiMafFileUtil){
		sMafFileUtil = jsiMafFileUtil;
	}

	public static File getTempDir() {
		if (sMafFileUtil == null) {
			return null;
		}
		return sMafFileUtil.getTempDir();
	}
	
	/**
	 * The one method that does not depend on sMafFileUtil. It asks Tools directly.
	 */
	public static File getSDPath() {
		return Tools.getSDRootDir();
	}
	/**
	 * 根据InputStream生成文件
	 * @param inputStream
	 * @param prefix
	 * @return File
	 */
	public static File fileInputNewGenerateFile(InputStream inputStream, String prefix){
		
		if (sMafFileUtil == null) {
			return null;
		}
		return sMafFileUtil.fileInputNewGenerateFile(inputStream, prefix);
	}

	/**
	 * 将file复制到另一个路径，
	 * 
	 * @param source
	 */
	public static File fileInputNewGenerateFile(File source) {
		
		if (sMafFileUtil == null) {
			return null;
		}
		return sMafFileUtil.fileInputNewGenerateFile(source);
	}
	
	/**
	 * 文件复制
	 * 
	 * @param sourceFile
	 * @param destFile
	 */
	public static boolean fileChannelCopy(File sourceFile, File destFile) {
		
		if (sMafFileUtil == null) {
			return false;
		}
		return sMafFileUtil.fileChannelCopy(sourceFile, destFile);
	}
	
	/**
	 * 根据文件路径生成File
	 *
	 * @param path 文件路径
	 */
	public static File generateFilePath(String path){
		
		if (sMafFileUtil == null) {
			return null;
		}
		
		return sMafFileUtil.generateFilePath(path);
	}
	
	/**
	 * 生成唯一的文件名称
	 *
	 * @param prefix
	 */
	public synchronized static String generateUniqueFileName(String prefix) {
		
		if (sMafFileUtil == null) {
			return "";
		}
		
		return sMafFileUtil.generateUniqueFileName(prefix);
	}
	
	public static String getUniqName(String featureId, String userId) {
		
		if (sMafFileUtil == null) {
			return "";
		}
		return sMafFileUtil.getUniqName(featureId, userId);
	}
	
	/**
	 * 获取相册地址
	 * @param context
	 * @return String
	 */
	public static String getAbulmString(Context context){
		
		if (sMafFileUtil == null) {
			return null;
		}
		return sMafFileUtil.getAbulmString(context);
	}
	
	/**
	 * 获取相机拍照的缓存目录
	 * @param filename
	 */
	public static String getCachePhotoPath(String filename){
		
		if (sMafFileUtil == null) {
			return "";
		}
		return sMafFileUtil.getCachePhotoPath(filename);
	}
}
