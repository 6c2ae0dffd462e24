/*
 * Runs a caller-supplied action in a loop on its own thread, fed by a queue of job maps, and keeps
 * a process-wide registry of named workers. A caller gets a worker from workerWithName, sets the
 * action, interval and needs, then calls startThread; notifyNewJob queues jobs or just wakes the
 * worker. Each pass of run holds mSyncLock, skips work while paused or lacking network or SD card,
 * runs queued jobs or the default parameters, then waits for a signal or for the interval to pass.
 * Producers add jobs to mWaitingJob under mJobLock, and the worker moves them into mPenddingJob
 * only when that list is empty. The static singleton is itself a WorkerThread that holds the
 * registry, and networkChanged and appToForeground use it to wake every registered worker.
 */
package com.nd.smartcan.datalayer.tools;

import com.nd.smartcan.commons.util.language.StringUtils;
import com.nd.smartcan.commons.util.logger.Logger;
import com.nd.smartcan.datalayer.interfaces.IActionInterface;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class WorkerThread extends Thread {

	/**
	 * 工作参数
	 */
    Map<String, Object> mDefaultParam;
	Map<String, Object> mContextParam;

	private IActionInterface mAction;
	private IActionInterface mCompletionAction;

	/**
	 * 控制用参数
	 */
	private boolean mShutDown = false;
	/**
	 * 工作间隔
	 */
	int mTimeInterval;
	/**
	 * Seconds between passes while the app is in the background; a 0 here is replaced by
	 * mTimeInterval * 60 in setTimeInterval and again in run.
	 */
	int mTimeIntervalBackground;
	/**
	 * When set, a pass does no work while SdkEnvironment reports no network, and just waits.
	 */
	boolean mNeedNetWork;
	boolean mNeedSdCard;

	final Lock mSyncLock = new ReentrantLock();
	final Condition mWaitJob = mSyncLock.newCondition();
	final Lock mJobLock = new ReentrantLock();
	/**
	 * Jobs ready to run, taken front first by getPendingJob on the worker thread and refilled from
	 * mWaitingJob only when empty.
	 */
	final Vector<Map<String, Object>> mPenddingJob = new Vector<Map<String, Object>>();
	/**
	 * Jobs added by notifyNewJob(Map) from any thread; mJobLock keeps a producer from adding while
	 * the worker moves the batch out.
	 */
	Vector<Map<String, Object>> mWaitingJob = new Vector<Map<String, Object>>();

    boolean mPause = false;
    /**
     * Set by every notifyNewJob call and cleared at the start of each pass under mSyncLock, so a
     * wake-up that arrives while the worker is busy is not lost: run skips its next wait when it
     * sees the flag.
     */
    private volatile boolean mJobSignalled = false;
    private boolean mQuitOnFinished = false;
    /**
     * Number of passes allowed before the worker shuts itself down; 0 turns the limit off. mCount
     * counts the passes already made.
     */
    private int mRetry = 0;
    private int mCount = 0;

    private String name; // 线程名称

    private HashMap<String, WorkerThread> mThreadMap; // 按名称登记的工作线程

    private static volatile WorkerThread mControllerInstance;

    /**
     * Double-checked locking on the volatile field builds one shared instance; it holds
     * mThreadMap, and this class never starts it as a thread.
     */
    private static WorkerThread getInstance() {
        if (null == mControllerInstance) {
            synchronized (WorkerThread.class) {
                if (null == mControllerInstance) {
                    mControllerInstance = new WorkerThread();
                }
            }
        }
        return mControllerInstance;
    }

    /**
     * 取得指定名称的工作线程
     *
     * @param name 线程名,如果不指定,就随机一个. 同名时返回已登记的线程
     * @return 工作线程实例
     */
    public static WorkerThread workerWithName(String name) {
        // A null or empty name gets a random one, e.g. Math.random() 0.4213 gives "work_4213"; two
        // random names can coincide, and then the already registered worker is returned.
        if (StringUtils.isEmpty(name)) {
            name = "work_" + (int) (Math.random() * 10000);
        }
        return getInstance().getThread(name);
    }

    /* 网络状态变化时，通知工作线程更换状态
	 **/
    public static void networkChanged() {
        Logger.i(WorkerThread.class, "network state changed.");
        WorkerThread.getInstance().notifyAllWorker();
    }

    /* 应用程获焦点，即切换到前台时，通知工作线程工作
     */
    public static void appToForeground() {
        WorkerThread.getInstance().notifyAllWorker();
    }

    /**
     * Looks up or creates the worker inside the map's lock, so concurrent callers with the same
     * name share one instance; the stored name is what shutdown later uses to unregister it.
     */
    private WorkerThread getThread(String name) {
        if (null == mThreadMap)
            mThreadMap = new HashMap<String, WorkerThread>();

        WorkerThread t;
        synchronized (mThreadMap) {
            t = mThreadMap.get(name);
            if (null == t) {
                t = new WorkerThread();
                t.name = name;
                mThreadMap.put(name, t);
            }
        }
        return t;
    }

    private void removeThread(String name) {
        if (null == mThreadMap)
            mThreadMap = new HashMap<String, WorkerThread>();

        synchronized (mThreadMap) {
            mThreadMap.remove(name);
        }
    }

    /**
     * Holds the map lock for the whole walk, so getThread and removeThread cannot change the
     * registry mid-iteration; an empty registry only logs an error.
     */
    private void notifyAllWorker() {
        if (null == mThreadMap)
            mThreadMap = new HashMap<String, WorkerThread>();

        synchronized (mThreadMap) {
            try {
                Set<String> keys = mThreadMap.keySet();
                if (!keys.isEmpty()) {
                    for (String key : keys) {
                        Object obj = mThreadMap.get(key);
                        if (null != obj && obj instanceof WorkerThread) {
                            WorkerThread t = (WorkerThread) obj;
                            Logger.d(getClass(), "notify thread:" + t.name);
                            t.notifyNewJob();
                        } else {
                            Logger.e(getClass(), "notifyAllWorker , the object from mThreadMap isn't WorkThread " + obj);
                        }
                    }
                } else {
                    Logger.e(getClass(), "notifyAllWorker , the mThreadMap.keySet() is empty");
                }
            } catch (ClassCastException e) {
                Logger.e(getClass(), " notifyAllWorker() 中 mThreadMap.keySet() 在遍历时发生类型转换异常 "
                        + e.getMessage());
            }
        }

    }

    /**
	 * 设定任务内容
	 * 
	 * @param Act 任务执行入口
	 */
	public void setJobEntry(IActionInterface Act) {
		mAction = Act;
	}

	/**
	 * 设定默认参数
	 * 
	 * @param param 无任务时使用的参数
	 */
	public void setDefaultParam(Map<String, Object> param) {
		mDefaultParam = param;
	}

	/**
	 * 设置每次任务的时间间隔
	 * 
	 * @param inteval
	 *            以秒为单位，为0为连续
	 */
	public void setTimeInterval(int inteval) {
		// The background interval defaults to 60 times this value only if none was set yet; e.g. 5
		// gives 300 seconds, while an earlier setTimeIntervalBackground(120) is kept.
		mTimeInterval = inteval;
        if(mTimeIntervalBackground == 0)
            mTimeIntervalBackground = mTimeInterval * 60 ;
	}

    /**
     * 设置每次任务在后台的时间间隔
     * @param inteval 以秒为单位
     */
    public void setTimeIntervalBackground(int inteval) {
        mTimeIntervalBackground = inteval;
    }

    /**
	 * 设置是否需要网络
	 * 
	 * @param needNw 是否需要网络
	 */
	public void setNeedNetwork(boolean needNw) {
		mNeedNetWork = needNw;
	}

	/**
	 * 设置是否需要SDcard
	 * 
	 * @param needSC 是否需要SDcard
	 */
	public void setSdCard(boolean needSC) {
		mNeedSdCard = needSC;
	}

	/**
	 * 停止工作线程
	 */
	public void shutdown() {
        // The completion action runs first, with a null argument, on the calling thread; then the
        // flag ends the loop at its next check, the signal wakes a waiting worker, and
        // unregistering lets workerWithName build a fresh worker for this name.
        if(null != mCompletionAction){
            mCompletionAction.doAction(null);
        }
        mShutDown = true;
        notifyNewJob();
        WorkerThread.getInstance().removeThread(name);
	}

	/**
	 * 返回工作线程状态
	 */
	public boolean isShutDown() {
		return mShutDown;
	}

	/**
	 * 临时停止
	 */
	public void pauseJob() {
		// Takes effect between jobs: run checks mPause after each action and leaves the drain
		// loop, so the remaining jobs stay queued until resumeJob.
		mPause = true;
		notifyNewJob();
	}

	/**
	 * 恢复工作
	 */
	public void resumeJob() {
		mPause = false;
		notifyNewJob();
	}

	@Override
	public void run() {
		// Each pass holds mSyncLock from here until its wait ends, so notifyNewJob can only win
		// the lock and signal while await has released it.
		while (!mShutDown) {
			boolean needWait = false;
			Map<String, Object> obj;
			Object ret = null;

			mSyncLock.lock();
			// Cleared under the lock before any work, so only notifications that arrive during
			// this pass make it skip the wait.
			mJobSignalled = false;
			/*
			 * 1.判断网络 2.判断SDcard 3.suspend?
			 */

			if (mNeedNetWork && !SdkEnvironment.isNetworkAvailable()) {
				Logger.i(getClass(), "network not available, wait ");
				needWait = true;
			}
			if (mNeedSdCard && !SdkEnvironment.isSdcardExist()) {
				Logger.i(getClass(), "sdcard not available, wait ");
				needWait = true;
			}

			if (mPause)
				needWait = true;

			if (!needWait) {
				// A queued job takes precedence; mDefaultParam runs only when the queue is empty,
				// and at most once per pass because the loop then takes only queued jobs.
				obj = getPendingJob();
				// 如果没有工作任务,取得缺省配置
				if (null == obj)
					obj = mDefaultParam;

				while (null != obj) {
					ret = mAction.doAction(obj);
					// 暂停任务,不在取任务
					if (mPause) {
						break;
					}
					// 取另一条任务
					obj = getPendingJob();
				}

				// Only the result of the last action in the pass is tested; a non-null result ends
				// the thread through shutdown.
				if(mQuitOnFinished && ret != null){
                    Logger.d(getClass(), "quitOnFinished");
					shutdown();
					return;
				}
			}

			// With mRetry 2, passes one and two raise mCount to 1 and 2, and the third pass finds
			// mCount equal to mRetry and shuts down after running its jobs.
			if (mRetry > 0) {
				if (mCount < mRetry) {
					mCount++;
				} else {
					Logger.d(getClass(), "reach retry times : " + mRetry);
                    shutdown();
					return;
				}
			}

            if(this.mTimeIntervalBackground == 0)
                this.mTimeIntervalBackground = mTimeInterval * 60;
            // Foreground passes use mTimeInterval and background passes the background interval; 0
            // means wait for a signal with no timeout.
            int intervalTime = SdkEnvironment.isAppOnForeground() ?  mTimeInterval : mTimeIntervalBackground;

			// 等待
			try {
				if (mJobSignalled) {
					// A notification arrived during this pass, so start the next pass at once.
				} else if (0 == intervalTime) {
					mWaitJob.await();
				} else {
					mWaitJob.await(intervalTime, TimeUnit.SECONDS);
				}
			} catch (InterruptedException e) {
				Logger.i(getClass(), "InterruptedException");
			}
			mSyncLock.unlock();
		}
	}

	/**
	 * 有任务到来
	 */
	public void notifyNewJob() {
		try {
			// The wait is 50 microseconds, not milliseconds. If the lock is busy because the
			// worker is running jobs, no signal is sent; the flag makes the worker skip its next
			// wait instead.
			mJobSignalled = true;
			if(this.mSyncLock.tryLock(50L, TimeUnit.MICROSECONDS)){
                try {
                    Logger.i(getClass(), "notify");
                    mWaitJob.signal();
                } catch (Exception e) {
                    Logger.i(getClass(), "InterruptedException");
                }finally {
                    Logger.i(getClass(), "notifyMsg unlock");
                    this.mSyncLock.unlock();
                }
            }
		} catch (InterruptedException e) {
			Logger.w(getClass(),""+e.getMessage());
		}
	}

	public Map<String, Object> getPendingJob() {
		Map<String, Object> result = null;
		// Moving a batch only when mPenddingJob is empty keeps first-in first-out order across
		// batches. If mJobLock is not won within 50 microseconds nothing moves and this call
		// returns null; the jobs stay in mWaitingJob for a later call.
		if (mPenddingJob.size() == 0) {
            try {
                if(this.mJobLock.tryLock(50L, TimeUnit.MICROSECONDS)) {
                    try {
                        mPenddingJob.addAll(mWaitingJob);
                        mWaitingJob.clear();
                    } catch (Exception e) {
                        Logger.w(getClass(), "" + e.getMessage());
                    } finally {
                        this.mJobLock.unlock();
                    }
                }
            }catch (Exception e){
                Logger.w(getClass(),""+e.getMessage());
            }
		}

		// Takes the oldest job and removes it, so each queued job is handed out once.
		if (mPenddingJob.size() != 0) {
			result = mPenddingJob.firstElement();

			if (null != result) {
                try {
                    mPenddingJob.remove(0);
                }catch (Exception e){
                    Logger.w(getClass(),""+e.getMessage());
                }
			}
		}

		return result;
	}

	public void notifyNewJob(Object jobParam) {

		// Wraps a single value under the key "param" so the action receives it in the same map
		// form as other jobs.
		Map<String, Object> obj = new HashMap<String, Object>();
		obj.put("param", jobParam);
		notifyNewJob(obj);
	}

	public void notifyNewJob(Map<String, Object> obj) {

        try {
            // Waits for mJobLock, which the worker holds only while moving a batch, then the
            // worker is signalled.
            this.mJobLock.lockInterruptibly();
            try {
                mWaitingJob.add(obj);
            }catch (Exception e){
                Logger.w(getClass(),""+e.getMessage());
            }finally {
                this.mJobLock.unlock();
            }
        }catch (InterruptedException e){
            Logger.w(getClass(), "" + e.getMessage());
            return;
        }
        // The signal goes out only after the job is queued, so the woken worker can find it; an
        // interrupt while waiting for the lock drops the job and sends no signal.
        notifyNewJob();
    }

    /**
	 * 启动工作线程
	 */
	public void startThread() {
		// A thread that has already ended is also not alive; start then throws
		// IllegalThreadStateException, which is caught and logged, so a worker runs at most once.
		if (!isAlive()) {
			Logger.i(getClass(), "worker thread start");
            try {
                start();
            }catch (Exception e){
                Logger.w(getClass(),""+e.getMessage());
            }
		} else {
			Logger.i(getClass(), "worker thread already start");
		}
	}

    public boolean isQuitOnFinished() {
        return mQuitOnFinished;
    }

    /**
     * When true, run shuts the worker down after a pass whose last action returned non-null.
     */
    public void setQuitOnFinished(boolean mQuitOnFinished) {
        this.mQuitOnFinished = mQuitOnFinished;
    }

	public IActionInterface getCompleteAction() {
		return mCompletionAction;
	}

	public void setCompleteAction(IActionInterface mCompletionAction) {
		this.mCompletionAction = mCompletionAction;
	}

	/**
	 * 设置context模式时的上下文参数
	 * @param mContextParam 上下文参数
	 */
	public void setContextParam(Map<String, Object> mContextParam){
		this.mContextParam = mContextParam;
	}

    /**
     * 设置线程停止重试次数
     * @param retry 重试次数
     */
    public void setRetry(int retry){
        // A positive value lets the worker make retry + 1 passes before shutting down; see run.
        mRetry = retry;
    }

    /**
     * 返回线程停止重试次数
     */
    public int getRetry(){
        return mRetry;
    }

}
