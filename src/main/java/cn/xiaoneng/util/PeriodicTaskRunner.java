/*
 * Runs registered Runnables on one shared Timer thread, each at most once per its own interval.
 * getInstance creates the singleton, which schedules itself as the timer's TimerTask to tick every
 * 500 ms after a one-second delay. On each tick, run calls every task whose interval has passed
 * since its recorded last run. addTask and removeTask keep the two concurrent maps in step, and
 * removing the last task cancels the timer and clears the singleton.
 */
package cn.xiaoneng.util;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

public class PeriodicTaskRunner extends TimerTask {
    // 只维护一个全局定时器
    private static PeriodicTaskRunner   instance     = null;
    private Timer                       timer        = null;
    // 最小时间间隔
    final private long                  intervalMillis     = 500;
    // 操作集合
    private Map<Runnable, Long> 	    intervals;
    // 上次调用时间
    private Map<Runnable, Long>         lastRunTimes;

    /**
     * A TimerTask can be scheduled only once, so an instance starts its timer here and, once
     * released, is replaced by a new instance rather than restarted.
     */
    private PeriodicTaskRunner () {intervals = new ConcurrentHashMap<Runnable, Long>();
        lastRunTimes = new ConcurrentHashMap<Runnable, Long>();
        startTimer();
    }

    public static PeriodicTaskRunner getInstance(){
        if (instance == null) {
            instance = new PeriodicTaskRunner();
        }
        return instance;
    }

    private void releaseInstance() {
        if (instance == null) {
            return;
        }
        instance.stopTimer();
        instance = null;
    }

    private void startTimer() {
        if (timer != null) {
            return;
        }
        timer = new Timer();
        // Because ticks come every 500 ms, intervals round up to the next tick: with an interval
        // of 1200 ms, a task that last ran 1000 ms ago is skipped and runs at 1500 ms.
        timer.schedule(this, 1000, intervalMillis);
    }

    private void stopTimer() {
        if (timer == null) {
            return;
        }
        timer.cancel();
        timer = null;
    }

    /**
     * Null tasks, non-positive intervals and tasks already registered are ignored, so an interval
     * can only change by removing the task first.
     */
    public void addTask(Runnable runable, long timeInterval) {
        // 无效数据
        if (runable == null || timeInterval <= 0) {
            return;
        }
        try {
            if(intervals.containsKey(runable)) {
                return;
            }
            Logger2.info("timeinterval:", Long.valueOf(timeInterval).toString());
            intervals.put(runable, timeInterval);
            // A last-run time of 0 makes the task due on the next tick.
            lastRunTimes.put(runable, (long) 0);
        }catch (Exception e){
            ThrowableExtension.printStackTrace(e);
        }
    }

    public void removeTask(Runnable runable) {
        if (runable == null) {
            return;
        }
        try {
            if(!intervals.containsKey(runable)) {
                return;
            }
            Logger2.info("removeRunable:", runable.getClass().toString());
            intervals.remove(runable);
            if(lastRunTimes.containsKey(runable)){
                lastRunTimes.remove(runable);
            }
            // After the last task is removed, this object never ticks again, so callers must go
            // through getInstance to get a fresh runner.
            if(intervals.size() == 0){
                releaseInstance();
            }
        }catch (Exception e){
            ThrowableExtension.printStackTrace(e);
        }
    }

    @Override
    public void run() {
        try {
            if (intervals == null || intervals.size() <= 0) {
                return;
            }
            long currentTime = System.currentTimeMillis();
            // A ConcurrentHashMap key set can be iterated while other threads add or remove tasks.
            for (Runnable runable : intervals.keySet()) {
                if (runable == null) {
                    continue;
                }
                Long interval = intervals.get(runable);
                if (interval == null) {
                    continue;
                }
                Long lastRun = lastRunTimes.get(runable);
                // The time is recorded before the call, so a task that throws still waits its full
                // interval; the exception also ends this pass, and the remaining tasks wait for
                // the next tick.
                if (lastRun == null || currentTime - lastRun > interval) {
                    lastRunTimes.put(runable, currentTime);
                    runable.run();
                }
            }
        }catch (Exception e){
            ThrowableExtension.printStackTrace(e);
        }
    }
}
