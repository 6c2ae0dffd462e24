/*
 * Describes one data-access request as an immutable value built through the nested Builder. The
 * builder gathers the URL, the HTTP method and JSON body, headers, query params, framework
 * extension entries, keys to encrypt, keys excluded from the uniqueness hash, cache expiry and
 * mode, a network flag and tracing ids. build() first checks the required URL, context and
 * keyField. It then fills defaults (excluded paging keys, a 600-second expiry, the DNS
 * optimisation flag, page and pageSize mirrored from params, tracing headers, member id) before
 * freezing each DaoHeader.Builder into a DaoHeader. newBuilder() reopens a request as a builder so
 * a variant can be derived and built again.
 */
package com.nd.smartcan.frame.smtDao;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.nd.smartcan.core.restful.ClientResource;
import com.nd.smartcan.core.restful.ClientResourceUtils;
import com.nd.smartcan.datalayer.tools.MemberWrapper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

/**
 *
 * Smt Dao请求类
 */
public final class DaoRequest {
    private final Context mContext;
    private final String mUrl;
    private final String method;
    private final DaoHeader headers;
    private final String ns;
    private final String name;
    private final boolean languageSensitive;
    /**
     * Framework options such as keyField, member_id, sortField, page and open_optimizedns, kept
     * apart from the HTTP headers.
     */
    private final DaoHeader extendInfo;
    private final JSONObject body;
    private final DaoHeader encrypt;//需要服务器加密的key
    /**
     * After build() this list always contains __lastseq, __page and __start, plus _pageSize when
     * incrementMode is "true".
     */
    private final List<String> notCalculationUniquenessKeys;//不参与计算MD5的keys
    /**
     * Always positive after build(), because zero or negative values are replaced by 600.
     */
    private final int expireSecond;
    private final DaoHeader params;//参数列表
    private final boolean network;
    /**
     * True unless X_B3_Sampled(false) was called, since the public constructor turns it on.
     */
    private final boolean sampled;
    private final String traceId;
    private final String spanId;
    /**
     * build() gives this no default, so it stays null unless cacheMode() was called on the
     * builder.
     */
    private final String cacheMode; //default: cacheOnly networkOnly cacheMix

    /**
     * Freezes each DaoHeader.Builder with build() and exposes the exclusion list only through an
     * unmodifiable wrapper over the builder's list.
     */
    private DaoRequest(Builder builder) {
        mContext = builder.mContext;
        mUrl = builder.mUrl;
        ns = builder.ns;
        method = builder.method;
        headers = builder.headers.build();
        name = builder.name;
        languageSensitive = builder.languageSensitive;
        extendInfo = builder.extendInfo.build();
        body = builder.body;
        encrypt = builder.encrypt.build();
        notCalculationUniquenessKeys = Collections.unmodifiableList(builder.notCalculationUniquenessKeys);
        expireSecond = builder.expireSecond;
        params = builder.params.build();
        network = builder.network;
        sampled = builder.sampled;
        traceId = builder.traceId;
        spanId = builder.spanId;
        cacheMode = builder.cacheMode;
    }

    public Context context() {
        return mContext;
    }

    public String url() {
        return mUrl;
    }

    public String ns() {
        return ns;
    }

    public String method() {
        return method;
    }

    public DaoHeader headers() {
        return headers;
    }

    public String name() {
        return name;
    }

    public boolean languageSensitive() {
        return languageSensitive;
    }

    public DaoHeader extendInfo() {
        return extendInfo;
    }

    public JSONObject body(){
        return body;
    }

    public DaoHeader encrypt() {
        return encrypt;
    }

    public List<String> notCalculationUniquenessKeys() {
        return notCalculationUniquenessKeys;
    }

    public int expireSecond() {
        return expireSecond;
    }

    public DaoHeader params() {
        return params;
    }

    public boolean network() {
        return network;
    }

    public boolean sampled() {
        return sampled;
    }

    public String traceId() {
        return traceId;
    }

