/*
 * Keeps one registry of global HTTP arguments and mirrors each bind and unbind into both
 * DataSourceGlobalArgument and ClientResource, so the data layer and the REST client see the same
 * values. A local map records what was bound so keys can be listed and values read back.
 * loadGlobalConfig seeds the registry from a classpath properties file through the same bind path.
 */
package com.nd.smartcan.frame.dao;

import com.nd.smartcan.commons.util.logger.Logger;
import com.nd.smartcan.core.restful.ClientResource;
import com.nd.smartcan.datalayer.DataSourceGlobalArgument;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public final class GlobalHttpConfig {
    private static Map<String, Object> mParamMap = new HashMap<String, Object>();
    private GlobalHttpConfig(){}
    /**
     * Synchronized so the three stores change together with respect to other binds, unbinds and
     * key listings; binding an existing key overwrites its value.
     */
    public static synchronized void bindArgument(String key, Object value){
    	DataSourceGlobalArgument.bindArgument(key, value);
    	ClientResource.bindGlobalArgument(key, value);
    	mParamMap.put(key, value);
    }
    
    /**
     * Returns a new list on each call, empty when nothing is bound, so callers can change it
     * without touching the registry.
     */
    public static synchronized List<String> getKeys(){
    	List<String> keysList = new ArrayList<String>();
    	if(mParamMap != null && mParamMap.size() > 0){
    		keysList = new ArrayList<String>();
    		Iterator<String> iterator = mParamMap.keySet().iterator();
    		while(iterator.hasNext()){
    			keysList.add(iterator.next());
    		}
    	}
    	return keysList;
    }

    public static synchronized void unBindArgument(String key){
        DataSourceGlobalArgument.unBindArgument(key);
        ClientResource.delbindGlobalArgument(key);
        mParamMap.remove(key);
    }

    /**
     * Reads the local map without the lock; an unknown key gives null.
     */
    public static Object getArgument(String key){
        return mParamMap.get(key);
    }

    /**将 http_global_param.properties 中包含的配置信息 作为Global http 配置
     */
    public static void loadGlobalConfig(){
        Properties httpProp = new Properties();

        try{
            // When the resource is missing, getResourceAsStream returns null and load throws; the
            // catch below logs and binds nothing.
            httpProp.load(GlobalHttpConfig.class.getResourceAsStream("/http_global_param.properties"));
            Enumeration<?> enumeration = httpProp.propertyNames();
            String key;
            while(enumeration.hasMoreElements()){
                key = (String)enumeration.nextElement();
                // Values are bound as strings, through bindArgument so each reaches all three
                // stores.
                bindArgument(key, httpProp.getProperty(key));
            }
        } catch (Exception e) {
            //没有找到就不要配置了 不需要抛异常

            Logger.i(GlobalHttpConfig.class, "http_global_param.properties not found , ignore");
        }
    }
}
