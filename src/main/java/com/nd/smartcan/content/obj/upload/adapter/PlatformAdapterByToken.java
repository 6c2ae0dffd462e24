/*
 * Declares the token-based upload contract, with each method returning a Dentry. It has the same
 * six forms as the session contract, but every method takes an IGetToken where the session version
 * takes a UUID. So no method here receives a parent or dentry UUID; the path forms get a path and
 * the id forms get neither name nor path.
 */
package com.nd.smartcan.content.obj.upload.adapter;

import com.nd.smartcan.content.base.authorize.IGetToken;
import com.nd.smartcan.content.base.authorize.INotify;
import com.nd.smartcan.content.base.bean.Dentry;
import com.nd.smartcan.datatransfer.listener.IDataProcessListenerForAdapter;

import java.io.File;
import java.util.Map;

public abstract class PlatformAdapterByToken extends PlatformAdapter{

	/**
	 * Whole-file forms take no progress listener, unlike the multipart forms below.
	 */
	public abstract Dentry upload(String gcpServer,String dentryUrl, IGetToken iGetToken,
			INotify iNotify,
            String name, String md5, Map<String,Object> tokenParams,
            File srcFile, String objectKey, String bucketName)throws Exception;

	public abstract Dentry uploadCoverByPath(String gcpServer,String dentryUrl, IGetToken iGetToken,
			INotify iNotify,
            String path, String md5, Map<String,Object> tokenParams,
            File srcFile, String objectKey, String bucketName) throws Exception;

	public abstract Dentry uploadCoverById(String gcpServer,String dentryUrl,IGetToken iGetToken, INotify iNotify,
            String md5, Map<String,Object> tokenParams,
            File srcFile, String objectKey, String bucketName) throws Exception;

	/**
	 * Multipart forms add an IDataProcessListenerForAdapter; the rest of their parameters match
	 * the whole-file form of the same name.
	 */
	public abstract Dentry multipartUpload(String gcpServer, String dentryUrl, IGetToken iGetToken,
			INotify iNotify, IDataProcessListenerForAdapter iDataProcessListener,
			String name, String md5, Map<String, Object> tokenParams, File file, String objectKey, String bucketName)
			throws Exception;

	public abstract Dentry multipartUploadCoverByPath(String gcpServer, String dentryUrl, IGetToken iGetToken,
			INotify iNotify, IDataProcessListenerForAdapter iDataProcessListener,
			String path, String md5, Map<String, Object> tokenParams,File file, String objectKey, String bucketName)
			throws Exception;

	public abstract Dentry multipartUploadCoverById(String gcpServer,String dentryUrl,IGetToken iGetToken,
            INotify iNotify,IDataProcessListenerForAdapter iDataProcessListener,
            String md5, Map<String,Object> tokenParams,File file,String objectKey, String bucketName) throws Exception;

}