    public String spanId() {
        return spanId;
    }

    public String cacheMode() {
        return cacheMode;
    }

    /**
     * Because traceId is copied into the new builder, building it again keeps the same tracing ids
     * and does not regenerate the Pinpoint headers.
     */
    public Builder newBuilder() {
        return new Builder(this);
    }

    public static final class Builder {
        private  Context mContext;
        private  String mUrl;
        private  String method;
        private  DaoHeader.Builder headers;
        private  String ns;
        private  String name;
        private  boolean languageSensitive;
        private  DaoHeader.Builder extendInfo;
        private  JSONObject body;
        private  DaoHeader.Builder encrypt;//需要服务器加密的key
        private final List<String> notCalculationUniquenessKeys;   //不参与计算MD5的keys
        private  int expireSecond;
        private  DaoHeader.Builder params;//参数列表
        private boolean network;
        private boolean sampled;
        private String traceId;
        private String spanId;
        private String cacheMode;

        /**
         * Copies every field, reopening the header-like fields through newBuilder(). The exclusion
         * list goes into a fresh ArrayList, so keys added to the new builder leave this request's
         * list unchanged.
         */
        Builder(DaoRequest daoRequest) {
            mUrl = daoRequest.mUrl;
            method = daoRequest.method;
            mContext = daoRequest.mContext;
            ns = daoRequest.ns;
            headers = daoRequest.headers.newBuilder();
            name = daoRequest.name;
            languageSensitive = daoRequest.languageSensitive;
            extendInfo = daoRequest.extendInfo.newBuilder();
            body = daoRequest.body;
            encrypt = daoRequest.encrypt.newBuilder();
            notCalculationUniquenessKeys = new ArrayList<>();
            notCalculationUniquenessKeys.addAll(daoRequest.notCalculationUniquenessKeys);
            expireSecond = daoRequest.expireSecond;
            params = daoRequest.params.newBuilder();
            network = daoRequest.network;
            sampled = daoRequest.sampled;
            traceId = daoRequest.traceId;
            spanId = daoRequest.spanId;
            cacheMode = daoRequest.cacheMode;
        }

        /**
         * Starts as a GET with no body, sampling on, and empty header, extension, encryption and
         * param builders. The context is stored as given, whereas context() switches to the
         * application context. A keyField that is null or only whitespace is not recorded, and
         * build() then fails unless a keyField is added later.
         */
        public Builder(Context context, @Nullable String name, @Nullable String ns, @Nullable String keyField) {
            mContext = context;
            method = "GET";
            headers = new DaoHeader.Builder();
            extendInfo = new DaoHeader.Builder();
            encrypt = new DaoHeader.Builder();
            notCalculationUniquenessKeys = new ArrayList<>();
            this.name = name;
            this.ns = ns;
            if (keyField != null && keyField.trim().length() > 0) {
                addExtendInfo("keyField", keyField);
            }
            params = new DaoHeader.Builder();
            this.sampled = true;//默认开启
        }

        /** 设置上下文句柄 */
        public Builder context(Context context) {
            // A null context is ignored and the current one is kept.
            if (context != null) {
                this.mContext = context.getApplicationContext();
            }
            return this;
        }

        /** 指定请求的当前 URL. */
        public Builder url(String mUrl) {
            this.mUrl = mUrl;
            return this;
        }

        /** 申请默认的GET方法. */
        public Builder get() {
            return method("GET", null);
        }

        /** 申请默认的HEAD方法. */
        public Builder head() {
            return method("HEAD", null);
        }

        /** 申请默认的POST方法. */
        public Builder post(@Nullable JSONObject body) {
            return method("POST", body);
        }

        /** 申请默认的DELETE方法. */
        public Builder delete(@Nullable JSONObject body) {
            return method("DELETE", body);
        }

        /** 申请默认的DELETE方法. */
        public Builder delete() {
            // Passes an empty JSONObject rather than null, so this DELETE always carries a body
            // object.
            return delete(new JSONObject());
        }

