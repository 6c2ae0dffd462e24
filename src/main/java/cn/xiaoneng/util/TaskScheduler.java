/*
 * Runs registered Runnables on this instance's own Timer, each at most once per its own interval,
 * with ticks every 1600 ms. addTask creates the TimerTask lazily, and removeTask cancels it when
 * the last task goes. The Timer object itself stays, so a later addTask schedules a fresh
 * TimerTask on it. runTasks applies the due check using the two concurrent maps.
 */
package cn.xiaoneng.util;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 按各自的时间间隔周期执行已登记的任务
 */
public class TaskScheduler{


    private Timer timer = new Timer();
    private TimerTask task = null;
    // 最小时间间隔
    final private long intervalMillis     = 1600;
    // 操作集合
    private Map<Runnable, Long> 	    intervals;
    // 上次调用时间
    private Map<Runnable, Long>         lastRunTimes;

    public TaskScheduler(){
        intervals = new ConcurrentHashMap<Runnable, Long>();
        lastRunTimes = new ConcurrentHashMap<Runnable, Long>();
    }

    private void startTask() {
        if (task != null) {
            return;
        }
        // A new TimerTask is built each time because a cancelled TimerTask cannot be scheduled
        // again.
        task = new TimerTask() {
            @Override
            public void run() {
                runTasks();
            }
        };
        timer.schedule(task, 1000, intervalMillis);
    }

    private void stopTask() {
        if (task == null) {
            return;
        }
        task.cancel();
        task = null;
    }

    public void addTask(Runnable runable, long timeInterval) {
        try {
            // startTask runs before the input checks, so even an ignored call starts the ticks;
            // with no tasks, each tick returns at once.
            startTask();
            // 无效数据
            if (runable == null || timeInterval <= 0) {
                return;
            }
            if(intervals.containsKey(runable)) {
                return;
            }
            intervals.put(runable, timeInterval);
            lastRunTimes.put(runable, (long) 0);
        }catch (Exception e){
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
            Logger2.debug("removeRunable:", runable.getClass().toString());
            intervals.remove(runable);
            if(lastRunTimes.containsKey(runable)){
                lastRunTimes.remove(runable);
            }
            // Cancelling when the map is empty stops the ticks, and the next addTask restarts them
            // after another one-second delay.
            if(intervals.size() == 0){
                stopTask();
            }
        }catch (Exception e){
            Logger2.fatal("Exception", e.toString());
        }
    }

    public void runTasks() {
        try {
            if (intervals == null || intervals.size() <= 0) {
                return;
            }
            long currentTime = System.currentTimeMillis();
            for (Runnable runable : intervals.keySet()) {
                if (runable == null) {
                    continue;
                }
                Long interval = intervals.get(runable);
                if (interval == null) {
                    continue;
                }
                Long lastRun = lastRunTimes.get(runable);
                // With 1600 ms ticks, a task with a 2000 ms interval is skipped at 1600 ms after
                // its last run and runs at 3200 ms. A task that throws ends this pass, and the
                // others wait for the next tick.
                if (lastRun == null || currentTime - lastRun > interval) {
                    lastRunTimes.put(runable, currentTime);
                    runable.run();
                }
            }
        }catch (Exception e){
            Logger2.fatal("", e.toString());
        }
    }
}
