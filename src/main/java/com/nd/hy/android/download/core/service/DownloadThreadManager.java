/*
 * Schedules download tasks onto a thread pool, keeping at most maxThreadCount of them in the
 * running list and holding the rest in a FIFO waiting queue. The manager is itself a thread. Once
 * started, its run loop takes the next waiting worker whenever the running list has room, records
 * it as running and hands it to the executor. The start, add, pause, delete and redownload methods
 * are synchronized on the manager and move workers between the queue and the running list, saving
 * each status change on the DownloadTask and broadcasting it. A read/write lock guards the running
 * list, which the loop, the callers and the worker callbacks all change; workers remove themselves
 * on completion, error or network failure.
 */
package com.nd.hy.android.download.core.service;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.Log;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.nd.hy.android.download.core.utils.StorageUtils2;
import com.nd.hy.android.download.core.data.dao.TaskDao;
import com.nd.hy.android.download.core.data.model.DownloadResource;
import com.nd.hy.android.download.core.data.model.DownloadStatus;
import com.nd.hy.android.download.core.data.model.DownloadTask;
import com.nd.hy.android.download.core.service.task.TaskFactory;
import com.nd.hy.android.download.core.service.task.TaskFactoryHolder;
import com.nd.hy.android.download.core.service.task.base.BaseTask;
import com.nd.hy.android.download.core.service.task.base.TaskListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * 该类管理下载和任务队列，要确保只有一个该类的实例，避免出现并发问题
 */
