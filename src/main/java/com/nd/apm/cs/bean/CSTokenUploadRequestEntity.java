package com.nd.apm.cs.bean;

import java.io.Serializable;

/**
 * Request of a cloud-storage upload; the file and token travel in the uploader itself.
 */
public class CSTokenUploadRequestEntity implements Serializable {
}