        /** 申请默认的PUT方法. */
        public Builder put(@Nullable JSONObject body) {
            return method("PUT", body);
        }

        /** 申请默认的PATCH方法. */
        public Builder patch(@Nullable JSONObject body) {
            return method("PATCH", body);
        }

        /** 指定请求的HTTP METHOD. */
        //此方法里面的body可能为空
        public Builder method(String method, @Nullable JSONObject body) {
            // The method/body pair is checked with DaoUtils. A body on a method that permits none,
            // or a missing body on a method that requires one, throws IllegalArgumentException
            // before any field is changed.
            if (method == null) throw new NullPointerException("method == null");
            if (method.length() == 0) throw new IllegalArgumentException("method.length() == 0");
            if (body != null && !DaoUtils.permitsRequestBody(method)) {
                throw new IllegalArgumentException("method " + method + " must not have a request body.");
            }
            if (body == null && DaoUtils.requiresRequestBody(method)) {
                throw new IllegalArgumentException("method " + method + " must have a request body.");
            }
            this.method = method;
            this.body = body;
            return this;
        }

        /**
         * 设置请求的Header中的内容
         *
         * @param name  Header的Name
         * @param value Header的value
         * @return this
         */
        public Builder header(String name, String value) {
            headers.set(name, value);
            return this;
        }

        /**
         * 添加新的Header
         *
         * @param name  Header Name
         * @param value Header Value
         * @return this
         */
        public Builder addHeader(String name, String value) {
            headers.add(name, value);
            return this;
        }

        /**
         * 重新设置新的Header
         *
         * @param daoHeader 新的Header
         * @return this
         */
        public Builder headers(final DaoHeader daoHeader) {
            // Replaces the whole header builder, which discards entries added earlier by header(),
            // addHeader() or addCookie().
            headers = daoHeader.newBuilder();
            return this;
        }

        /**
         * 删除Header
         *
         * @param name 需要删除的Header name
         * @return this
         */
        public Builder removeHeader(String name) {
            headers.removeAll(name);
            return this;
        }

        /***************************Dao框架扩展选项***********************************/

        public Builder extendInfo(String key, String defaultValue) {
            extendInfo.set(key, defaultValue);
            return this;
        }

        public Builder addExtendInfo(String key, String defaultValue) {
            extendInfo.add(key, defaultValue);
            return this;
        }

        public Builder extendInfo(final DaoHeader extendInfo) {
            // Replaces the whole extension builder, which drops entries added earlier, keyField
            // included; build() then fails unless the new one holds a keyField.
            this.extendInfo = extendInfo.newBuilder();
            return this;
        }

        /**
         * 需要加密的字段列表
         * @param key
         * @return
         */
        public Builder addEncrypt(String key) {
            // The key is stored as both the name and the value of the entry.
            encrypt.add(key, key);
            return this;
        }

        public Builder encrypt(final DaoHeader encrypt) {
            // Replaces every key added earlier through addEncrypt().
            this.encrypt = encrypt.newBuilder();
            return this;
        }

        /**
         * 设置Namespace
         * @param ns
         * @return
         */
        public Builder setNs(String ns) {
            this.ns = ns;
            return this;
        }

        /**
         * 设置Class name
         * @param name
         * @return
         */
        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        public Builder setLanguageSensitive(boolean languageSensitive) {
            this.languageSensitive = languageSensitive;
            return this;
        }

        /**
         * 设置Request Body
         * @param body
         * @return
         */
        public Builder setBody(JSONObject body) {
            // Sets the body directly, skipping the method/body checks that method() performs.
            this.body = body;
            return this;
        }

        /**
         * key不参与MD5计算
         * @param key
         * @return
         */
        public Builder addNotCalculate(String key) {
            // Null keys are dropped silently.
            if (key != null) {
                notCalculationUniquenessKeys.add(key);
            }
            return this;
        }

