/*
 * Scheduled job that registers push when the device has a connection and unregisters it when it
 * does not.
 */
package cn.xiaoneng.xpush.pushxiaoneng;

import android.app.job.JobParameters;
import android.app.job.JobService;

import cn.xiaoneng.util.Logger2;
import cn.xiaoneng.xpush.manager.NetworkStatus;

/**
 * 作业调度：根据网络状态注册或注销推送
 */
public class XpushJobService extends JobService {
    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        if(NetworkStatus.isConnected(this.getApplicationContext())){
            Logger2.debug("InternetStatus.isConnected=true");
            PushHelper.register(this.getApplicationContext());
        }else{
            Logger2.debug("InternetStatus.isConnected=false");
            PushHelper.unregister();
        }
        // Returning false means the work finished synchronously, so jobFinished is not needed.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        // Returning true asks the scheduler to reschedule the job if it is stopped early.
        return true;
    }
}
