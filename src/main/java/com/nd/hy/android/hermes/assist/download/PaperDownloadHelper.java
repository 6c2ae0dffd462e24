/*
 * Downloads exam papers as PDFs with resume support, tracks their state and opens them in a
 * viewer. download() names the file from the paper and the session start time, sends a Range
 * request from the existing file length, shows progress on a TextView and saves the PaperModel
 * through ActiveAndroid once done. checkDownloadState() decides completion from a saved record or
 * by comparing local length with the remote Content-Length, and showDownloadState() runs that
 * check in a SafeAsyncTask and then updates the view. queryDownloadedPapers() finds records by the
 * same uid that download() stamps, so both must use AssistSession's start time.
 */
package com.nd.hy.android.hermes.assist.download;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.widget.TextView;

import com.activeandroid.query.Select;
import com.nd.hy.android.hermes.assist.AssistSession;
import com.nd.hy.android.hermes.assist.R;
import com.nd.hy.android.hermes.assist.model.PaperModel;
import com.nd.hy.android.hermes.assist.util.CommonUtils;
import com.nd.hy.android.hermes.assist.util.TimeUtil;
import com.nd.hy.android.hermes.assist.view.d.ThemeManager;
import com.nd.sdp.networkmonitor.urlconnection.UrlConnectionDelegate;
import com.nd.smartcan.frame.util.AppContextUtils;
import com.nd.smartcan.frame.util.SafeAsyncTask;
import com.rxjava.rxlife.RxLife;


import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import rxhttp.wrapper.entity.Progress;
import rxhttp.wrapper.param.RxHttp;

/**
 * 支持断点续传的下载</br>
 */
public class PaperDownloadHelper {

    /**
     * 下载文件</br>
     *
     * @param paperModel 要下载的试卷
     */
    @SuppressLint("CheckResult")
    public static void download(TextView downloadState, PaperModel paperModel) {
        if (paperModel == null) {
            return;
        }

        // The uid is the session start time, which is the key queryDownloadedPapers() filters on.
        paperModel.setUid(AssistSession.getInstance().getStartTime());
        final String localPath = buildLocalPath(paperModel);
        // A missing file gives length 0, so a first download requests from byte 0; a partial file
        // resumes at its current length.
        final long downloadedSize = new File(localPath).length(); // 已经下载的字节数
        // 开始下载
        final long[] fileSize = new long[1];
        RxHttp.get(paperModel.getDownloadUrl())
                .setRangeHeader(downloadedSize) // 设置已下载字节数
                .asDownloadProgress(localPath, downloadedSize) // 保存本地路径
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(progress -> {
                    int currentProgress = progress.getProgress(); // 当前进度
                    long currentSize = progress.getCurrentSize(); // 当前已下载的字节大小
                    long totalSize = progress.getTotalSize(); // 要下载的总字节大小
                    Log.d("PaperDownloadHelper", "currentProgress=" + currentProgress);
                    Log.d("PaperDownloadHelper", "currentSize=" + currentSize);
                    // Only in-progress values update the label; -1 and 100 are skipped, so the
                    // finished text set in subscribe is not overwritten.
                    if (currentProgress != -1 && currentProgress != 100) {
                        downloadState.setText("" + currentProgress + "%)");
                        downloadState.setBackgroundResource(R.drawable.btn_go_login_selector);
                        downloadState.setTextColor(ThemeManager.getThemeColor(R.attr.primary_textcolor));
                    }

                    if (currentProgress == 100) {
                        // The total size is captured here because the completed result passed to
                        // subscribe carries only the path, not the size.
                        fileSize[0] = totalSize;
                    }
                })
                .filter((Predicate<Progress<String>>) Progress::isCompleted)
                .map((Function<Progress<String>, Object>) Progress::getResult)
                .as(RxLife.as(downloadState))
                .subscribe(result -> {
                    // Runs once, after filter lets through only the completed progress item; the
                    // escaped text is shown as the finished label.
                    downloadState.setText("\u5df2\u4e0b\u8f7d,\u53bb\u67e5\u770b\u8bd5\u5377");
                    paperModel.setLocalPath(localPath);
                    paperModel.setLoadDate(TimeUtil.longToString(System.currentTimeMillis(), "yyyy.MM.dd"));
                    paperModel.setDonwloadCompleted(true);
                    paperModel.setFileSize(fileSize[0]);
                    // Saving the record makes checkDownloadState() treat this paper as complete
                    // without a network check.
                    paperModel.save(); // 保存下载记录
                }, throwable -> Log.d("PaperDownloadHelper", String.valueOf(throwable.getMessage())));

    }

    /**
     * Builds external-cache/paper/<title>_<paperId>_<version>_<startTime>.pdf, so the same paper
     * in another session or version gets a separate file.
     */
    @NonNull
    private static String buildLocalPath(PaperModel paperModel) {
        return AppContextUtils.getContext().getExternalCacheDir() + File.separator + "paper/"
                + toFileNamePart(paperModel.getTitle())
                + "_" + paperModel.getPaperId()
                + "_" + paperModel.getVersion()
                + "_" + AssistSession.getInstance().getStartTime()
                + ".pdf";
    }