class DownloadThreadManager extends Thread {
    private static final String TAG = "b";
    /**
     * Names each pool thread with a counter starting at 1. The counter lives in this static
     * factory, so numbering carries on across executors rebuilt by restartIfStopped and across
     * manager instances.
     */
    private static final ThreadFactory THREAD_FACTORY = new ThreadFactory() {
        private final AtomicInteger threadCounter = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable r) {
            String name = "HyDownloadThread" + " #" + threadCounter.getAndIncrement();
            Log.d(TAG, "create thread: " + name);
            return new Thread(r, name);
        }
    };

    private Context context;
    /**
     * 允许最大的同时下载线程数
     */
    private int maxThreadCount = 3;

    /**
     * 线程池执行类
     */
    private volatile ThreadPoolExecutor executor;
    /**
     * 等待队列
     */
    private TaskQueue taskQueue = new TaskQueue();
    /**
     * 正在下载的线程列表
     */
    private List<BaseTask> runningWorkers = new ArrayList<BaseTask>();
    /**
     * 读写锁，支持读线程并发操作，避免读操作和写操作线程间竞争
     */
    private ReadWriteLock lock = new ReentrantReadWriteLock();
    private Lock readLock = lock.readLock();
    private Lock writeLock = lock.writeLock();

    /**
     * 管理器启动标记
     */
    private Boolean running = false;

    public DownloadThreadManager(Context context) {
        this.context = context;
        // With a SynchronousQueue and no maximum, execute hands each runnable to an idle thread or
        // creates a new one, so concurrency is limited by the running list, not by the pool. A
        // later setMaxDownloadThreadCount changes only that list limit, because this pool keeps
        // its core size until restartIfStopped builds a new one.
        executor = new ThreadPoolExecutor(maxThreadCount, Integer.MAX_VALUE, 60, TimeUnit.SECONDS, new SynchronousQueue<Runnable>(), THREAD_FACTORY);
        executor.allowCoreThreadTimeOut(true);
    }

    /**
     * 开启下载管理器
     */
    public synchronized void startManager() {
        running = true;
        // Thread.start works once per instance; a second call on the same manager throws
        // IllegalThreadStateException.
        start();
    }

    /**
     * 停止所有下载，并停止下载管理器
     */
    public synchronized void stopManager() {
        // Pausing first cancels the running workers and empties the queue. shutdown then lets
        // already-submitted runnables finish but refuses new ones, and clearing running ends the
        // run loop only after its current take returns.
        pauseAll();
        executor.shutdown();
        running = false;
    }

    /**
     * 下载管理器启动状态
     *
     * @return 如果管理器启动，返回TRUE
     */
    public synchronized boolean isRunning() {
        return running;
    }

    /**
     * 设置最大同时下载线程数；管理器运行中时不可修改
     *
     * @param maxDownloadThreadCount 最大同时下载线程数
     */
    public void setMaxDownloadThreadCount(int maxDownloadThreadCount) {
        // Ignored with a warning once the manager has started, because take and enqueue compare
        // against this limit while the loop runs.
        if (running) {
            Log.w("DownloadThreadManager", "DownloadThreadManager is running, maxDownloadThreadCount cannot be modified!");
            return;
        }
        maxThreadCount = maxDownloadThreadCount;
    }

    @Override
    public void run() {
        super.run();
        while (running) {
            // take blocks until the running list is below the limit and a worker is waiting. The
            // worker is added to the list before execute, so the next take already counts its slot
            // as used.
            BaseTask baseTask = taskQueue.take();
            writeLock.lock();
            runningWorkers.add(baseTask);
            writeLock.unlock();
            executor.execute(baseTask);
        }
    }

    /**
     * 开始下载指定的task
     *
     * @param taskIds 下载task的任务ID
     */
    public synchronized void startDownloads(@NonNull List<Long> taskIds) {
        // 首先过滤无法提交的下载任务taskId
        TaskListUtils.removeIncompleteTasks(taskIds);
        // A pool shut down by stopManager would reject execute with RejectedExecutionException, so
        // it is rebuilt first.
        restartIfStopped();
        // 如果有剩余的下载位置，就占满
        int i = 0;
        // Up to maxThreadCount ids are started at once even when no slot is free. Ids already
        // running are skipped but still use one of these positions. Each new worker is appended,
        // and when the list exceeds the limit the oldest worker is cancelled and a new worker for
        // its task is queued. Example with limit 3: A, B and C are running and D is started; the
        // list briefly holds four, so A is cancelled and requeued, leaving B, C and D. The index i
        // carries over into the second loop.
        for (; i < maxThreadCount && i < taskIds.size(); i++) {
            long taskId = taskIds.get(i);
            // 如果已经在下载，那么忽略
            if (isTaskRunning(taskId)) {
                continue;
            }
            // A queued worker for the same id is dropped first so the run loop cannot start the
            // task a second time.
            removeQueuedTask(taskId);
            writeLock.lock();
            BaseTask worker = createWorker(taskId);
            runningWorkers.add(worker);
            executor.execute(worker);
            if (runningWorkers.size() > maxThreadCount) {
                BaseTask baseTask = runningWorkers.remove(0);
                baseTask.cancel();
                taskQueue.enqueue(createWorker(baseTask.getTaskId()));
            }
            writeLock.unlock();
        }
        // 如果没有剩余的下载位置，那么进入等待下载位置队列
        for (; i < taskIds.size(); i++) {
            long taskId = taskIds.get(i);
            // 如果已经在队列，那么忽略
            if (isTaskQueued(taskId)) {
                continue;
            }
            // enqueueTask can drop the id when storage is not ready, and only a log entry records
            // that.
            enqueueTask(taskId);
        }
    }

    /**
     * 新增下载任务
     *
     * @param taskIds 任务ID
     */
    public synchronized void addDownloads(@NonNull List<Long> taskIds) {
        // Only queues tasks and never displaces a running worker; ids already running or queued
        // are skipped, so repeated calls add no duplicates.
        TaskListUtils.removeIncompleteTasks(taskIds);
        for (long taskId : taskIds) {
            // 如果已经在下载或者已经在队列
            if (isTaskRunning(taskId) || isTaskQueued(taskId)) {
                continue;
            }
            enqueueTask(taskId);
        }
    }

    private synchronized void enqueueTask(long taskId) {
        // Both storage checks must pass or the id is dropped, with no status change and no event.
        if (!StorageUtils2.isExternalStorageMounted()) {
            Log.e(TAG, "SDCard is not found, cannot add download thread");
            return;
        }
        if (!StorageUtils2.isStorageReady()) {
            Log.e(TAG, "SDCard is not writable, cannot add download thread");
            return;
        }
        BaseTask worker = createWorker(taskId);
        // 进入等待下载位置队列
        enqueueWorker(worker);
    }

    private synchronized void restartIfStopped() {
        // Only a shut-down executor is replaced. The new pool takes the current maxThreadCount,
        // and running is set true again.
        if (executor.isShutdown()) {
            executor = new ThreadPoolExecutor(maxThreadCount, Integer.MAX_VALUE, 60, TimeUnit.SECONDS, new SynchronousQueue<Runnable>(), THREAD_FACTORY);
            executor.allowCoreThreadTimeOut(true);
            running = true;
        }
    }

    private void enqueueWorker(BaseTask worker) {
        restartIfStopped();
        taskQueue.enqueue(worker);
        // The manager thread is started the first time a worker is queued while the thread is not
        // alive.
        if (!isAlive()) {
            startManager();
        }
    }

    /**
     * 暂停指定任务的下载
     *
     * @param taskIds 任务ID
     */
    public synchronized void pauseDownloads(@NonNull List<Long> taskIds) {
        TaskListUtils.removeNonPausedTasks(taskIds);
        pauseTasks(taskIds);
    }

    private synchronized void pauseTasks(@NonNull List<Long> taskIds) {
        for (long taskId : taskIds) {
            // There are three cases: a running worker is cancelled, a queued one is removed, and
            // otherwise a stored task that is not completed is still set to paused. Each path
            // saves the status and sends a pause event.
            if (removeRunningTask(taskId)) {
                DownloadTask task = TaskDao.findTask(taskId);
                setTaskStatus(task, DownloadStatus.STATUS_PAUSE);
            } else {
                if (removeQueuedTask(taskId)) {
                    DownloadTask task = TaskDao.findTask(taskId);
                    setTaskStatus(task, DownloadStatus.STATUS_PAUSE);
                } else {
                    // 这种情况可能是task状态为非下载，但仍调用了pause
                    DownloadTask task = TaskDao.findTask(taskId);
                    // Leaves a task alone when it is missing from storage or already completed.
                    if (task != null && !task.isCompleted()) {
                        Log.w(TAG, "error status" + task.getStatus().toString() + ", set task to pause status ");
                        setTaskStatus(task, DownloadStatus.STATUS_PAUSE);
                    }
                }
            }
        }
    }

    /**
     * 暂停全部下载和等待中的任务
     */
    public synchronized void pauseAll() {
        // The user pause and the two network pauses differ only in the status saved and broadcast.
        pauseAllWithStatus(DownloadStatus.STATUS_PAUSE);
    }

    /**
     * 网络切换状态暂停全部下载和等待中的任务，即非用户操作暂停
     */
    public synchronized void pauseAllForNetworkChange() {
        pauseAllWithStatus(DownloadStatus.STATUS_PAUSE_FOR_NETWORK_CHANGE);
    }

    /**
     * 网络状态暂停全部下载和等待中的任务，即非用户操作暂停
     */
    public synchronized void pauseAllForNetwork() {
        pauseAllWithStatus(DownloadStatus.STATUS_PAUSE_FOR_NETWORK);
    }

    private void pauseAllWithStatus(DownloadStatus status) {
        // Holding the write lock blocks take, which needs the read lock, so the run loop cannot
        // move a worker from the queue to the running list during this pass. Queued workers are
        // dropped without cancel because they never ran.
        writeLock.lock();
        for (Iterator<BaseTask> iter = taskQueue.pending.iterator(); iter.hasNext(); ) {
            BaseTask worker = iter.next();
            iter.remove();
            setTaskStatus(worker.getTask(), status);
        }
        // 逆序取消并移除正在下载的任务
        if (!runningWorkers.isEmpty()) {
            // Walking from the end lets remove(i) shrink the list without shifting entries not yet
            // visited.
            for (int i = runningWorkers.size() - 1; i >= 0; i--) {
                BaseTask worker = runningWorkers.get(i);
                worker.cancel();
                runningWorkers.remove(i);
                setTaskStatus(worker.getTask(), status);
            }
        }
        writeLock.unlock();
    }

    /**
     * 删除缓存数据，停止指定的下载线程或者等待队列项 并删除下载文件
     *
     * @param taskIds         任务ID
     * @param deleteResources 是否删除已下载的文件
     */
    public synchronized void deleteDownloads(@NonNull List<Long> taskIds, boolean deleteResources) {
        TaskListUtils.removeUnknownTasks(taskIds);
        for (long taskId : taskIds) {
            // Either removal may find nothing; removeRunningTask also cancels a running worker.
            removeRunningTask(taskId);
            removeQueuedTask(taskId);
            DownloadTask task = TaskDao.findTask(taskId);
            if (task != null) {
                // A plain TaskFactory is used when no factory is registered.
                TaskFactory taskFactory = TaskFactoryHolder.getFactory();
                if (taskFactory == null) {
                    taskFactory = new TaskFactory();
                }
                List<DownloadResource> resources = task.getResources();
                if (deleteResources) {
                    // File-deletion runnables go to the shared executor and run asynchronously.
                    // The finally block deletes the record and sends the deleted event even if
                    // execute throws, for example on a pool that has been shut down.
                    try {
                        // 先提交删除文件的操作
                        for (DownloadResource resource : resources) {
                            executor.execute(taskFactory.createResourceTask(resource));
                        }
                    } finally {
                        TaskDao.deleteTaskById(taskId);
                        new DownloadEventBroadcaster().deletedEvent(taskId).send(context);
                    }
                } else {
                    TaskDao.deleteTaskById(taskId);
                    new DownloadEventBroadcaster().deletedEvent(taskId).send(context);
                }
            }
        }
    }

    /**
     * 重新下载所有的资源
     *
     * @param ids ID
     */
    public synchronized void reDownloads(@NonNull List<Long> ids) {
        TaskListUtils.removeMissingTasks(ids);
        // 停止下载
        pauseTasks(ids);
        for (long id : ids) {
            // 删除旧文件
            DownloadTask task = TaskDao.findTask(id);
            TaskFactory taskFactory = TaskFactoryHolder.getFactory();
            if (taskFactory == null) {
                taskFactory = new TaskFactory();
            }
            for (DownloadResource resource : task.getResources()) {
                executor.execute(taskFactory.createResourceTask(resource));
            }
            // 重置任务状态
            TaskDao.resetTask(id);
            new DownloadEventBroadcaster().reDownloadEvent(id).send(context);
        }
        // 重下载
        addDownloads(ids);
    }

    /**
     * 判断线程是否已经在执行
     *
     * @param taskId 任务ID
     * @return 是/否
     */
    private boolean isTaskRunning(long taskId) {
        // Iterates under the read lock so callbacks removing workers cannot change the list
        // mid-scan, and unlocks on both exit paths.
        if (!runningWorkers.isEmpty()) {
            readLock.lock();
            for (BaseTask worker : runningWorkers) {
                if (worker.getTaskId() == taskId) {
                    readLock.unlock();
                    return true;
                }
            }
            readLock.unlock();
        }
        return false;
    }

    /**
     * 判断任务是否已经在队列中
     *
     * @param taskId 任务ID
     * @return 是/否
     */
    private boolean isTaskQueued(long taskId) {
        // Scans from the back by index; the callers reach it from synchronized methods.
        if (taskQueue.size() > 0) {
            for (int i = taskQueue.size() - 1; i >= 0; i--) {
                if (taskQueue.get(i).getTaskId() == taskId) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 从执行列表中移除指定任务
     *
     * @param taskId 任务ID
     * @return 是/否 移除成功
     */
    private boolean removeRunningTask(long taskId) {
        if (!runningWorkers.isEmpty()) {
            writeLock.lock();
            for (BaseTask worker : runningWorkers) {
                if (worker.getTaskId() != taskId) {
                    continue;
                }
                // Removing inside the for-each works only because the method returns or breaks
                // before the iterator advances again.
                boolean remove = runningWorkers.remove(worker);
                if (remove) { // 如果等于下载中任务，设置取消并移除
                    worker.cancel();
                    writeLock.unlock();
                    return true;
                } else {
                    Log.e(TAG, "downloadThreads remove return false, taskId = " + worker.getTaskId());
                    break;
                }
            }
            writeLock.unlock();
            return false;
        }
        return false;
    }

    /**
     * 从等待列表中删除指定任务
     *
     * @param taskId task ID
     * @return 是/否 删除成功
     */
    private boolean removeQueuedTask(long taskId) {
        // Stops after the first match from the back, so an earlier duplicate of the same id would
        // stay queued.
        if (taskQueue.size() > 0) {
            for (int i = taskQueue.size() - 1; i >= 0; i--) {
                if (taskQueue.get(i).getTaskId() == taskId) {
                    taskQueue.remove(taskQueue.get(i));
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Read without the lock, so the value is only a snapshot.
     */
    public int getRunningCount() {
        return runningWorkers.size();
    }

    public int getQueuedCount() {
        return taskQueue.size();
    }

    private BaseTask createWorker(long taskId) {
        // The callbacks below save every change on the DownloadTask before broadcasting, so a
        // receiver that reads storage sees the new state.
        DownloadTask task = TaskDao.findTask(taskId);
        TaskListener listener = new TaskListener() {
            @Override
            public void onStart(DownloadTask downloadTask) {
                downloadTask.setStatus(DownloadStatus.STATUS_PREPARING);
                downloadTask.save();
                // Sends the task's stored progress together with the start event.
                new DownloadEventBroadcaster().startEvent(downloadTask.getTaskId(), downloadTask.getProgress()).send(context);
            }

            @Override
            public void onCancel(DownloadTask downloadTask) {
                downloadTask.setStatus(DownloadStatus.STATUS_DOWNLOADING);
                downloadTask.save();
                new DownloadEventBroadcaster().preparedEvent(downloadTask.getTaskId()).send(context);
            }

            @Override
            public void onProgress(DownloadTask downloadTask, int progress) {
                downloadTask.setProgress(progress);
                downloadTask.save();
                new DownloadEventBroadcaster().progressEvent(downloadTask.getTaskId(), progress).send(context);
            }

            @Override
            public void onNetworkError(DownloadTask downloadTask) {
                // The worker leaves the running list first, which frees its slot for the run loop,
                // and then the network pause is saved and broadcast.
                removeRunningTask(downloadTask.getTaskId());
                setTaskStatus(downloadTask, DownloadStatus.STATUS_PAUSE_FOR_NETWORK);
            }

            @Override
            public void onComplete(DownloadTask downloadTask) {
                Log.d(TAG, "onCompleted taskId = " + downloadTask.getTaskId());
                // 下载完成通知UI
                // 先更新其他状态信息，然后修改状态为完成
                downloadTask.setProgress(100);
                downloadTask.setStatus(DownloadStatus.STATUS_COMPLETED);
                downloadTask.save();
                // removeRunningTask also calls cancel on this finishing worker; the completed
                // event goes out only after the record holds COMPLETED with progress 100.
                removeRunningTask(downloadTask.getTaskId());
                new DownloadEventBroadcaster().completedEvent(downloadTask.getTaskId()).send(context);
            }

            @Override
            public void onError(DownloadTask downloadTask, Throwable e) {
                ThrowableExtension.printStackTrace(e);
                downloadTask.setStatus(DownloadStatus.STATUS_ERROR);
                // getMessage may return null, so the saved error and the event's message can both
                // be null.
                downloadTask.setError(e.getMessage());
                downloadTask.save();
                removeRunningTask(downloadTask.getTaskId());
                new DownloadEventBroadcaster().errorEvent(downloadTask.getTaskId(), e.getMessage()).send(context);
            }

            @Override
            public void onSizeChanged(DownloadTask downloadTask, long downloadSizeChanged) {
                // Broadcast only and never saved; the value is the size change reported by the
                // worker.
                new DownloadEventBroadcaster().speedEvent(downloadTask.getTaskId(), downloadSizeChanged).send(context);
            }
        };
        TaskFactory taskFactory = TaskFactoryHolder.getFactory();
        // The worker built by the registered factory receives both the task record and this
        // listener.
        return taskFactory.createTask(context, task, listener);
    }

    /**
     * Used for every pause-type status. The event carries the status so receivers can tell a user
     * pause from a network pause, and a null task throws here.
     */
    private void setTaskStatus(DownloadTask task, DownloadStatus status) {
        task.setStatus(status);
        task.save();
        new DownloadEventBroadcaster().pauseEvent(task.getTaskId(), status).send(context);
    }

    /**
     * Sleeps 100 ms on the caller's thread, which holds the manager's monitor when reached through
     * enqueueTask, before marking the task WAITING; an interrupt skips both the status change and
     * the event.
     */
    private void markWaiting(DownloadTask task) {
        try {
            Thread.sleep(100);
            task.setStatus(DownloadStatus.STATUS_WAITING);
            task.save();
            new DownloadEventBroadcaster().waitEvent(task.getTaskId()).send(context);
        } catch (InterruptedException e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * 定义等待执行的任务队列集合对象，队列包装下载任务类，用易读性的方式对外开放方法
     */
    private class TaskQueue {

        /**
         * FIFO: offer appends and poll takes from the head, so waiting tasks start in the order
         * they were queued.
         */
        private Queue<BaseTask> pending = new LinkedList<BaseTask>();

        public void enqueue(BaseTask task) {
            readLock.lock();
            // The count is taken before this task is added. With limit 3, two running and none
            // pending gives 2, so the task is not marked; with three running it gives 3, and the
            // task is marked WAITING.
            int waitCount = runningWorkers.size() + pending.size();
            readLock.unlock();
            pending.offer(task);
            if (waitCount >= maxThreadCount) {
                // 如果已经有等待任务了，那么显示等待状态
                markWaiting(task.getTask());
            }
        }

        public BaseTask take() {
            while (true) {
                readLock.lock();
                // Polls only while the running list is below the limit, checked under the read
                // lock; otherwise it sleeps one second and retries, so a freed slot is filled
                // about a second later at most.
                if (runningWorkers.size() < maxThreadCount) {
                    BaseTask task = pending.poll();
                    if (task != null) {
                        readLock.unlock();
                        return task;
                    }
                }
                readLock.unlock();
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }
        }

        public BaseTask get(int i) {
            // Returns null past the end; the callers here stay below size().
            if (i >= size()) {
                return null;
            }
            return ((LinkedList<BaseTask>) pending).get(i);
        }

        public int size() {
            return pending.size();
        }

        /**
         * Removes the first element equal to the given worker.
         */
        public boolean remove(BaseTask task) {
            return pending.remove(task);
        }
    }
}
