/*
 * Entry point for starting, finding and stopping upload and download tasks through one shared
 * instance. init must run first: it stores the configuration and builds the DataTransferEngine,
 * and every task method checks for it through checkConfiguration. downFile and upFile check the SD
 * card and network, validate arguments, derive a task id from uri, savePath and the direction, and
 * submit a new DataTransferTask unless the engine already holds that id. If it does, the listener
 * is told of a duplicate and the existing id is returned. destroy stops all tasks and drops the
 * engine and configuration, so init can run again.
 */
package com.nd.smartcan.datatransfer;

import android.text.TextUtils;

import com.nd.android.smartcan.network.exception.NetworkException;
import com.nd.smartcan.commons.util.logger.Logger;
import com.nd.smartcan.datatransfer.SelfException.DuplicateTaskException;
import com.nd.smartcan.datatransfer.assist.keying.DefaultKeyGenerator;
import com.nd.smartcan.datatransfer.listener.IDataProcessListener;
import com.nd.smartcan.datatransfer.utils.EvnUtils;
import com.nd.smartcan.datatransfer.utils.L;

/**
 * 数据管理控制器，负责初始化、销毁及协助启动网络下载任务
 */
public class DataTransfer {

	public static final String ERROR_CAN_NOT_WRITE_SDCARD   = "DataTransfer find  can not wirte or read sdcard";
    public static final String ERROR_INIT_CONFIG_WITH_NULL  = "DataTransferManager configuration can not be initialized with null";
    public static final String ERROR_DOWN_PARAM_WITH_NULL   = "DataTransferManager downFile param is null";
    public static final String ERROR_DOWN_IDATAPROCESSOR_WITH_NULL   = "DataProcessOptions  IDataProcessor is null";
    public static final String ERROR_DOWN_HANDLER_WITH_NULL  = "DataProcessOptions  Handler is null";
    public static final String ERROR_NOT_NETWORK       = "DataTransfer can't find net work";
    public static final String ERROR_NOT_INIT = "DataTransfer must be init with configuration before using";

    /**
     * Logged when init is called a second time; the first configuration stays in force until
     * destroy.
     */
    public static final String WARNING_RE_INIT_CONFIG  = "Try to initialize DataTransferManager which had already been initialized before. "
            + "To re-init DataTransferManager with new configuration call DataTransferManager.destroy() at first.";
    public static final String LOG_DESTROY  = "Destroy DataTransfer";
    public static final String LOG_INIT_CONFIG  = "Initialize DataTransferManager with configuration";

	private static final String TAG = "DataTransfer";
	private static volatile DataTransfer instance;

    private DataTransferConfiguration configuration;
    private DataTransferEngine engine;

    /** 单例模式，获取传输控制器实例 */
    public static DataTransfer getInstance() {
        if (instance == null) {
            synchronized (DataTransfer.class) {
                if (instance == null) {
                    instance = new DataTransfer();
                }
            }
        }
        return instance;
    }

    protected DataTransfer() {
    }

	/** 数据管理器的初始化配置文件，在使用前必须初始化 */
	public synchronized void init(DataTransferConfiguration configuration) {
        if (configuration == null) {
			throw new IllegalArgumentException(ERROR_INIT_CONFIG_WITH_NULL);
		}
		if (this.configuration == null) {
            L.d(LOG_INIT_CONFIG);
            engine = new DataTransferEngine(configuration);
            this.configuration = configuration;
		} else {
            L.w(WARNING_RE_INIT_CONFIG);
		}
	}

	/**
	 * 回收数据管理器的资源，销毁内存状态，不会清理磁盘缓存
	 * 
     * @see DataTransferConfiguration
	 */
	public void destroy() {
        // stop runs before the fields are cleared, so running tasks are halted through the engine
        // that owns them.
        if (configuration != null) L.d(LOG_DESTROY);
        stop();
		engine = null;
		configuration = null;
	}

	/**
	 * 终止数据管理器内已经启动的所有的数据传输任务，如：上传或下载的任务等
	 */
	public void stop() {
		engine.stop();
	}

	public boolean isInited() {
		return configuration != null;
	}
	
	private void checkConfiguration() {
        if (configuration == null) {
            throw new IllegalStateException(ERROR_NOT_INIT);
        }
    }

	/**
	 * A non-writable SD card throws for both uploads and downloads, while a missing network only
	 * returns false so callers can report it to the listener.
	 */
	private boolean checkEvn(){
		if(!EvnUtils.isSdCanWrite()){
            throw new IllegalStateException(ERROR_CAN_NOT_WRITE_SDCARD);
        }
		if(!EvnUtils.isNetworkAvailable(configuration.context)){
            Logger.w(TAG, ERROR_NOT_NETWORK);
			return false;
		}
	    return true;	
	}

	public String downFile(String uri, String savePath, IDataProcessListener listener) {
		return downFile(uri, savePath, listener, null);
	}
	
	/**
	 * Holds the DataTransfer.class lock, so downFileSyn and upFileSyn calls run one at a time;
	 * plain downFile and upFile calls do not take this lock.
	 */
	public String downFileSyn(String uri, String savePath, IDataProcessListener dataProcessListener, DataProcessOptions downProcessOptions) {		
		synchronized (DataTransfer.class) {
			return downFile(uri, savePath, dataProcessListener, downProcessOptions);			
		}
	}
	
