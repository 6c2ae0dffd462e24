/*
 * Declares the session-based upload contract, with each method returning a Dentry. The whole-file
 * and multipart uploads each come in three forms: a parent UUID with a name, a parent UUID with a
 * path, or a dentry UUID alone. Every form also takes the gcpServer and dentryUrl addresses, an
 * INotify, md5, the tokenParams map, the file, the objectKey and the bucketName.
 */
package com.nd.smartcan.content.obj.upload.adapter;

import com.nd.smartcan.content.base.authorize.INotify;
import com.nd.smartcan.content.base.bean.Dentry;
import com.nd.smartcan.datatransfer.listener.IDataProcessListenerForAdapter;

import java.io.File;
import java.util.Map;
import java.util.UUID;

public abstract class PlatformAdapterBySession extends PlatformAdapter{

	/**
	 * Among the methods here, only the multipart forms take an IDataProcessListenerForAdapter. The
	 * three whole-file forms below take none.
	 */
	public abstract Dentry multipartUpload(String gcpServer, String dentryUrl, UUID parentID,
			INotify iNotify, IDataProcessListenerForAdapter iDataProcessListener,
			String name, String md5, Map<String, Object> tokenParams, File file, String objectKey, String bucketName)
			throws Exception;

	public abstract Dentry multipartUploadCoverByPath(String gcpServer, String dentryUrl, UUID parentID,
			INotify iNotify, IDataProcessListenerForAdapter iDataProcessListener,
			String path, String md5, Map<String, Object> tokenParams,File file, String objectKey, String bucketName)
			throws Exception;

	/**
	 * This form takes no parent UUID and no name or path, only the dentryId of the target.
	 */
	public abstract Dentry multipartUploadCoverById(String gcpServer,String dentryUrl,UUID dentryId,
            INotify iNotify,IDataProcessListenerForAdapter iDataProcessListener,
            String md5, Map<String,Object> tokenParams,File file,String objectKey, String bucketName) throws Exception;

	public abstract Dentry upload(String gcpServer,String dentryUrl, UUID parentID,
			INotify iNotify,
            String name, String md5, Map<String,Object> tokenParams,
            File srcFile, String objectKey, String bucketName)throws Exception;

	public abstract Dentry uploadCoverByPath(String gcpServer,String dentryUrl, UUID parentID,
			INotify iNotify,
            String path, String md5, Map<String,Object> tokenParams,
            File srcFile, String objectKey, String bucketName) throws Exception;

	public abstract Dentry uploadCoverById(String gcpServer,String dentryUrl,UUID dentryId, INotify iNotify,
            String md5, Map<String,Object> tokenParams,
            File srcFile, String objectKey, String bucketName) throws Exception;
}
