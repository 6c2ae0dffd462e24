/*
 * Process-wide registry, reached through a lazily created singleton, that holds the hooks run
 * around requests. handleBeforeSend runs every before-send handler in registration order, and
 * doIntercept asks each enabled send interceptor whether to cancel. finalHandleBeforeSend runs the
 * single final handler, and handleError offers a failure to error handlers, newest first. Send
 * interceptors and their enable flags live in two maps keyed by the same string and guarded by
 * this object's lock, while each handler list uses its own synchronization. It also stores a
 * MAC-content calculator, application and network interceptor lists, and two Retrofit handlers for
 * other code to fetch.
 */
package com.nd.smartcan.core.security;

import android.support.annotation.Nullable;

import com.nd.smartcan.commons.util.logger.Logger;
import com.nd.smartcan.core.http.IMafRetrofitHandler;
import com.nd.smartcan.core.http.IMaintenanceRetrofitHandler;
import com.nd.smartcan.core.http.Interceptor;
import com.nd.smartcan.core.restful.ExtraErrorInfo;
import com.nd.smartcan.core.restful.LogHandler;
import com.nd.smartcan.core.restful.ResourceException;
import com.nd.smartcan.core.restful.Status;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public final class SecurityDelegate {

	
	private static final String TAG = "SecurityDelegate";
	/**
	 * Copy-on-write list, read by handleError without any lock; each add or remove copies the
	 * list.
	 */
	private List<ErrorHandler> mErrorHandlers;
    private List<Interceptor> mApplicationInterceptors;
    private List<Interceptor> mNetworkInterceptors;
	/**
	 * Volatile, so a calculator set on one thread is seen by calculateMACContent on others.
	 */
	private volatile ICalculateMACContent mCalculateMACContent;
    private IMafRetrofitHandler mMafRetrofitHandler;
    private IMaintenanceRetrofitHandler mMaintenanceRetrofitHandler;

	private SecurityDelegate() {
        super();
        mErrorHandlers = new CopyOnWriteArrayList<ErrorHandler>();
        mApplicationInterceptors = new ArrayList<Interceptor>();
        mNetworkInterceptors = new ArrayList<Interceptor>();
	}

	/**
	 * Volatile makes the double-checked locking in getInstance publish a fully built instance.
	 */
	private volatile static SecurityDelegate mInstance = null;
	
	public static SecurityDelegate getInstance() {
		if (mInstance == null) {
			synchronized (SecurityDelegate.class) {
				if (mInstance == null) {
					mInstance = new SecurityDelegate();
				}
			}
		}
		return mInstance;
	}

	/**
	 * <strong>已废弃</strong>
	 */
	@Deprecated
	public static final String DEFAULT_BEFORE_SEND_HANDLER_KEY = "DEFAULT_BEFORE_SEND_HANDLER_KEY";

	/**
	 * Wrapped in a synchronized list, and handleBeforeSend also locks it explicitly, because
	 * iterating a synchronized list is not covered by its own method locking.
	 */
	private List<BeforeSendHandler> mBeforeSendHandlers = Collections.synchronizedList(new ArrayList<BeforeSendHandler>());
	//特别标记的最终beforeSendHandler 
    private IFinalBeforeSendHandler finalBeforeSendHandler = null;

    /**
     * Holds an enable flag per key. An interceptor runs in doIntercept only when its key is
     * present here with true and also maps to a non-null interceptor in mSendInterceptorMap. Both
     * maps are guarded by this object's lock.
     */
    private Map<String,Boolean> mSendInterceptorStatusMap = new HashMap<String,Boolean>();
	private Map<String,SendInterceptor> mSendInterceptorMap = new HashMap<String,SendInterceptor>();

	/**
	 * 处理beforeSend
	 * @param requestDelegate
	 * @throws ResourceException 
	 */
	public void handleBeforeSend(IRequestDelegate requestDelegate) throws ResourceException {
		// Holding the list lock for the whole pass makes add and delete wait. A handler that
		// throws stops the loop and the exception reaches the caller, so later handlers do not
		// run.
		synchronized (mBeforeSendHandlers) {
			for (BeforeSendHandler handler : mBeforeSendHandlers) {
				handler.handle(requestDelegate);
			}		
		}		
	}

    /**
     * 最终的BeforeSend过程
     * */
    public void finalHandleBeforeSend(IExtendedRequestDelegate requestDelegate)  throws ResourceException{
		// Does nothing when no final handler is set; setting a new one replaces the old, so at
		// most one runs.
		if(finalBeforeSendHandler != null){
			finalBeforeSendHandler.handle(requestDelegate);
		}
    }

	public void doIntercept() throws ResourceException {
		synchronized (this) {
			// Status and interceptor can be registered in either order; a key counts only once
			// both exist.
			if (!mSendInterceptorStatusMap.isEmpty()
					&& !mSendInterceptorMap.isEmpty()) {
				Set<String> keys = mSendInterceptorStatusMap.keySet();
				// Iterates in HashMap order, so when several interceptors would cancel, which one
				// is reported is not fixed; the first true result throws.
				for (String key : keys) {
					Boolean enable = mSendInterceptorStatusMap
							.get(key);
					if (enable) {
						if (mSendInterceptorMap.containsKey(key)) {
							SendInterceptor sendInterceptor = mSendInterceptorMap
									.get(key);
							if (sendInterceptor != null) {
								// 拦截器抛出的异常只记录日志，视为不拦截
								boolean interceptResult = false;
								try {
									interceptResult = sendInterceptor.intercept();
								} catch (Exception e) {
									LogHandler.w(TAG,"handleBeforeSend:"+e.getMessage());
								}
								if(interceptResult){
									LogHandler.w(TAG,"sendInterceptor:"+sendInterceptor.getClass().getName()+" intercept the request!");
									// The cancel uses code 1101 and names the interceptor's class
									// in the extra info, which ResourceException.getMessage then
									// returns.
									ResourceException resourceException = new ResourceException(Status.CUSTOMIZE_CANCLE_BY_INTERCEPTOR);
									resourceException.setExtraErrorInfo(new ExtraErrorInfo(
											"CUSTOMIZE_CANCLE_BY_INTERCEPTOR",
											Status.CUSTOMIZE_CANCLE_BY_INTERCEPTOR.getDescription()+":"+sendInterceptor.getClass().getName(),"" , "", "", null
									));
									throw resourceException;
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * 处理error
	 * @param requestDelegate
	 * @param e
	 */
    public int handleError(IRequestDelegate requestDelegate, ResourceException e) {
    	if (mErrorHandlers == null || mErrorHandlers.size() <= 0) {
			return 0;
		}
		
		// Walks from the newest handler to the oldest, so a later-registered handler can claim the
		// error first. A return of 1 stops the walk and any other value passes it on; with no
		// handlers, 0 is returned.
		for(int i = (mErrorHandlers.size() -1); i>=0;i--){
			ErrorHandler errorHandler = mErrorHandlers.get(i);
			if (errorHandler != null) {
				int res = errorHandler.handle(requestDelegate, e);
				if(res==1){
					return 1;
				}
			}
		}
		return 0;
	}

	/**
	 * 添加BeforeSend处理器
	 * @param handler
	 */
	public void addBeforeSendHandler(BeforeSendHandler handler) {
		if (handler != null) {
			Logger.w(TAG,"addBeforeSendHandler:"+handler.getClass().getName());
			// Duplicates by equals are ignored, so registering the same handler twice still runs
			// it once per pass.
			if(!mBeforeSendHandlers.contains(handler)){
				mBeforeSendHandlers.add(handler);
			}			
		}
	}

    /**
     * 设置最终的BeforeSender处理器
     *
     * */
    public void setFinalBeforeSendHandler(IFinalBeforeSendHandler finalBeforeSendHandler) {

		Logger.i(TAG,"setFinalBeforeSendHandler  " +  ((finalBeforeSendHandler!= null)?finalBeforeSendHandler.getClass().getName():"设置进来的是null"));
        this.finalBeforeSendHandler = finalBeforeSendHandler;
    }

    /**
     * A later registration under the same key replaces the earlier interceptor; a null interceptor
     * is ignored rather than clearing the key.
     */
    public void registerSendInterceptor(String sendInterceptorMsg,SendInterceptor sendInterceptor){
		if ( sendInterceptor != null){
			Logger.w(TAG,"registerSendInterceptor:"+sendInterceptor.getClass().getName());
			synchronized (this) {
				mSendInterceptorMap.put(sendInterceptorMsg,sendInterceptor);
			}
		}
	}

	public void unregisterSendInterceptor(String sendInterceptorMsg) {
		synchronized (this) {
			mSendInterceptorMap.remove(sendInterceptorMsg);
		}
	}

	/**
	 * Disabling with false keeps the interceptor registered but skipped; removing the flag has the
	 * same effect in doIntercept.
	 */
	public void registerSendInterceptorStatus(String sendInterceptorMsg, boolean status){
		synchronized (this) {
			mSendInterceptorStatusMap.put(sendInterceptorMsg,status);				
		}
	}

	public void unregisterSendInterceptorStatus(String sendInterceptorMsg) {
		synchronized (this) {
			mSendInterceptorStatusMap.remove(sendInterceptorMsg);				
		}
	}

    /**
     * 删除BeforeSend处理器
     * @param handler
     */
    public void deleteBeforeSendHandler(BeforeSendHandler handler) {    	
    	if (handler != null) {
    		Logger.w(TAG,"deleteBeforeSendHandler:"+handler.getClass().getName());
	    	 mBeforeSendHandlers.remove(handler);
    	}       
    }

    /**
     * 添加ErrorHandler处理器
     * @param handler
     */
    public void addErrorHandler(ErrorHandler handler) {
    	if (handler != null) {
    		 Logger.w(TAG,"addErrorHandler:"+handler.getClass().getName());
    		 if(!mErrorHandlers.contains(handler)){
    			 mErrorHandlers.add(handler);
    		 }
    	}
       
    }
    
    /**
     * 删除ErrorHandler处理器
     * @param handler
     */
    public void deleteErrorHandler(ErrorHandler handler) {
    	if (handler != null) {
    		 Logger.w(TAG,"deleteErrorHandler:"+handler.getClass().getName());
    		 mErrorHandlers.remove(handler);
    	}
        
    }    

    /***
     * 设置MAC内容处理器
     * @param macContent
     */    
    public void setCalculateMACContent(ICalculateMACContent macContent){
		Logger.w(TAG,"deleteErrorHandler:"+(macContent == null?"null":macContent.getClass().getName()));
    	mCalculateMACContent = macContent;
    }
    
    /**
     * Read-only view handed to the MAC calculator, in which header writes are discarded.
     */
    private static class CalculateRequestDelegate implements IRequestDelegate{
    	
    	private int mMethod;
    	private String mHost;
    	private String mResourceID;
    	
    	public CalculateRequestDelegate(int method,String host,String resourceID){
    		mMethod = method;
    		mHost = host;
    		mResourceID = resourceID;
    	}
    	
			@Override
			public int getMethod() {				
				return mMethod;
			}

			
			@Override
			public String getHost() {				
				return mHost;
			}

			@Override
			public String getURI() {				
				return mResourceID;
			}

			@Override
			public void setRequestHead(String key, String value) {			
			}		
    }
      
     
    public String calculateMACContent(int method,String host,String resourceID,boolean respParams){
    	// A missing host, resource path or calculator yields an empty string rather than an
    	// exception.
    	if(host==null||resourceID==null)return "";
    	if(mCalculateMACContent==null)return "";
    	CalculateRequestDelegate requestDelegate = new CalculateRequestDelegate(method,host,resourceID);
    	return mCalculateMACContent.getMACContent(requestDelegate,respParams);
    }


    /**
    * 注册Application拦截器
    * @param interceptor 拦截器实例
    * */
    public void registerApplicationInterceptor(Interceptor interceptor){
        if(interceptor != null){
            synchronized (mApplicationInterceptors){
                mApplicationInterceptors.add(interceptor);
            }
        }
    }

    @Nullable
    public List<Interceptor > getApplicationInterceptor(){
        // Returns null, not an empty list, when nothing is registered; otherwise it returns a
        // copy, so callers can iterate while other threads register more.
        if(mApplicationInterceptors == null || mApplicationInterceptors.size() == 0){
            return null;
        }else{
            List<Interceptor> list = new ArrayList<Interceptor>();
            synchronized (mApplicationInterceptors){
                list.addAll(mApplicationInterceptors);
            }
            return list;
        }
    }

    /**
     * 注册Network拦截器
     * @param interceptor 拦截器实例
     * */
    public void registerNetworkInterceptor(Interceptor interceptor){
        if(interceptor != null){
            synchronized (mNetworkInterceptors){
                mNetworkInterceptors.add(interceptor);
            }
        }
    }

    @Nullable
    public List<Interceptor > getNetworkInterceptor(){
        // Same contract as getApplicationInterceptor: null when empty, otherwise a snapshot copy.
        if(mNetworkInterceptors == null || mNetworkInterceptors.size() == 0){
            return null;
        }else{
            List<Interceptor> list = new ArrayList<Interceptor>();
            synchronized (mNetworkInterceptors){
                list.addAll(mNetworkInterceptors);
            }
            return list;
        }
    }


    public IMafRetrofitHandler getMafRetrofitHandler() {
        return mMafRetrofitHandler;
    }

    /**
     * There is one slot, so a later call replaces the stored handler.
     */
    public synchronized  void registerMafRetrofitHandler(IMafRetrofitHandler mafRetrofitHandler) {
        mMafRetrofitHandler = mafRetrofitHandler;
    }

    public void registerMaintenanceRetrofitHandler(IMaintenanceRetrofitHandler maintenanceRetrofitHandler){
        mMaintenanceRetrofitHandler = maintenanceRetrofitHandler;
    }

    public IMaintenanceRetrofitHandler getMaintenanceRetrofitHandler() {
        return mMaintenanceRetrofitHandler;
    }
}
