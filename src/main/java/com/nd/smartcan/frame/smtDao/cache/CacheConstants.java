/*
 * Holds the shared keys, defaults and status numbers that the cache interceptors and CacheDbUtils
 * use. Some name entries read from a request's extend info, some are keys of the info map that
 * DaoCacheInterceptor hands to BusinessCache, and some are the column type names that guessDict
 * emits. A key used on both sides, such as MEMBER_ID or kInfoFieldPage, must keep the same string
 * in both places, or saved data will not be found on read.
 */
package com.nd.smartcan.frame.smtDao.cache;

/**
 * 定义缓存数据库操作公共类
 */
public final class CacheConstants {

    public static final String MAF_COLUMN_PRE = "_";
    public static final String NEW_BD_PRE = "new_way_Dao_";
    //定义缓存列表操作公共常量
    public static final String ENTITY_ID = "entity_id";
    /**
     * Read from extend info as text and parsed to an int, with 0 when absent or unparsable, by
     * both interceptors before it keys the cache.
     */
    public static final String MEMBER_ID = "member_id";
    public static final String LAST_UPDATE = "last_update";
    public static final String UNIQUE_KEY = "unique_key";
    /**
     * Returned by CacheDbUtils.getLastSeq when the request carries no lastSeq entry, so the value
     * always reaches the cache as non-null.
     */
    public static final String DEFAULT_LAST_SEQ = "";
    /**
     * Passed as the key argument of the detail lookups in QueryCacheInterceptor.
     */
    public static final String DEFAULT_KEY = "0";
    /**
     * Parsed with Boolean.valueOf, so only a case-insensitive "true" turns it on;
     * DaoCacheInterceptor also forces it off outside increment mode.
     */
    public static final String SHOULD_UPDATE_TICK = "should_update_tick";
    public static final String SHOULD_UPDATE_EXPIRE = "should_update_expire";
    /**
     * Info map key under which DaoCacheInterceptor passes the response's want-deletes string to
     * BusinessCache.
     */
    public static final String WANT_DELETE_KEYS = "want_delete_keys";

    public static final String kNdGlobalFieldLastSeq = "_last_seq";
    public static final String kNdGlobalFieldTotal = "_total";

    //db中默认的属性
    public static final int DEFAULT_PAGE_SIZE = 100;
    /**
     * Extend info key whose value names the database that each new BusinessCache opens; the value
     * is passed on as read, null included.
     */
    public static final String SELF_DB_NAME = "dbName";
    public static final String TABLE_NAME = "tableName";

    public static final String CACHE_LIST_TRANLATED_SUFFIX = "©©©";
    public static final String CACHE_MAP_TRANLATED_SUFFIX = "™™™™";

    //refresh model for the result whether should refresh the local cache or not
    public static final String CACHE_MODE = "cache_mode";

    //定义与保存缓存数据表中的一些常量 如表名  或者是最后更新时间 或者来自缓存等
    public static final String kinfofieldkey = "key";
    /**
     * Holds the same string as kInfoFieldExpire below.
     */
    public static final String kNdCacheFieldExpire = "expire";
    public static final String kNdCacheFieldGlobalVar = "global";

    //定义设置no cache 以及 interceptor预备的常量
    public static final String REQUEST = "request";
    public static final String NS = "ns";

    public static final String ITEMS = "items";
    public static final String DELETE_ITEMS = "delete_items";
    public static final String NAME = "name";

    //定义不同请求中*info*中的key- value常量
    public static final String kInfoFieldIncrementMode = "incrementMode";
    public static final String kInfoFieldLastSeq = "lastSeq";
    /**
     * Page defaults to 0 and page size defaults to DEFAULT_PAGE_SIZE (100) when the extend info
     * entry is missing or not a number.
     */
    public static final String kInfoFieldPage = "page";
    public static final String kInfoFieldPageSize = "pageSize";
    public static final String kInfoFieldKeyField = "keyField";
    public static final String kInfoFieldSortField = "sortField";
    public static final String kInfoFieldIncrementTick = "incrementTick"; //参数
    /**
     * Info map key under which DaoCacheInterceptor stores the response tick.
     */
    public static final String kInfoFieldTick = "tick"; //与缓存的tick有关--from server
    public static final String kInfoFieldExpire = "expire"; //过期时间
    public static final String kInfoFieldEncrypt = "encrypt"; //加密


    //定义请求header中的参数
    public static final String kHeaderFieldTick = "tick";  //tick
    public static final String kHeaderFieldInformTick = "inform_tick";  //服务端通知的tick


    //定义新添加的header
    public static final String ACCEPT_LANG = "AcceptLang";
    public static final String X_B3_SAMPLED = "X-B3-Sampled";
    public static final String X_B3_SPAN_ID = "X-B3-SpanId";
    public static final String X_B3_TRACE_ID = "X-B3-TraceId";

    /**
     * 定义请求 不同模式的常量
     */
    public static final String LIST_MODE = "list_mode";
    /**
     * Compared with request.cacheMode() to pick the list or detail lookup; any other mode, null
     * included, gets no cache hit in QueryCacheInterceptor.
     */
    public static final String DETAIL_MODE = "detail_mode";

    public static final String BINDMAPS_KEY = "mBindMaps_key";
    public static final String DATA = "data";
    public static final String kPagerFieldCount = "__count";
    public static final String kPagerFieldPage = "__page";
    public static final String kPagerFieldLastSeq = "__lastseq";
    public static final String kPagerFieldStart = "__start";
    public static final String kPagerFieldListTick = "__timestamp";
    public static final String kPagerFieldPageSize = "_pageSize";

    public static final String UPDATE_TIME = "update_time";

    //定义各类数据库表字段类型
    public static final String COLUMN_TYPE_VARCHAR = "varchar";
    /**
     * guessDict emits only int, double and varchar from this group.
     */
    public static final String COLUMN_TYPE_INT = "int";
    public static final String COLUMN_TYPE_INTEGER = "INTEGER";
    public static final String COLUMN_TYPE_TIMESTAMP = "timestamp";
    public static final String COLUMN_TYPE_DOUBLE = "double";
    public static final String OPEN_OPTIMIZE_DNS = "open_optimizedns";

    //http访问所得到状态常量
    public static final int STAT_OK = 200;
    /**
     * These match standard HTTP status numbers, for example 304 is Not Modified and 401 is
     * Unauthorized.
     */
    public static final int STAT_NO_CHANGE = 304;
    public static final int STAT_NEED_LOGIN = 401;
    public static final int STAT_UNAUTHORIZE = 403;
    public static final int STAT_ERROR = 406;
    public static final int STAT_KICKOUT = 409;

}