        /**
         * 设置缓存失效时间，默认为600秒
         * @param expireSecond
         * @return
         */
        public Builder expireSecond(int expireSecond){
            // build() replaces zero or negative values with 600.
            this.expireSecond = expireSecond;
            return this;
        }

        /** 设置memberId */
        public Builder memberId(int memberId) {
            // The int is stored as text, so 42 becomes "42". Once member_id is present, build()
            // does not add the current member's id.
            return addExtendInfo("member_id", "" + memberId);
        }

        /** 设置排序信息. */
        public Builder sortField(@Nullable String sortField) {
            return addExtendInfo("sortField", sortField);
        }

        /**
         * 指定keyField
         */
        public Builder keyField(String keyField) {
            return addExtendInfo("keyField", keyField);
        }

        /** 是否开始使用优化DNS选线, 默认开启 */
        public Builder openOptimizeDns(boolean openOptimizedns) {
            // Stored as "true" or "false". Once present, build() does not add its default "true".
            return addExtendInfo("open_optimizedns", "" + openOptimizedns);
        }

        /** 是否开启染色，默认开启 */
        public Builder X_B3_Sampled(boolean sampled) {
            // Only stored on the request here; nothing in this builder turns it into a header.
            this.sampled = sampled;
            return this;
        }

        /** 添加用户代理. */
        public Builder addUserAgent(@Nullable String userAgent) {
            return addExtendInfo("_maf_user_agent", userAgent);
        }

        /** 设置是否禁止自动设置用户认证信息，默认false . */
        public Builder setCleanAuth(boolean isClean) {
            return addExtendInfo("_maf_no_authorization", "" + isClean);
        }

        /**
         * Add Cookie.
         *
         * @param cookieName  Cookie Name
         * @param cookieValue Cookie Value
         * @return this
         */
        public Builder addCookie(String cookieName, String cookieValue) {
            // If either the name or the value is null, nothing is added. Otherwise DaoUtils writes
            // the cookie into the header builder, so a later headers(DaoHeader) call discards it.
            if (cookieName != null && cookieValue != null) {
                DaoUtils.addNewCookie(headers, cookieName, cookieValue);
            }
            return this;
        }

        /** 设置本地 db name，一般情况下可以不使用. */
        public Builder setSelfDbName(@Nullable String dbName) {
            return addExtendInfo("dbName", dbName);
        }

        /**
         * Last seq
         *
         * @param lastSeq 上一次请求存储的Last seq
         * @return this
         */
        public Builder lastSeq(String lastSeq) {
            return addExtendInfo("lastSeq", lastSeq);
        }

        /**
         * 添加Param
         * @param name
         * @param value
         * @return
         */
        public Builder addParam(String name, String value) {
            params.add(name, value);
            return this;
        }

        /**
         * 设置Param
         * @param name
         * @param value
         * @return
         */
        public Builder param(String name, String value) {
            params.set(name, value);
            return this;
        }

        public Builder params(final DaoHeader params) {
            // Replaces every param added earlier, which also changes what build() can mirror into
            // page and pageSize.
            this.params = params.newBuilder();
            return this;
        }

        public Builder removeParam(String name) {
            params.removeAll(name);
            return this;
        }

        /**
         * 指定此次请求是否网络查询
         * @param network
         * @return
         */
        public Builder setNetwork(boolean network) {
            this.network = network;
            return this;
        }

        /**
         * 指定缓存方式： 只使用缓存，不进行网络请求; 只进行网络请求，将数据更新入缓存; 同时进行缓存查询和网络查询，并数据合并后返回
         * @param cacheMode 可选为：cacheOnly，networkOnly，cacheMix
         * @return
         */
        public Builder cacheMode(String cacheMode) {
            // The string is stored without checking it against the documented options.
            this.cacheMode = cacheMode;
            return this;
        }

