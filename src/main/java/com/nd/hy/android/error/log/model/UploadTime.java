package com.nd.hy.android.error.log.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

/**
 * Time of the last successful automatic upload (upload strategy 1: at most once a day).
 */
@Table(name = "ErrorLogUploadTime")
public class UploadTime extends Model {
    @Column(name = "lastUploadTime")
    public long lastUploadTime;
}
