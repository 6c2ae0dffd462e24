/*
 * Constants for the account client's cache and events: the cache namespace, the module name, two
 * database names with matching IDbInfo descriptors, organization tree defaults, and the event name
 * and Bundle keys used when user information is updated. All members are static values, and the
 * private constructor keeps the class from being instantiated.
 */
package com.nd.smartcan.accountclient.common;

import com.nd.smartcan.datalayer.db.IDbInfo;

public final class UCClientConst {
    /** UC缓存数据所在命名空间 */
    public static final String UC_CACHE_NAMESPACE = "com_nd_smartcan_accountclient_core"; 
    
    /**
     * Returned as the module name by both IDbInfo descriptors below, so both databases sit under
     * one module.
     */
    public static final String UC_MODULE_NAME = "uc";
    
    
    /** UC缓存数据库 */
    public static final String UC_CACHE_DB_NAME = "cache";
    
    /** UC缓存数据库 - 增量数据 */
    public static final String UC_INCREMENT_CACHE_DB_NAME = "increment_cache";
    
    
    
    /**
     * Descriptor for the main cache database, module "uc" and database "cache"; each getter
     * returns a constant, so the instance holds no state and can be shared.
     */
    public static final IDbInfo UC_CACHE_DB_INFO = new IDbInfo() {
        
        @Override
        public String getModuleName() {
            return UC_MODULE_NAME;
        }
        
        @Override
        public String getDbName() {
            return UC_CACHE_DB_NAME;
        }
    };
    
    /**
     * Same module as UC_CACHE_DB_INFO but database "increment_cache", keeping incremental data in
     * a separate database from the main cache.
     */
    public static final IDbInfo UC_INCREMENT_CACHE_DB_INFO = new IDbInfo() {
        
        @Override
        public String getModuleName() {
            return UC_MODULE_NAME;
        }
        
        @Override
        public String getDbName() {
            return UC_INCREMENT_CACHE_DB_NAME;
        }
    };
    
    
    
    
    
    /**
     * 机构树参数
     */
    public static class ORGANIZATION_CONST {
        /** 机构树缓存过期时间，24小时 */
        public static final int DEFAULT_EXPIRE = 24 * 60 * 60;
        
        /** 机构树请求id标识部门id */
        public static final String ORG_ID = "org_id";
        
        /** 机构树记录用户加入机构 */
        public static final String USER_ID = "user_id";
        
        /** 机构树请求id标识节点id */
        public static final String NODE_ID = "node_id";
        
        /** 默认条目数量 */
        public static final int DEFAULT_PAGE_SIZE = 150;
    }
    
    
    /**
     * 用户更新信息常量
     */
    public static class UPDATE_INFO_CONST {
        /** 事件名称 - 用户信息更新事件 */
        public static final String EVENT_UC_UPDATE_INFO = "event_uc_update_info";
        
        /**
         * 参数KEY - 用户信息更新事件
         * @Note Bundle
         */
        public static final String KEY_UC_UPDATE_INFO = "key_uc_update_info";
        
        /** Bundle的key - 用户名更新 */
        public static final String PARAM_UPDATE_USER_NAME = "param_update_user_name";
        
        /** Bundle的key - 手机号更新 */
        public static final String PARAM_UPDATE_MOBILE = "param_update_mobile";
        
        /** Bundle的key - 用户昵称更新 */
        public static final String PARAM_UPDATE_USER_NICKNAME = "param_update_user_nickname";
        
        /** Bundle的key - 用户扩展信息更新 */
        public static final String PARAM_UPDATE_USER_EX_INFO = "param_update_user_ex_info";
        
        /** Bundle的key - 域扩展信息更新 */
        public static final String PARAM_UPDATE_REALM_EX_INFO = "param_update_realm_ex_info";
        
        /** Bundle的key - 用户密码更新 */
        public static final String PARAM_UPDATE_PASSWORD = "param_update_password";
    }
    
    
    /**
     * 不可实例化
     */
    private UCClientConst() {};
    
}
