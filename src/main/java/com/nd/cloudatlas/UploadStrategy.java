package com.nd.cloudatlas;

/**
 * When collected data is uploaded: once after start, or also at a fixed interval.
 */
enum UploadStrategy {
    UPLOAD_ON_START, UPLOAD_BY_INTERVAL
}