	public boolean isTaskExist(String taskId){
		checkConfiguration();
		
		// A null, empty or whitespace-only id returns false without asking the engine.
		if(taskId == null || taskId.trim().length() == 0){
			return false;
		}
		
		if(engine != null){
			return engine.haveExist(taskId);			
		}
		return false;		
	}
	

	public String downFile(String uri, String savePath, IDataProcessListener listener, DataProcessOptions options) {
		checkConfiguration();

		// The environment is checked before the arguments, so with no network an empty uri gives a
		// listener failure and "" rather than an IllegalArgumentException.
		if(!checkEvn()){
			if(listener != null){
				listener.onNotifyPostFail(uri, savePath,false, new NetworkException(ERROR_NOT_NETWORK));
			}
			return "";
		}
		
		if (TextUtils.isEmpty(uri) || TextUtils.isEmpty(savePath)) {
			throw new IllegalArgumentException(ERROR_DOWN_PARAM_WITH_NULL);
		}

        if (options != null && options.getIDataProcessor() == null) {
			throw new IllegalArgumentException(ERROR_DOWN_IDATAPROCESSOR_WITH_NULL);
		}
        // A download without options uses the simple download option; options given without a
        // processor were rejected just above.
        DataProcessOptions tmpOptions = (options == null) ? DataProcessOptions.createSimpleDownOption() : options;
        // The id is built from uri, savePath and the direction flag, true here and false in
        // upFile; haveExist compares it with the ids already submitted.
        String taskId = (new DefaultKeyGenerator()).generate(uri, savePath,true);

        if (!engine.haveExist(taskId)) {
            // The task gets the engine's lock for this id, so tasks with the same id share one
            // ReentrantLock.
            DataProcessInfo downProcessInfo = new DataProcessInfo(
                    uri, savePath, listener, tmpOptions, true,
                    engine.getLockForUri(taskId), taskId);

            DataTransferTask dataTransferTask = new DataTransferTask(
                    engine, downProcessInfo);
            engine.submit(dataTransferTask);

            return dataTransferTask.getTaskId();
        }else{
			// For a duplicate, the running task's status is reset and the listener gets a
			// DuplicateTaskException; the existing id is returned, not "".
			engine.resetStatus(taskId);
			Logger.w(TAG, "已经有相同的下载任务还没有执行结束，请不要重复执行相同的任务");
			if(listener != null){
				listener.onNotifyPostFail(uri, savePath,true, new DuplicateTaskException("已经有相同的下载任务还没有执行结束，请不要重复执行相同的任务"));
			}
		}
		return taskId;
	}
	
	public String upFileSyn(String uri, String savePath, IDataProcessListener listener, DataProcessOptions options, boolean isAsyn) {
		synchronized (DataTransfer.class) {
			return upFile(uri, savePath, listener, options, isAsyn);			
		}
	}

	public String upFile(String uri, String savePath, IDataProcessListener listener, DataProcessOptions options, boolean isAsyn) {
		checkConfiguration();

		if(!checkEvn()){
			if(listener != null){
				listener.onNotifyPostFail(uri, savePath,false, new NetworkException(ERROR_NOT_NETWORK));
			}
			return "";
		}
		
		// Uploads have no default option, so a missing options object or processor throws.
		if ((options == null) || (options.getIDataProcessor() == null) ) {
			throw new IllegalArgumentException("上传文件，一定需要自定义option,并且上传处理句柄不能为空");
		}
		
        String taskId = (new DefaultKeyGenerator()).generate(uri, savePath,false);
		
        if (!engine.haveExist(taskId)) {
            DataProcessInfo downProcessInfo = new DataProcessInfo(
                    uri, savePath, listener, options, false,
                    engine.getLockForUri(taskId), taskId);
            DataTransferTask dataTransferTask = new DataTransferTask(
                    engine, downProcessInfo, isAsyn);
            engine.submit(dataTransferTask);
            return dataTransferTask.getTaskId();
        } else {
			engine.resetStatus(taskId);
			Logger.w(TAG, "已经有相同的上传任务还没有执行结束，请不要重复执行相同的任务");
			if(listener != null){
				listener.onNotifyPostFail(uri, savePath,false, new DuplicateTaskException("已经有相同的上传任务还没有执行结束，请不要重复执行相同的任务"));
			}
		}
		return taskId;
	}

	/** 停止指定的任务 */
    public boolean stop(String taskId) {
        return stop(taskId, true);
    }

    /** 停止指定的任务，并选择保留或删除未完成的文件 */
    public boolean stop(String taskId, boolean isDeleteTempFile) {
        // An empty id is rejected before checkConfiguration, so this returns false even before
        // init.
        if (TextUtils.isEmpty(taskId)) {
            Logger.w(TAG, "want stop task find taskId is null or empty");
            return false;
        }
        checkConfiguration();
        Logger.w(TAG, "begin ----------- stop task find taskId is " + taskId + " isDeleteTempFile " + isDeleteTempFile);

        // true calls the task's stop and false its pause; see DataTransferEngine.stopTask.
        return engine.stopTask(taskId, isDeleteTempFile);
    }
}
