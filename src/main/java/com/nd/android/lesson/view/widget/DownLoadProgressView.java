/*
 * Shows one download's state as a status icon, a text line and a rectangular progress bar, or only
 * the file size once the download is complete. setDownloadData first restores the progress layout
 * and clears the warning, then applies exactly one state branch, so a reused view does not keep a
 * previous item's complete or failed look. The icon's image level encodes the state: 0 not
 * downloaded, 1 downloading, preparing or undefined, 2 waiting, 4 failed, and 3 for any other
 * status, which is shown as paused.
 */
package com.nd.android.lesson.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nd.android.lesson.R;
import com.nd.android.lesson.download.DownloadStatus2;
import com.nd.hy.android.download.core.data.model.DownloadStatus;
import com.nd.hy.android.hermes.assist.util.StoreUtil;
import com.nd.hy.android.hermes.assist.view.d.ThemeManager;
import com.nd.hy.android.hermes.assist.view.widget.DownloadRectProgressBar;

public class DownLoadProgressView extends RelativeLayout {


    /**
     * Kept for the string lookups in setDownloadData.
     */
    private Context context;
    private DownloadRectProgressBar progressBar;
    private TextView progressText;
    private ImageView statusIcon;
    private RelativeLayout progressContainer;
    private TextView completeText;

    public DownLoadProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        inflate(context, R.layout.widget_download_progress, this);


        progressBar = (DownloadRectProgressBar) findViewById(R.id.rrpb_progressbar);
        progressText = (TextView) findViewById(R.id.tv_progress);
        statusIcon = (ImageView) findViewById(R.id.iv_download_status);
        // Level 0 is the not-downloaded look until data is set.
        statusIcon.setImageLevel(0);

        progressContainer = (RelativeLayout) findViewById(R.id.rl_download_progress);
        completeText = (TextView) findViewById(R.id.tv_download_complete);
    }

    public void setDownloadData(DownloadStatus2 downloadInfo) {
        progressContainer.setVisibility(VISIBLE);
        completeText.setVisibility(GONE);
        progressBar.setWarning(false);

        // Null means no download record: not-downloaded text in gray and an empty bar.
        if (downloadInfo == null) {
            statusIcon.setImageLevel(0);
            progressText.setText(context.getString(R.string.not_download));
            progressText.setTextColor(ThemeManager.getThemeColor(R.attr.common_black_38_gray_16));

            progressBar.setProgress(0);

        } else {
            // A non-null downloadInfo is expected to carry a non-null status, since the branches
            // below call it directly.
            DownloadStatus status = downloadInfo.getDownloadStatus();
            // Checked first, so a failure takes precedence over every other state check.
            if (status.isError()) {
                statusIcon.setImageLevel(4);
                progressText.setText(context.getString(R.string.download_fail));
                progressText.setTextColor(ThemeManager.getThemeColor(R.attr.lesson_round_rect_progressbar_warning));

                // A failed download keeps its partial progress, drawn in warning style.
                progressBar.setWarning(true);
                progressBar.setProgress(downloadInfo.getProgress());
            } else if (status.isCompleted()) {
                progressContainer.setVisibility(GONE);
                completeText.setVisibility(VISIBLE);
                completeText.setText(StoreUtil.formatSizeStr(downloadInfo.getSize()));
            } else if (status.isDownloading() || status.isPreparing() || DownloadStatus.STATUS_UNDEFINED == status) {
                statusIcon.setImageLevel(1);

                int progress = downloadInfo.getProgress();
                // Progress is clamped only in this branch: -5 shows as 0 and 130 as 100; the
                // failed and paused branches pass the raw value to the bar.
                if (progress < 0) {
                    progress = 0;
                } else if (progress > 100) {
                    progress = 100;
                }
                progressText.setText(String.format(context.getString(R.string.download_progress), progress));
                progressText.setTextColor(ThemeManager.getThemeColor(R.attr.color_question_position));

                progressBar.setProgress(progress);
            } else if (status.isWaiting()) {
                statusIcon.setImageLevel(2);

                progressText.setText(context.getString(R.string.download_wait));
                progressText.setTextColor(ThemeManager.getThemeColor(R.attr.color_question_position));

                progressBar.setProgress(0);
            } else {
                // Any status not matched above, paused included, ends up here with the paused
                // text.
                statusIcon.setImageLevel(3);
                progressText.setText(context.getString(R.string.download_pause));
                progressText.setTextColor(ThemeManager.getThemeColor(R.attr.color_question_position));
                progressBar.setProgress(downloadInfo.getProgress());
            }
        }
    }
}
