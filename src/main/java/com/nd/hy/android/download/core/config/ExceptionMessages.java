/*
 * Caches localized download error messages in static fields, read from string resources once
 * initMessages receives a Context. Exception subclasses such as FileSizeInvalidException read
 * these fields in their constructors. initMessages must therefore run first, as
 * DownloadService.onCreate does, or those exceptions carry a null message.
 */
package com.nd.hy.android.download.core.config;

import android.content.Context;

import com.nd.hy.android.download.core.R;

@SuppressWarnings("unused")
public class ExceptionMessages {

    // 下载异常信息
    public static String repositoryErrorMessage;
    public static String fileIncompleteMessage;
    public static String networkErrorMessage;
    public static String resourceUnreachableMessage;
    public static String serverErrorMessage;
    public static String storageNotEnoughMessage;
    public static String networkStateErrorMessage;
    public static String fileSizeErrorMessage;
    public static String unknownErrorMessage;

    /**
     * Overwrites all nine fields from the given Context's resources on every call, so a repeat
     * call replaces the cached text.
     */
    public static void initMessages(Context context){
        fileIncompleteMessage = context.getString(R.string.dl_exception_file_incomplete);
        networkErrorMessage = context.getString(R.string.dl_exception_network_error);
        resourceUnreachableMessage = context.getString(R.string.dl_exception_resource_cannot_reach);
        serverErrorMessage = context.getString(R.string.dl_exception_server_error);
        storageNotEnoughMessage = context.getString(R.string.dl_exception_storage_not_enough);
        repositoryErrorMessage = context.getString(R.string.dl_exception_repository_error);
        networkStateErrorMessage = context.getString(R.string.dl_exception_network_state_error);
        fileSizeErrorMessage = context.getString(R.string.dl_exception_file_size_error);
        unknownErrorMessage = context.getString(R.string.dl_exception_unknown_error);
    }
}
