/*
 * Jackson-mapped progress record for a multipart upload. It holds the upload id, the token
 * returned by the initiate step and the etags gathered so far, each under the snake_case key given
 * in its annotation.
 */
package com.nd.smartcan.content.obj.upload.adapter;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.nd.smartcan.content.s3.model.S3UpLoadToken;

import java.util.ArrayList;

public class S3UploadStatus {
	@JsonProperty("upload_id")
	private String upload_id = null;
	private static final String KEY_UPLOAD_ID = "upload_id";

	@JsonProperty("init_token")
	private S3UpLoadToken init_token = null;
	private static final String KEY_INIT_TOKEN = "init_token";

	/**
	 * The list starts null, not empty, so getEtags returns null until setEtags supplies a list.
	 */
	@JsonProperty("etags")
	private ArrayList<String> etags = null;
	private static final String KEY_ETAGS = "etags";

	public String getUpload_id() {
		return upload_id;
	}
	public void setUpload_id(String upload_id) {
		this.upload_id = upload_id;
	}
	public S3UpLoadToken getInit_token() {
		return init_token;
	}
	public void setInit_token(S3UpLoadToken init_token) {
		this.init_token = init_token;
	}
	public ArrayList<String> getEtags() {
		return etags;
	}
	public void setEtags(ArrayList<String> etags) {
		this.etags = etags;
	}
}
