/*
 * Provides static helpers for a request layer: HTTP method checks, cache table names, cookie
 * merging, thread pools and, mainly, a cache key for a request. The key is built by
 * generateUniqueKey or uniqueIdentifier, which substitute bound arguments into the URL and body
 * through replaceStringWithArg and add optional query parameters via makeGetString. They then drop
 * ignored keys, append sorted body fields, the whole body, a language header and the biz type from
 * addBizType, and hash the result with MD5. The only shared mutable state is the static pool
 * counter in MafThreadFactory.
 */
package com.nd.smartcan.frame.smtDao;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.nd.smartcan.commons.util.dataRelay.BizConstant;
import com.nd.smartcan.commons.util.dataRelay.BizContextManager;
import com.nd.smartcan.commons.util.dataRelay.IBizContext;
import com.nd.smartcan.commons.util.deque.LIFOLinkedBlockingDeque;
import com.nd.smartcan.commons.util.language.JsonUtils;
import com.nd.smartcan.commons.util.language.StringUtils;
import com.nd.smartcan.commons.util.logger.Logger;
import com.nd.smartcan.core.restful.ClientResourceUtils;
import com.nd.smartcan.datatransfer.assist.QueueProcessingType;
import com.nd.smartcan.frame.dao.GlobalHttpConfig;
import com.nd.smartcan.thread.MAFThreadPoolExecutor;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class DaoUtils {

    private static final String TAG = DaoUtils.class.getSimpleName();
    public static final String SDP_BIZ_TYPE = "sdp-biz-type";
    public static final String MAF_HEADER = "_maf_header";
    public static final String MAF_BIZ_CONTEXT = "_maf_biz_context";

    /**
     * Every thread made by this factory gets the same fixed name; the daemon flag is applied to
     * each one.
     */
    public static ThreadFactory threadFactory(final String name, final boolean daemon) {
        return new ThreadFactory() {
            @Override
            public Thread newThread(Runnable runnable) {
                Thread result = new Thread(runnable, name);
                result.setDaemon(daemon);
                return result;
            }
        };
    }

    /**
     * Returns true if the request must have a body.
     */
    public static boolean requiresRequestBody(String method) {
        // The comparison is exact and case-sensitive, so "post" or null gives false.
        return NewDaoConstants.POST.equals(method)
                || NewDaoConstants.PUT.equals(method)
                || NewDaoConstants.PATCH.equals(method);
    }

    /**
     * http请求方法是不是允许有请求体
     */
    public static boolean permitsRequestBody(String method) {
        // Adds OPTIONS and DELETE to the methods that require a body; GET, HEAD and TRACE give
        // false.
        return requiresRequestBody(method)
                || NewDaoConstants.OPTIONS.equals(method)
                || NewDaoConstants.DELETE.equals(method);
    }
    /**
     * String is null or empty or contains only spaces, then the string is considered empty
     *
     * @param businessString 给定的String
     * @return true代表给定的String没有意义
     */
    public static boolean isBusinessEmpty(String businessString) {
        // trim() strips every character up to and including the space, so a string of only tabs or
        // newlines also counts as empty.
        return businessString == null || businessString.trim().isEmpty();
    }


    /**
     * Only dots are replaced, so for url "a.b/c", method "GET" and language "zh-CN" the name is
     * "cache_a_b/c_GET_zh_CN"; other characters pass through unchanged.
     */
    public static String getTableName(String url, String method, boolean isLanguageSensitive) {
        String suffix = "";
        if (isLanguageSensitive) {
            String language = ClientResourceUtils.getAppMafAcceptLanguage();
            language = language.replaceAll("-", "_");
            suffix = "_" + language;
        }
        String tableName = "cache_" + url.replace(".", "_") + "_" + method.replace(".", "_") + suffix;
        return tableName;
    }


    /**
     * Passes null query parameters, so only the request's own URL, body, headers and biz type feed
     * the key.
     */
    public static String generateUniqueKey(DaoRequest request, Map<String, Object> args) {
        return uniqueIdentifier(request.notCalculationUniquenessKeys(), request, args, null);
    }


    public static String uniqueIdentifier(List<String> ignoreKeys, DaoRequest request, Map<String, Object> args,
                                          Map<String, String> getParams) {
        Map<String, Object> map = request.params().map();

        if (map != null && map.size() > 0) {
             // The caller's args map is written into when it is non-null, so the placeholder
             // entries remain in it after the call.
             args = args == null ? new HashMap<String, Object>(): args;
            Iterator<Map.Entry<String, Object>> iterator = map.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, Object> entry = iterator.next();
                // Wrapping each name as "${name}" lets replaceStringWithArg swap the literal
                // placeholder; a param id=7 turns "${id}" into "7".
                args.put("${"+entry.getKey()+"}", entry.getValue());
            }
        }
        String url = replaceStringWithArg(request.url(), args);
        if (getParams != null) {
            String queries = makeGetString(getParams, args);
            if (!StringUtils.isEmpty(queries)) {
                // Picks the separator by whether the substituted URL already has a query part.
                if (!url.contains("?")) {
                    url = url + "?" + queries;
                } else {
                    url = url + "&" + queries;
                }
            }
        }
        //忽略url中字段
        if (ignoreKeys != null) {
            for (String ignoreKey: ignoreKeys) {
                // Removes "key=value" up to the next '&' and leaves the '&' separators. The ignore
                // key is matched literally and only as a whole parameter name, so "id" does not
                // touch "uid=5".
                Pattern pattern = Pattern.compile("(?<![^?&])" + Pattern.quote(ignoreKey) + "=[^&]*");
                Matcher matcher = pattern.matcher(url);
                url = matcher.replaceAll("");
            }
        }

        JSONObject bodyJSON = request.body();
        if (bodyJSON != null) {
            String bodyString = bodyJSON.toString();
            //字典排序
            if (bodyJSON.length() != 0) {
                // Keys are sorted case-insensitively so the key does not depend on the order the
                // JSONObject happens to iterate them.
                String[] keys = new String[bodyJSON.length()];
                Iterator iterator = bodyJSON.keys();
                int dex = 0;
                while(iterator.hasNext()){
                    keys[dex] = (String) iterator.next();
                    dex++;
                }
                Arrays.sort(keys, String.CASE_INSENSITIVE_ORDER);

                try {
                    for (int i = 0; i < keys.length; i++) {
                        //忽略body中字段
                        if (ignoreKeys != null && ignoreKeys.contains(keys[i])) {

                        } else {
                            //body为JSONObject
                            if (bodyJSON.get(keys[i]) != null) {
                                // For body {"b":1,"A":"x"} this appends "&A=x&b=1"; each value
                                // also goes through placeholder substitution.
                                url = url +"&"+ keys[i] + "=" + replaceStringWithArg(bodyJSON.get(keys[i]), args);
                            }
                        }
                    }
                } catch (JSONException e) {
                    // A JSON error stops the loop, but fields already appended stay in the key.
                    Logger.w(DaoUtils.class, "uniqueIdentifier encounter json error: " + e.getMessage());
                }
            }
            //再追加完整的body字符串
            if (!StringUtils.isEmpty(bodyString)) {
                // The full body string is appended after the sorted fields, and ignored keys are
                // not removed from this part.
                url = url +"&"+replaceStringWithArg(bodyString, args);
            }
        }
        DaoHeader header = null;
        // Language-sensitive requests get the current accept language in the key, so each language
        // is cached separately.
        if (request.languageSensitive()) {
            //加入header中设置的key: value
            header = new DaoHeader.Builder()
                    .add("AcceptLang", ClientResourceUtils.getAppMafAcceptLanguage())
                    .build();
        }

        //根据不同的参与计算方式设置加入uniqueKeysString
        if (header != null && header.size() > 0) {

            String[] keys = header.names().toArray(new String[0]);
            Arrays.sort(keys, String.CASE_INSENSITIVE_ORDER);

            for (int i = 0; i < keys.length; i++) {
                //忽略header中字段
                if (ignoreKeys != null && ignoreKeys.contains(keys[i])) {
                    continue;
                } else {
                    if (header.get(keys[i]) != null) {
                        url = url +"&"+ keys[i] + "=" + header.get(keys[i]);
                    }
                }
            }
        }
        // 加入bizType 区分
        url = addBizType(url, request);
        Logger.d(DaoUtils.class, "uniqueIdentifier:" + url);
        Log.i(TAG, "the unique String: " + url);
        // getBytes() uses the platform default charset, so the hash of non-ASCII text depends on
        // it.
        String md5 = StringUtils.getMD5(url.getBytes());
        Log.i(TAG, "uniqueIdentifier: 2 " + md5);
        return md5;
    }

    /**
     * 获取对应的 biztype
     */
    public static String addBizType(String uniqueUrl, DaoRequest request) {
        // The first source that yields a value wins: the biz context named by _maf_biz_context,
        // then the _maf_header JSON, then a plain sdp-biz-type header.
        if(TextUtils.isEmpty(uniqueUrl) || request == null){
            Log.i(TAG, "addBizType: request is null");
            return uniqueUrl;
        }
        DaoHeader head = request.headers();
        if (head != null && head.size() > 0) {
            if (head.names().contains(MAF_BIZ_CONTEXT)) {
                String value = head.get(MAF_BIZ_CONTEXT);
                // The header value is used as the lookup name for a registered biz context; with
                // no match the later sources are tried.
                IBizContext bizContext = BizContextManager.getInstance().getBizContext(value);
                if (bizContext != null) {
                    Map<String, String> map = bizContext
                            .getValue(BizConstant.BizFlag.ADD_HTTP_HEADER);
                    if (map != null && map.containsKey(SDP_BIZ_TYPE)) {
                        return uniqueUrl + "&" + SDP_BIZ_TYPE + "=" + map.get(SDP_BIZ_TYPE);
                    }
                }
            }

            //检测是否包含 _maf_header
                if (head.names().contains(MAF_HEADER)) {
                    String value = head.get(MAF_HEADER);
                    if(TextUtils.isEmpty(value)){
                        // An empty _maf_header returns at once, so a direct sdp-biz-type header is
                        // then not consulted.
                        return uniqueUrl;
                    }
                    try {
                        JSONObject object = new JSONObject(value);
                        // A missing sdp-biz-type key makes get throw JSONException, which leaves
                        // the URL unchanged.
                        String bizType = (String) object.get(SDP_BIZ_TYPE);
                        if (!TextUtils.isEmpty(bizType)) {
                            return uniqueUrl + "&" + SDP_BIZ_TYPE + "=" + object.get(SDP_BIZ_TYPE);
                        }
                    } catch (JSONException e) {
                        Log.i(TAG, "can not get biz-type from maf_header. exception: " + e.getMessage());
                        return uniqueUrl;
                    }
                }
            //直接从header中获取
            if (head.names().contains(SDP_BIZ_TYPE)) {
                String value = head.get(SDP_BIZ_TYPE);
                uniqueUrl = uniqueUrl + "&" + SDP_BIZ_TYPE + "=" + value;
            }
        } else {
            Log.i(TAG, "addBizType: daoHeader is empty or null");
        }

        return uniqueUrl;
    }

    /**
     * Joins the parameters as key=value pairs with "&", in the map's own iteration order, after
     * substituting placeholders in each value.
     */
    private static String makeGetString(Map<String, String> getParams, Map<String, Object> args) {
        if (getParams == null || getParams.size() == 0) {
            return "";
        } else {
            String queries = "";
            Iterator<String> iterator = getParams.keySet().iterator();
            while (iterator.hasNext()) {
                String key = iterator.next();
                // The second argument of Uri.encode lists characters to leave unencoded, not a
                // charset; all of "UTF-8" are ones it leaves alone anyway.
                String query = Uri.encode(key, "UTF-8");
                query = query + "=" + Uri.encode(replaceStringWithArg(getParams.get(key), args), "UTF-8");
                // Each query contains at least "=", so this check never skips a pair.
                if (!StringUtils.isEmpty(query)) {
                    if (StringUtils.isEmpty(queries)) {
                        queries = query;
                    } else {
                        queries = queries + "&" + query;
                    }
                }
            }
            return queries;
        }
    }

    /**
     * Turns a Map into a JSON object string, a List into a JSON array string and anything else via
     * toString, then replaces each args key literally everywhere it occurs. A null value throws
     * NullPointerException at toString.
     */
    public static String replaceStringWithArg(Object value, Map<String, Object> args) {
        String monstrosity;
        if (value instanceof Map) {
            monstrosity = new JSONObject((Map) value).toString();
        } else if (value instanceof List) {
            monstrosity = new JSONArray((List) value).toString();
        } else {
            monstrosity = value.toString();
        }
        if (args == null || args.size() == 0) {
            return monstrosity;
        }
        // Placeholders are expected to contain "${"; without it no key is tried.
        if (!monstrosity.contains("${")) {
            return monstrosity;
        }
        Iterator<String> keys = args.keySet().iterator();
        while (keys.hasNext()) {
            String key = keys.next();
            Object arg = args.get(key);
            if (arg instanceof String) {
                // String.replace swaps every occurrence, not just the first.
                monstrosity = monstrosity.replace(key, (String) arg);
            } else if (arg instanceof Number) {
                monstrosity = monstrosity.replace(key, arg.toString());
            } else if (arg instanceof Map) {
                try {
                    String jsonStr = JsonUtils.map2jsonStr((Map) arg);
                    // The quoted placeholder is replaced first so JSON values are inlined rather
                    // than quoted: "{\"x\":\"${k}\"}" with k bound to {a:1} becomes {"x":{"a":1}}.
                    monstrosity = monstrosity.replace("\"" + key + "\"", jsonStr).replace(key, jsonStr);
                } catch (Exception e) {
                    Logger.w(DaoUtils.class, "convert bind map value to string failed for " + key);
                }
            } else if (arg instanceof List) {
                try {
                    String jsonStr = JsonUtils.list2jsonStr(((List) arg));
                    monstrosity = monstrosity.replace("\"" + key + "\"", jsonStr).replace(key, jsonStr);
                } catch (Exception e) {
                    Logger.w(DaoUtils.class, "convert bind list value to string failed for " + key);
                }
            } else if (arg instanceof JSONObject || arg instanceof JSONArray) {
                try {
                    String jsonStr = arg.toString();
                    monstrosity = monstrosity.replace("\"" + key + "\"", jsonStr).replace(key, jsonStr);
                } catch (Exception e) {
                    Logger.w(DaoUtils.class, "convert bind list value to string failed for " + key);
                }
            } else {
                // Other types, such as Boolean or null, leave the placeholder in the text.
                Logger.w(DaoUtils.class, "unsupported bind value type for " + key);
            }
        }

        return monstrosity;
    }

    /**
     * Appends with ";" and no space: an existing "a=1" plus key b and value 2 gives "a=1;b=2"; a
     * blank existing value is overwritten.
     */
    public static void addNewCookie(DaoHeader.Builder headersBuilder, String key, String value) {
        String oldCookies = headersBuilder.get(NewDaoConstants.COOKIE);
        if (oldCookies != null && oldCookies.trim().length() > 0) {
            oldCookies = oldCookies + ";" + key + "=" + value;
            headersBuilder.set(NewDaoConstants.COOKIE, oldCookies);
        } else {
            headersBuilder.set(NewDaoConstants.COOKIE, key + "=" + value);
        }
    }

    /**
     * 创建{@link Executor}
     *
     * @param corePoolSize 核心线程个数
     * @param threadPriority 线程优先级
     * @param tasksProcessingType 线程池里任务的调度顺序类型
     * @return {@link Executor}
     */
    public static Executor createExecutor(int corePoolSize, int threadPriority,
                                          QueueProcessingType tasksProcessingType) {
        // With LIFO the deque hands out the newest task first, so recent requests run before older
        // queued ones.
        boolean lifo = tasksProcessingType == QueueProcessingType.LIFO;
        BlockingQueue<Runnable> taskQueue =
                lifo ? new LIFOLinkedBlockingDeque<Runnable>() : new LinkedBlockingQueue<Runnable>();
        // Core and maximum size are equal and the queue is unbounded, so the pool stays at exactly
        // corePoolSize threads.
        return MAFThreadPoolExecutor.instance().getMAFOnlyThreadPool(DaoUtils.class,
                corePoolSize, corePoolSize, 0L, TimeUnit.MILLISECONDS,
                taskQueue, createThreadFactory(threadPriority, "maf-newdao-pool-"));
    }

    private static ThreadFactory createThreadFactory(int threadPriority, String threadNamePrefix) {
        return new MafThreadFactory(threadPriority, threadNamePrefix);
    }

    /**
     * {@link ThreadFactory}
     * Default ThreadFactory
     */
    private static class MafThreadFactory implements ThreadFactory {
        /**
         * Static and shared by every factory, so each new factory gets the next pool number,
         * giving names like "maf-newdao-pool-2-thread commonTask-1".
         */
        private static final AtomicInteger POOL_NUMBER = new AtomicInteger(1);
        private final ThreadGroup group;
        private final AtomicInteger threadNumber = new AtomicInteger(1);
        private final String namePrefix;
        private final int threadPriority;

        MafThreadFactory(int threadPriority, String threadNamePrefix) {
            this.threadPriority = threadPriority;
            group = Thread.currentThread().getThreadGroup();
            namePrefix = threadNamePrefix +
                    POOL_NUMBER.getAndIncrement() +
                    "-thread commonTask-";
        }

        @Override
        public Thread newThread(Runnable r) {
            // A stack size of 0 asks for the default stack size.
            Thread t = new Thread(group, r,
                    namePrefix + threadNumber.getAndIncrement(),
                    0);
            // New threads inherit the daemon flag of the creating thread, so it is cleared to keep
            // pool threads non-daemon.
            if (t.isDaemon()) {
                t.setDaemon(false);
            }
            // Thread.setPriority throws IllegalArgumentException outside 1 to 10 and caps the
            // value at the thread group's maximum.
            t.setPriority(threadPriority);
            return t;
        }
    }


    /**
     * Builds a new map on each call from the global config's current keys and values; a null key
     * list gives an empty map.
     */
    public static Map<String, Object> getBindMap(){
        List<String> keys = GlobalHttpConfig.getKeys();
        Map<String, Object> map = new HashMap<>();
        if(keys != null){
            for(String key : keys){
                Object value = GlobalHttpConfig.getArgument(key);
                map.put(key, value);
            }
        }
        return map;
    }
}
