/*
 * Static helpers: URL encoding that wraps failures in DaoException, writing a string to a path,
 * zipping a single file into an archive, and resolving a cache directory that ends with a
 * separator. The cache helpers use the same logic as the private ones in GetFileImpl: external
 * cache first, then the context's internal cache.
 */
package com.nd.smartcan.content.base.utils;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.nd.smartcan.commons.util.logger.Logger;
import com.nd.smartcan.frame.exception.DaoException;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class Utils {
	
	public static final String TAG = Utils.class.getSimpleName();
	
	public static final String CHAR_SET_NAME = "UTF-8";
	
	private Utils(){}
	
	/**
	 * 对URL进行编码
	 * @throws DaoException
	 */
    public static String urlEncode(String str) throws DaoException
    {
        // Any runtime exception from encoding becomes a DaoException with code 1000 and the
        // original message.
        try
        {
            return Uri.encode(str, CHAR_SET_NAME);
        }
        catch (Exception e)
        {
            throw new DaoException(1000, "Uri.encode, " + e.getMessage());
        }
    }
	
	/**
	 * 将字符输出到文件，返回文件，如返回null则表示失败
	 */
	public static File writeStringToFile(String content, String path){
		File file = null;
		FileWriter outWriter = null;
		BufferedWriter writer = null;
		try {
			file = new File(path);
			if(!file.exists()){
				file.createNewFile();
			}
			// FileWriter truncates existing contents and writes in the platform default charset,
			// not CHAR_SET_NAME.
			outWriter = new FileWriter(file);
			writer = new BufferedWriter(outWriter);
			writer.write(content, 0, content.length());
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
			// Any failure, including one while closing, makes the method return null, though part
			// of the content may already be on disk.
			file = null;
		}finally{
			try {
				if (writer != null) {
					writer.close();
				}
				if (outWriter != null) {
					outWriter.close();
				}
			} catch (IOException e) {
				ThrowableExtension.printStackTrace(e);
				file = null;
			}
		}
		return file;
	}
	

	
	/**
	 * 压缩文件
	 * @param srcFilePath		源文件	
	 * @param compressedPath	压缩后存放路径
	 */
	public static void compressFile(String srcFilePath, String compressedPath){
		// Bad input only logs and returns. The method is void, so callers cannot tell whether an
		// archive was written.
		if(TextUtils.isEmpty(srcFilePath) || TextUtils.isEmpty(compressedPath)){
			Logger.e(TAG, "文件路径为空！");
			return;
		}
		File fileIn = new File(srcFilePath);
		if(!fileIn.exists()){
			Logger.e(TAG, "源文件不存在！");
			return;
		}
		File fileOut = new File(compressedPath);
		if(!fileOut.exists()){
			try {
				fileOut.createNewFile();
			} catch (IOException e) {
				ThrowableExtension.printStackTrace(e);
			}
		}

		try {
			FileInputStream in = new FileInputStream(fileIn);
			FileOutputStream out = new FileOutputStream(fileOut);

			BufferedInputStream bin = new BufferedInputStream(in);
			ZipOutputStream zipout = new ZipOutputStream(out);
			// The single entry takes only the source's base name, so the archive holds one file
			// with no directory path.
			ZipEntry entry = new ZipEntry(fileIn.getName());
			zipout.putNextEntry(entry);
			byte data[] = new byte[1024];
			for (int pos; (pos = bin.read(data, 0, 1024)) != -1; ) {
				zipout.write(data, 0, pos);
			}
			bin.close();
			zipout.close();
			in.close();
			out.close();
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}
	}


	/**
	 * 获取Cache路径
	 */
	public static String getCacheDir(Context context) {
		// Falls back to the internal cache directory when no external cache path is available.
		// Either way the result ends with a separator.
		String ret = getSDCardCacheDir(context);
		if(TextUtils.isEmpty(ret)){
			ret = makesureFileSepInTheEnd(context.getCacheDir().getPath());
		}

		return ret;
	}

	/**
	 * 获取SDCard路径
	 */
	public static String getSDCardCacheDir(Context ctx){
		String ret = "";
		// From API 8 on, the platform's external cache directory is used. Earlier versions build
		// "/Android/data/<package>/cache/" under external storage, and only when it is mounted.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
			if(ctx.getExternalCacheDir() == null ){
				Logger.i(TAG, "ctx.getExternalCacheDir() == null");
				return ret;
			}else{
				ret = makesureFileSepInTheEnd(ctx.getExternalCacheDir().getPath());
			}
		}  else  {
			if (!isSdCardExist()){
				Logger.i(TAG,"!isSdCardExist()");
				return ret;
			}

			ret = String.format(Locale.getDefault(), Environment.getExternalStorageDirectory() + "/Android/data/%s/cache/", ctx.getPackageName());
		}

		return ret;
	}

	/**
	 * 保证最后一位存在File.Separator
	 * @param filePath 文件路径
	 */
	public static String makesureFileSepInTheEnd(String filePath){
		// Appends a separator only when one is missing, so "a/b" becomes "a/b/" and "a/b/" is
		// unchanged. null or empty input is returned as is.
		if(!TextUtils.isEmpty(filePath) && !filePath.endsWith(File.separator)){
			return filePath+File.separator;
		}

		return filePath;
	}

	/**
	 * 检测sd卡是否存在
	 */
	public static boolean isSdCardExist(){
		// True only when external storage is in the MEDIA_MOUNTED state.
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}
}
