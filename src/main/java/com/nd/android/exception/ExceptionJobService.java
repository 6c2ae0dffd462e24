/*
 * A JobScheduler job that uploads stored exceptions on a background thread. onStartJob takes the
 * shared application context and, if no upload is running, submits reportExceptions to
 * MafThreadManager. mRunning keeps a second start from submitting another upload until the running
 * one has called jobFinished and cleared the flag.
 */
package com.nd.android.exception;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.Log;

import com.nd.android.exception.report.AbsReport;
import com.nd.android.exception.report.ReportFactory;
import com.nd.smartcan.commons.util.logger.Logger;
import com.nd.smartcan.commons.util.thread.MafThreadManager;

import java.util.concurrent.atomic.AtomicBoolean;

@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class ExceptionJobService extends JobService {

    private final static String TAG = ExceptionJobService.class.getSimpleName();

    private AtomicBoolean mRunning = new AtomicBoolean(false);

    @Override
    public boolean onStartJob(final JobParameters params) {
        Logger.i(TAG, "ExceptionJobService:  onStartJob");
        final Context context = AppContextHolder.getContext();
        // Returning false tells the scheduler the job is already over, so nothing runs.
        if(context == null){
            Logger.w(TAG,"无法获取context");
            return false;
        }

        // getAndSet tests and sets the flag in one atomic step, so two starts cannot both submit.
        if(!mRunning.getAndSet(true)){
            MafThreadManager.instance().submit(new Runnable() {
                @Override public void run() {
                    reportExceptions(context,params);
                }
            });
        }
        // true means work continues off the main thread until jobFinished is called.
        return true;
    }

    private synchronized void reportExceptions(Context context, final JobParameters params) {
        Log.v(TAG, "Exception JobService report start...");
        // uploadNow returns once the upload is over, so jobFinished is called once below, with or
        // without a report; the report, kept for the process, gets no callback naming this job.
        AbsReport report = ReportFactory.create(context, ExceptionReporter2.getHost(), null);
        if (report != null) {
            report.uploadNow();
        }else {
            ExceptionReporter2.deleteOldestRecords(context,10000);
        }
        // false asks the scheduler not to reschedule this job.
        jobFinished(params, false);
        mRunning.set(false);
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        return false;
    }
}