    /**
     * Replaces both slash kinds so a title cannot add directory levels, e.g. "Unit 1/Part A"
     * becomes "Unit 1_Part A"; a null title becomes the text "null".
     */
    private static String toFileNamePart(String value) {
        return String.valueOf(value).replace('/', '_').replace('\\', '_');
    }

    /**
     * True for any existing file at the built path, including a partially downloaded one.
     */
    public static boolean isDownloaded(PaperModel paperModel) {
        final String localPath = buildLocalPath(paperModel);
        return new File(localPath).exists();
    }

    /**
     * Makes a blocking HTTP connection just to read Content-Length, so it must run off the main
     * thread; an IOException leaves the result at 0.
     */
    private static long fetchContentLength(String downloadUrl) {
        URL url = null;// 取得资源对象
        try {
            url = new URL(downloadUrl);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        HttpURLConnection huc = null;// 生成连接对象
        int length = 0;
        try {
            huc = (HttpURLConnection) UrlConnectionDelegate.openConnection(url.openConnection());
            // getContentLength() gives -1 when the server sends no length or it does not fit an
            // int.
            length = huc.getContentLength();// 取回文件大小
            Log.d("PaperDownloadHelper", "\u6587\u4ef6\u5927\u5c0f\u4e3a\uff1a" + length + "btye");
        } catch (IOException e) {
            e.printStackTrace();
        }
        return length;
    }

    /**
     * Blocking call, since it may query the database and open a network connection.
     */
    public static boolean checkDownloadState(PaperModel paperModel) {
        if (!isDownloaded(paperModel)) {
            return false;
        }
        // 首先查找数据库中是否有记录
        PaperModel tempPaperModel = new Select()
                .from(PaperModel.class)
                .where("paperId=?", paperModel.getPaperId())
                .executeSingle();
        // Any saved record with this paperId counts as complete, without comparing file sizes.
        if (tempPaperModel != null) { // 有下载记录
            paperModel.setLocalPath(tempPaperModel.getLocalPath());
            paperModel.setDonwloadCompleted(true);
            return true;
        }

        final String localPath = buildLocalPath(paperModel);
        final long downloadedSize = new File(localPath).length(); // 已经下载的字节数
        final long fileSize = fetchContentLength(paperModel.getDownloadUrl());
        // An unknown size (0 or -1) never counts as complete, so the file is treated as partial.
        final boolean downloadCompleted = fileSize > 0 && downloadedSize >= fileSize;
        if (!downloadCompleted) { // 没有下载完毕
            // Example: 512 bytes on disk against a 2048-byte remote file gives ratio 0.25, passed
            // to formatPercentNumber with 1 as its second argument.
            double ratio = fileSize > 0 ? (double) downloadedSize / fileSize : 0;
            paperModel.setHasLoadProgress(CommonUtils.formatPercentNumber(ratio, 1));
        }
        if (downloadCompleted) {
            paperModel.setLocalPath(localPath);
        }
        paperModel.setDonwloadCompleted(downloadCompleted);
        return downloadCompleted;
    }

    /**
     * @param paperModel    要判断的Model
     * @param downloadState 下载状态控件
     */
    @SuppressLint("CheckResult")
    public static void showDownloadState(PaperModel paperModel, final TextView downloadState) {
        // call() does the blocking check and onSuccess() applies it to the view;
        // checkDownloadState() also fills paperModel, which updateView reads.
        new SafeAsyncTask<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return checkDownloaded();
            }

            @Override
            protected void onSuccess(Boolean downloaded) throws Exception {
                updateView(downloaded);
            }

            public Boolean checkDownloaded() throws Exception {
                return checkDownloadState(paperModel);
            }

            protected void updateView(Boolean downloaded) throws Exception {
                // The base onSuccess runs first, then the view is changed only for incomplete
                // downloads; completed papers leave the label untouched.
                super.onSuccess(downloaded);
                if (downloadState == null) {
                    return;
                }
                if (!paperModel.isDonwloadCompleted()) {
                    downloadState.setText(String.format("\u5df2\u5b8c\u6210%s,\u7ee7\u7eed\u4e0b\u8f7d", paperModel.getHasLoadProgress()));
                    downloadState.setBackgroundResource(R.drawable.btn_go_login_selector);
                    downloadState.setTextColor(ThemeManager.getThemeColor(R.attr.primary_textcolor));
                }
            }
        }
                .execute();
    }

    public static List<PaperModel> queryDownloadedPapers() {
        return new Select()
                .from(PaperModel.class)
                .where("uid=?", AssistSession.getInstance().getStartTime())
                .execute();
    }

    /**
     * Expects paperModel's local path to be set, as download() and checkDownloadState() do.
     */
    public static void openPdf(Context context, PaperModel paperModel) {
        File file = new File(paperModel.getLocalPath());
        Uri uri = null;
        if (Build.VERSION.SDK_INT >= 24) {
            // 需要引入android.support.v4.content.FileProvider
            // 需要在AndroidManifest.xml中添加provider
            uri = FileProvider.getUriForFile(
                    AppContextUtils.getContext(),
                    AppContextUtils.getContext().getPackageName() + ".fileProvider",
                    file);
        } else {
            uri = Uri.fromFile(file);
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // NEW_TASK lets a non-Activity context start the viewer, and the grant flags let the
        // viewer open the content URI.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.setDataAndType(uri, "application/pdf");
        context.startActivity(intent);
    }

}
