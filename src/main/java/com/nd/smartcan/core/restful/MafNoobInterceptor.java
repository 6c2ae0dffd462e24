package com.nd.smartcan.core.restful;

import java.util.Map;

/**
 * A noob interceptor object for maf
 *
 */
public final class MafNoobInterceptor extends MafInterceptor {
    @Override
    public Map<String, Object> provideOptions(String orginUrl) {
        return null;
    }

    @Override
    public void handTrace(TraceInfo traceInfo) {

    }


    /**
     * volatile is needed so the double-checked locking below never publishes a half-built
     * instance.
     */
    private static volatile MafNoobInterceptor sInstance = null;

    /**
     * Constructor
     */
    private MafNoobInterceptor(){
       super();
    }

    /**
     * Get single instance of MafNoobInterceptor
     *
     * @return the single instance of this class;
     */
    public static MafNoobInterceptor defaultInstance(){
        // The first check avoids taking the lock once the instance exists; the second stops two
        // threads from each creating one.
        if(sInstance == null){
            synchronized (MafNoobInterceptor.class){
                if(sInstance == null){
                    sInstance = new MafNoobInterceptor();
                }
            }
        }
        return sInstance;
    }

}
