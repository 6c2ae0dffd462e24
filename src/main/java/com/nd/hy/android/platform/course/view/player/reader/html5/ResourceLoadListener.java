/*
 * Callbacks that DocumentCache delivers on the main thread, carrying either the unzipped directory
 * or the failure.
 */
package com.nd.hy.android.platform.course.view.player.reader.html5;

public interface ResourceLoadListener {

    /**
     * 解压成功的回调
     *
     * @param outputDir 解压后的地址
     */
    public void onUnzipSuccess(String outputDir);


    /**
     * 解压失败的回调
     */
    public void onUnzipFailed(Throwable throwable);


}