        /**
         * 构造新的DaoRequest对象
         *
         * @return 当前DaoRequest对象
         */
        public DaoRequest build() {
            // The URL, the context and a keyField extension entry are required. Each missing one
            // throws IllegalStateException before any default is applied.
            if (mUrl == null) {
                throw new IllegalStateException("mUrl == null");
            }
            if (mContext == null) {
                throw new IllegalStateException("构造函数传入的上下文句柄不能为空");
            }
            if (extendInfo.get("keyField") == null){
                throw new IllegalStateException("构造函数传入的keyField不能为空");
            }
            // The paging cursors are always added to the excluded keys. The contains checks stop
            // duplicates when build() runs again on the same builder.
            if (!notCalculationUniquenessKeys.contains("__lastseq")){
                notCalculationUniquenessKeys.add("__lastseq");
            }
            if (!notCalculationUniquenessKeys.contains("__page")){
                notCalculationUniquenessKeys.add("__page");
            }
            if (!notCalculationUniquenessKeys.contains("__start")){
                notCalculationUniquenessKeys.add("__start");
            }
            // _pageSize is excluded only when the incrementMode extension entry equals "true".
            // TextUtils.equals treats a missing entry as not equal.
            if ((extendInfo != null) && TextUtils.equals(extendInfo.get("incrementMode"),"true") && !notCalculationUniquenessKeys.contains("_pageSize")){
                notCalculationUniquenessKeys.add("_pageSize");
            }
            // For example, -5 or 0 becomes 600, while 30 stays 30.
            if (expireSecond <= 0) {
                expireSecond = 600;
            }
            // open_optimizedns="true" is added unless openOptimizeDns() already recorded a value.
            if (extendInfo == null) {
                extendInfo = new DaoHeader.Builder();
                extendInfo.add("open_optimizedns", "true");
            } else if (extendInfo.get("open_optimizedns") == null) {
                extendInfo.add("open_optimizedns", "true");
            }
            // Dots become underscores, so "com.demo" becomes "com_demo". This rewrites the
            // builder's own fields, so a later rebuild sees the converted form.
            if (ns != null) {
                ns = ns.replace(".", "_");//将class或ns中的.(点)替换为_(下划线)
            }
            if (name != null){
                name = name.replace(".", "_");
            }
            // When the URL holds the ${__page} or ${__count} placeholder and the matching param is
            // non-empty, that value is copied into extendInfo as page or pageSize unless one is
            // already there. For example, a URL containing ${__page} with param __page="3" yields
            // page="3".
            if (params != null && params.namesAndValues.size()>0) {
                if (mUrl.contains("${__page}")){
                    String page = params.get("__page");
                    if (!TextUtils.isEmpty(page) && TextUtils.isEmpty(extendInfo.get("page"))){
                        extendInfo.add("page", page);
                    }
                }
                if (mUrl.contains("${__count}")){
                    String count = params.get("__count");
                    if (!TextUtils.isEmpty(count) && TextUtils.isEmpty(extendInfo.get("pageSize"))){
                        extendInfo.add("pageSize", count);
                    }
                }
            }
            //初始化traceId,spanId
            if (TextUtils.isEmpty(traceId)){
                // Only a builder reopened from an already built request has a traceId here. The
                // ids and the three Pinpoint headers are therefore created once and then reused on
                // rebuilds.
                traceId = ClientResourceUtils.getPinpoint_TraceID();
                spanId = ClientResourceUtils.getPinpoint_SpanID();
                headers.set("Pinpoint-TraceID",traceId);
                headers.set("Pinpoint-SpanID",spanId);
                headers.set("Pinpoint-ProxyApp",
                        ClientResourceUtils.getPinpoint_ProxyApp(ClientResource.getAppName()));
            }
            if(extendInfo.get("member_id") == null){
                // Falls back to MemberWrapper's current id when no member_id was given.
                addExtendInfo("member_id", MemberWrapper.instance().getId());
            }
            return new DaoRequest(this);
        }
        
		/**
		 * 兼容接口，不做任何处理
		 */
		public Builder incrementMode(boolean incrementMode) {
			// build() reads the incremental behaviour only from an incrementMode extension entry,
			// and this method does not write that entry.
			return this;
		}

    }

}
