/*
 * Downloads a URL into a ".tmp" file beside the target path, then renames it onto the target path
 * and returns the target File. If a partial temp file already exists and is shorter than the
 * reported total, the stream is reopened with a Range header and new bytes are appended. The
 * listener supplies the stream and is polled for stop and pause before opening the stream and
 * before every read. A pause keeps the temp file for a later resume, a stop deletes it, and both
 * return null.
 */
package com.nd.smartcan.datatransfer.process;

import android.util.Log;

import com.nd.smartcan.commons.util.logger.Logger;
import com.nd.smartcan.datatransfer.assist.ContentLengthInputStream;
import com.nd.smartcan.datatransfer.listener.IDataProcessListenerForAdapter;
import com.nd.smartcan.datatransfer.utils.FileUtils;
import com.nd.smartcan.datatransfer.utils.IoUtils;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

public class DefaultDataProcessorForDownFile implements IDataProcessor{

	private static final String TAG = "DefaultDataProcessorForDownFile";
    /**
     * 下载临时文件后缀
     */
    private static final String TEMP_IMAGE_POSTFIX = ".tmp"; 
    
    /**
     * Buffer size for the BufferedOutputStream that openOutput wraps around the temp file.
     */
    private static final int DEFAULT_SOCKET_BUFFER_SIZE = 32 * 1024;
    
    private static final int CHUNK_SIZE = 32 * 1024;
	/**
	 * Per-instance buffer reused by every read, so each loop pass copies at most 1024 bytes.
	 */
	private byte[] mFileIOBuffer = new byte[1024];
	
	@Override
	public Object processData(String url, String filePath,
			IDataProcessListenerForAdapter listener, Object data,Map<String,Object> headers,
			Object extraData) throws Exception {
		long fileSize = 0;
        ContentLengthInputStream is = null;
        File imageFile = new File(filePath);
        File tempFile = new File(imageFile.getAbsolutePath() + TEMP_IMAGE_POSTFIX);
        OutputStream os = null;
        
        // Checked before any stream is opened, so a task that is already stopped or paused makes
        // no request.
        if (listener.isStop()) {
            Logger.w(TAG, "还没有开始下载检查发现，任务被终止---------------");
            return null;
        }
        if (listener.isPause()) {
            Logger.w(TAG, "还没有开始下载检查发现，任务被暂停---------------");
            return null;
        }
        
		try {
			is = listener.getDecodeFile().getStream(url, data, headers);
			 
	        long totalSize = 0L;
	
	        if (is != null) {
	            //获取文件大小(容量)
	            totalSize = is.availableLong();
	        }
	         
			long copySize = 0L;
			//断点续传
	            boolean append = false;            
	            //获取本地临时文件
	            if (tempFile.exists() && tempFile.isFile()) {
	                // downloading...
	                append = true;
	                // The bytes already on disk become the resume offset. If the stream was null,
	                // totalSize stays 0 and any existing temp file is discarded below.
	                copySize = tempFile.length();
	                //检验本地下载的缓存文件
	                if (copySize >= totalSize) {
	                    //缓存文件无效，删除缓存文件
	                    tempFile.delete();
	                    // For example, a 1000-byte temp file against a 1000-byte total is treated
	                    // as stale, so the download restarts from zero.
	                    copySize = 0x00;
	                }
	            }
	            
	            // 已有部分数据时，带 Range 请求头重新获取流
	            if(copySize > 0x00){
	                Log.i("scj","总大小 "+ totalSize + " 断点续传从{"+ copySize +"}下载"+ url);
	                // With 400 bytes cached this yields "bytes=400-".
	                String bytesRange = "bytes="+copySize+"-";
	                Log.i("scj","requesting byte range " + bytesRange);
	                if(headers==null){
	                	headers = new HashMap<String, Object>();
	                }
	                // A non-null map from the caller is modified in place, so it still holds the
	                // Range header after this call.
	                headers.put("Range",bytesRange);
	                if(is!=null){
	                	is.close();
	                }
	                //重新开始流
	                is = listener.getDecodeFile().getStream(url, data, headers);
	                // Progress counts from the resume offset, so the first notification reports
	                // 400 plus the bytes read.
	                fileSize = copySize;
	                // A body as long as the full total means the range was not honoured.
	                if (is != null && is.availableLong() == totalSize) {
	                    // Writing from zero without append truncates the temp file, so a full body
	                    // is not appended after the cached bytes.
	                    append = false;
	                    fileSize = 0;
	                }
	            }         
	            
	        os = FileUtils.openOutput(tempFile, append, DEFAULT_SOCKET_BUFFER_SIZE);
	        
	        //循环写取临时文件中的数据
	        if (os != null && is != null) {
	        	while (true) {
	        		//如果是终止的同时也表示暂停
	        		if(listener.isStop()||listener.isPause()){
	        			break;
	        		}
	        		//读取流中数据
	        		int count = is.read(mFileIOBuffer);
	        		//如果数据读取完毕
	        		if (count <= 0) {
	        			break;
	        		}
	        		//写入临时文件中
	        		os.write(mFileIOBuffer, 0, count);
	        		fileSize += count;
	        		//通知处理器进度
	        		listener.onNotifyProgress(fileSize, totalSize);
	        	}
	        }
	        
            
		    if (os != null) {
		        // Pushes buffered bytes to disk before the early returns, so a paused temp file
		        // holds everything read so far.
		        os.flush();
		    }
	        
            // Pause is tested before stop, so if both flags are set the temp file is kept.
            if (listener.isPause()) {
                Logger.w(TAG, "下载检查发现，任务被暂停，不会删除临时文件---------------");
                return null;
            }
            if (listener.isStop()) {
                Logger.w(TAG, "下载检查发现，任务被终止---------------");
                if (tempFile.exists() && tempFile.isFile()) {
                    tempFile.delete();
                }
                return null; 
            }
            //删除在本地已存在的（老的）文件
            if (imageFile.exists() && imageFile.isFile()) {
            	imageFile.delete();
            }
            // 通知还在下载,重命名缓存文件
            tempFile.renameTo(imageFile);
		} catch (IOException e) {
			Logger.w(TAG,"processData:"+e.getMessage());
			// Only IOException is logged here. Other exceptions propagate without a log entry.
			throw e;
		//一定会执行
		}finally {
	        // Runs on every path, including the early returns, so both streams are closed even
	        // after a pause or stop.
	        IoUtils.closeSilently(os);
	        IoUtils.closeSilently(is);
		}
		return imageFile;
	}
	
    /**
     * 将输入流数据写入文件
     *
     * @param listener 任务监听
     * @param os 本地文件输出流
     * @param is 输入流
     * @param fileSize 已经传入的数据长度
     * @param totalSize 总的数据长度
     * @throws IOException 写入数据时抛出该异常
     */
    private void writeFile(IDataProcessListenerForAdapter listener, OutputStream os, ContentLengthInputStream is, long fileSize,
            long totalSize) throws IOException {

        if (os == null || is == null) {
            return;
        }

        // fileSize is a local copy, so the caller's count is not advanced; only the listener sees
        // the running total.
        while (true) {
            int count = is.read(mFileIOBuffer);
            if (count <= 0) {
                break;
            }

            os.write(mFileIOBuffer, 0, count);
            fileSize += count;
            listener.onNotifyProgress(fileSize, totalSize);
        }
    }	

	@Override
	public Object onPreExecute() {
		return null;
	}

	@Override
	public Object onPostExecute(Object result) {
		return result;
	}
}
