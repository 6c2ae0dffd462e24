package com.nd.smartcan.frame.dao;

import android.text.TextUtils;

import com.fasterxml.jackson.core.type.TypeReference;
import com.nd.smartcan.commons.util.language.Json2Std;
import com.nd.smartcan.commons.util.logger.Logger;
import com.nd.smartcan.core.restful.ClientResource;
import com.nd.smartcan.core.restful.ClientResourceUtils;
import com.nd.smartcan.core.restful.HttpClientInterfaceImpl;
import com.nd.smartcan.core.restful.IHttpClientInterface;
import com.nd.smartcan.core.restful.ResourceException;
import com.nd.smartcan.core.restful.Status;
import com.nd.smartcan.datalayer.cache.Api;
import com.nd.smartcan.datalayer.pending.PendingRequest;
import com.nd.smartcan.datalayer.tools.PojoConverter;
import com.nd.smartcan.frame.exception.DaoException;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

/**
 * HTTP 操作基础类
 */
public abstract class RestDao<T> extends HttpBaseDao<T> {
    /**
     * Separator placed between the resource URI and the object id. put, patch and delete always
     * insert it, even when the id is empty.
     */
    private static final String BACK_SLAH = "/";
    private static final String ERR_MSG = "Encounter an error, code=%d, message=%s";
    private static final String TAG = "RestDao";

    /**
     * Reference type used by every pending-queue overload that takes none, so jobs queued without
     * one can be listed, counted and deleted with the no-argument variants.
     */
    private static final String DEFAULT_REFERENCE_TYPE = "DefaultReferenceType";

    /**
     * 数据表语言敏感
     */
    private boolean mIsLanguageSensitive = false;

    /**
     * 当前对象离线请求Api
     */
    private Api mApi;

    /**
     * 当前对象离线操作加入pending时，需要根据此api刷新影响的缓存
     */
    private Api mEffectCacheApi;

    /**
     * Post请求是否开启 pending Request
     */
    private boolean mEnablePendingRequest;

    private boolean mNeedLoginToPost;

    protected RestDao() {
        init();
    }

    /**
     * @param objId 当前对象，任务队列时所需的key参数，用于标识任务互斥
     */
    public RestDao(String objId) {
        super(objId);
        init();
    }

    /**
     * Runs from the constructor, before subclass fields are initialised. Overrides of
     * getEntityClass, isLanguageSensitive and getApiExtendInfo must not read subclass instance
     * fields. The pending queue is enabled by default, with login not required and no cache api to
     * refresh.
     */
    protected void init() {
        Class<T> cls = getEntityClass();
        // The package name becomes the path with dots turned into underscores: com.a.Foo gives
        // path "com_a" and name "Foo". A class with no package uses its simple name for both.
        String path = cls.getSimpleName();
        if (cls.getPackage() != null) {
            path = cls.getPackage().getName().replace(".", "_");
        }
        this.enablePendingQueueForPost(new Api(path, cls.getSimpleName(), isLanguageSensitive(), getApiExtendInfo()),
                false);
    }

    Map<String, Object> getApiExtendInfo() {
        return null;
    }

    protected boolean isLanguageSensitive() {
        return false;
    }

    /**
     * Stores all pending-queue settings at once. Calling this again replaces the api, the login
     * flag and the cache api together.
     */
    public void enablePendingQueueForPost(Api api, boolean needLogin, Api effectCacheApi) {
        this.mEnablePendingRequest = true;
        this.mApi = api;
        this.mNeedLoginToPost = needLogin;
        this.mEffectCacheApi = effectCacheApi;
    }

    public void enablePendingQueueForPost(Api api, boolean needLogin) {
        // This overload resets the cache api to null, clearing any value set earlier through
        // setEffectCacheApi.
        enablePendingQueueForPost(api, needLogin, null);
    }

    /**
     * Only the enabled flag is cleared. The api stays, so listing, counting and deleting pending
     * jobs still work, but queued posts are refused.
     */
    public void disablePendingQueueForPost() {
        this.mEnablePendingRequest = false;
    }

    /**
     * PUT 资源
     *
     * @param putUri       restful request uri
     * @param obj          put 的对象
     * @param arguments    路径参数
     * @param responseType 返回值类型
     * @return 资源
     * @throws DaoException 异常返回
     */
    protected <R> R put(String putUri, Object obj, Map<String, Object> arguments, Class<R> responseType)
            throws DaoException {
        return this.<R>put(putUri, obj, arguments, responseType, null);
    }


    /**
     * A null ctx is passed straight to setOptions, which is what the ctx-less overloads do.
     */
    protected <R> R put(String putUri, Object obj, Map<String, Object> arguments, Class<R> responseType, Map<String, Object> ctx)
            throws DaoException {

        ClientResource resource = new ClientResource(putUri, getCAString(), getProtocol(), getTraceInfo());
        resource.setOptions(ctx);
        resource.bindArgument(arguments);
        resource.addField(obj);
        try {
            return resource.put(responseType);
        } catch (ResourceException e) {
            throw new DaoException(e);
        }
    }

    protected <R> R put(String putUri, Object obj, Map<String, Object> arguments, TypeReference<R> type)
            throws DaoException {
        return put(putUri, obj, arguments, type, null);
    }

    protected <R> R put(String putUri, Object obj, Map<String, Object> arguments, TypeReference<R> type, Map<String, Object> ctx)
            throws DaoException {


        ClientResource resource = new ClientResource(putUri, getCAString(), getProtocol(), getTraceInfo());
        resource.setOptions(ctx);
        resource.bindArgument(arguments);
        resource.addField(obj);
        try {
            return jsonToObject(type, resource.put());

        } catch (ResourceException e) {
            throw new DaoException(e);
        }

    }

    public <R> R put(T entity, Map<String, Object> arguments, Class<R> responseType, Map<String, Object> ctx)
            throws DaoException {
        // The URI is always getResourceUri() + "/" + getObjId(). A null id becomes the text "null"
        // through string concatenation.
        return this.put(getResourceUri() + BACK_SLAH + getObjId(), entity, arguments, responseType, ctx);
    }

    @Override
    public <R> R put(T entity, Map<String, Object> arguments, Class<R> responseType)
            throws DaoException {
        return this.put(getResourceUri() + BACK_SLAH + getObjId(), entity, arguments, responseType);
    }

    /**
     * @param obj
     * @param arguments
     * @param options
     * @return 响应字符串
     * @throws DaoException
     */
    public String put(T obj, Map<String, Object> arguments,Map<String,Object> options) throws DaoException {
        // Requests the raw response body as a String, without mapping it to a type.
        return this.put(obj, arguments, String.class, options);
    }

    @Override
    public String put(T obj, Map<String, Object> arguments) throws DaoException {
        return this.put(obj, arguments, String.class);
    }

    /**
     * 通过URI获取资源
     *
     * @param arguments 路径参数
     * @return 获取的资源
     * @throws DaoException
     */
    @Override
    @SuppressWarnings("unchecked")
    public T get(Map<String, Object> arguments) throws DaoException {
        return get(arguments, null);
    }

    /**
     * 通过URI获取资源
     *
     * @param arguments 路径参数
     * @param ctx       上下文选项
     * @return 获取的资源
     * @throws DaoException
     */
    @SuppressWarnings("unchecked")
    public T get(Map<String, Object> arguments, Map<String, Object> ctx) throws DaoException {
        String getUri = getResourceUri();
        // Unlike put, patch and delete, an empty object id leaves the URI without a trailing
        // separator, so the collection itself is fetched.
        if (!TextUtils.isEmpty(getObjId())) {
            getUri += BACK_SLAH + getObjId();
        }

        // Reads T from the direct generic superclass. The concrete class must extend RestDao or
        // RestDaoByUri with a concrete type argument. A raw superclass, or one whose argument is a
        // type variable, fails here with ClassCastException.
        Class<T> responseType = (Class<T>) ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
        return this.get(getUri, arguments, responseType, ctx);
    }

    /**
     * 通过URI获取资源
     *
     * @param getUri       restful request uri
     * @param arguments    路径参数
     * @param responseType 返回值类型
     * @return 获取的资源
     * @throws DaoException
     */
    @Override
    protected <R> R get(String getUri, Map<String, Object> arguments, Class<R> responseType) throws DaoException {
        return this.<R>get(getUri, arguments, responseType, null);
    }

    /**
     * 通过URI获取资源
     *
     * @param getUri       restful request uri
     * @param arguments    路径参数
     * @param responseType 返回值类型
     * @return 获取的资源
     * @throws DaoException
     */
    protected <R> R get(String getUri, Map<String, Object> arguments, Class<R> responseType, Map<String, Object> ctx) throws DaoException {
        ClientResource resource = new ClientResource(getUri, getCAString(), getProtocol(), getTraceInfo());
        resource.setOptions(ctx);
        resource.bindArgument(arguments);
        try {
            return resource.get(responseType);
        } catch (ResourceException e) {
            throw new DaoException(e);
        }
    }

    /**
     * 通过URI获取泛型资源
     *
     * @param getUri    restful request uri
     * @param arguments 路径参数
     * @param type      返回值类型
     * @return 获取的资源
     * @throws DaoException
     */
    protected <R> R get(String getUri, Map<String, Object> arguments, TypeReference<R> type)
            throws DaoException {
        return this.<R>get(getUri, arguments, type, null);
    }

    /**
     * 通过URI获取泛型资源
     *
     * @param getUri    restful request uri
     * @param arguments 路径参数
     * @param type      返回值类型
     * @return 获取的资源
     * @throws DaoException
     */
    protected <R> R get(String getUri, Map<String, Object> arguments, TypeReference<R> type
            , Map<String, Object> ctx) throws DaoException {
        ClientResource resource = new ClientResource(getUri, getCAString(), getProtocol(), getTraceInfo());
        resource.setOptions(ctx);
        resource.bindArgument(arguments);
        try {
            return jsonToObject(type, resource.get());
        } catch (ResourceException e) {
            throw new DaoException(e);
        }
    }

    /**
     * 将json字符串转为类对象
     * @param type 对象类型
     * @param objStr json字符串
     * @param <R> 类型
     * @return 类对象
     * @throws DaoException
     */
    private <R> R jsonToObject(TypeReference<R> type, String objStr) throws DaoException {
        R object;
        Logger.d(this.getClass(), "toObject start");
        try {
            // Used only for TypeReference overloads: the body is first read as a String and then
            // parsed here, so generic types survive erasure.
            object = Json2Std.getObectMapper().readValue(objStr, type);
        } catch (IOException e) {
            Logger.w(TAG, "APF" + e.getMessage());
            // Parse failures carry code 0, which separates them from HTTP errors wrapped from
            // ResourceException.
            throw new DaoException(0, e.getMessage());
        }
        Logger.d(this.getClass(), "toObject end");
        return object;
    }

    /**
     * POST 资源
     *
     * @param postUri      restful request uri
     * @param obj          post 的对象
     * @param arguments    路径参数
     * @param responseType 返回值类型
     * @return 上传后的资源
     * @throws DaoException
     */
    protected <R> R post(String postUri, Object obj, Map<String, Object> arguments, TypeReference<R> responseType)
            throws DaoException {
        return post(postUri, obj, arguments, responseType, null);
    }



    /**
     * POST 资源
     *
     * @param postUri      restful request uri
     * @param obj          post 的对象
     * @param arguments    路径参数
     * @param responseType 返回值类型
     * @return 上传后的资源
     * @throws DaoException
     */
    protected <R> R post(String postUri, Object obj, Map<String, Object> arguments, TypeReference<R> responseType, Map<String, Object> ctx)
            throws DaoException {
        ClientResource resource = new ClientResource(postUri, getCAString(), getProtocol(), getTraceInfo());
        resource.setOptions(ctx);
        resource.bindArgument(arguments);
        resource.addField(obj);
        try {
            return jsonToObject(responseType, resource.post());
        } catch (ResourceException e) {
            throw new DaoException(e);
        }
    }

    /**
     * POST 资源
     *
     * @param postUri      restful request uri
     * @param obj          post 的对象
     * @param arguments    路径参数
     * @param responseType 返回值类型
     * @return 上传后的资源
     * @throws DaoException
     */
    protected <R> R post(String postUri, Object obj, Map<String, Object> arguments, Class<R> responseType)
            throws DaoException {
        return post(postUri, obj, arguments, responseType, null);
    }

    /**
     * POST 资源
     *
     * @param postUri      restful request uri
     * @param obj          post 的对象
     * @param arguments    路径参数
     * @param responseType 返回值类型
     * @return 上传后的资源
     * @throws DaoException
     */
    protected <R> R post(String postUri, Object obj, Map<String, Object> arguments, Class<R> responseType, Map<String, Object> ctx)
            throws DaoException {
        ClientResource resource = new ClientResource(postUri, getCAString(), getProtocol(), getTraceInfo());
        resource.setOptions(ctx);
        resource.bindArgument(arguments);
        resource.addField(obj);
        try {
            return resource.post(responseType);
        } catch (ResourceException e) {
            throw new DaoException(e);
        }
    }

    public <R> R post(T obj, Map<String, Object> arguments, Class<R> responseType, Map<String, Object> ctx)
            throws DaoException {
        return post(getResourceUri(), obj, arguments, responseType, ctx);
    }

    @Override
    public <R> R post(T entity, Map<String, Object> arguments, Class<R> responseType)
            throws DaoException {
        return this.post(getResourceUri(), entity, arguments, responseType);
    }

    /**
     * @param obj
     * @param arguments
     * @param options
     * @return 响应字符串
     * @throws DaoException
     */
    public String post(T obj, Map<String, Object> arguments,Map<String,Object> options) throws DaoException {
        return this.post(obj, arguments, String.class, options);
    }

    @Override
    public String post(T obj, Map<String, Object> arguments) throws DaoException {
        return this.post(obj, arguments, String.class);
    }

    /**
     * POST 资源,请求在后台队列执行
     *
     * @param obj             post 的对象
     * @param arguments       路径参数
     * @param referenceType   关联类型，非空
     * @return 后台上传任务ID pendingId
     * @throws DaoException
     */
    public String postWithPendingQueue(T obj, Map<String, Object> arguments, String referenceType)
            throws DaoException {
        return this.postWithPendingQueue(getResourceUri(), obj, arguments, referenceType);
    }

    /**
     * POST 资源,请求在后台队列执行
     *
     * @param obj             post 的对象
     * @param arguments       路径参数
     * @param referenceType   关联类型，非空
     * @param ctx  请求上下文选取选项
     * @return 后台上传任务ID pendingId
     * @throws DaoException
     */
    public String postWithPendingQueue(T obj, Map<String, Object> arguments, String referenceType, Map<String, Object> ctx)
            throws DaoException {
        return this.postWithPendingQueue(getResourceUri(), obj, arguments, referenceType, ctx);
    }
    /**
     * POST 资源,请求在后台队列执行
     *
     * @param postUri         restful request uri
     * @param obj             post 的对象
     * @param arguments       路径参数
     * @param referenceType   关联类型，非空
     * @return 后台上传任务ID pendingId
     * @throws DaoException
     */
    protected String postWithPendingQueue(String postUri, T obj, Map<String, Object> arguments, String referenceType)
            throws DaoException {
        return postWithPendingQueue(postUri, obj, arguments, referenceType, null);
    }


    /**
     * POST 资源,请求在后台队列执行
     *
     * @param postUri         restful request uri
     * @param obj             post 的对象
     * @param arguments       路径参数
     * @param referenceType   关联类型，非空
     * @param ctx             请求上下文选取选项
     * @return 后台上传任务ID pendingId
     * @throws DaoException
     */
    protected String postWithPendingQueue(String postUri, T obj, Map<String, Object> arguments, String referenceType, Map<String, Object> ctx)
            throws DaoException {
        // Unlike the direct post overloads, this builds an IHttpClientInterface without CA,
        // protocol or trace headers, and the method is set explicitly to POST.
        IHttpClientInterface param = getPostClient(postUri, obj, arguments, ctx);
        param.setMethod("POST");
        return sendPendingRequest(param, referenceType);
    }

    /**
     * POST 资源,请求在后台队列执行
     *
     * @param obj         post 的对象
     * @param arguments   路径参数
     * @return 后台上传任务ID pendingId
     * @throws DaoException
     */
    public String postWithPendingQueue(T obj, Map<String, Object> arguments, Map<String, Object> ctx)
            throws DaoException {
        return this.postWithPendingQueue(obj, arguments, DEFAULT_REFERENCE_TYPE, ctx);
    }

    /**
     * POST 资源,请求在后台队列执行
     *
     * @param obj         post 的对象
     * @param arguments   路径参数
     * @return 后台上传任务ID pendingId
     * @throws DaoException
     */
    public String postWithPendingQueue(T obj, Map<String, Object> arguments)
            throws DaoException {
        return this.postWithPendingQueue(obj, arguments, DEFAULT_REFERENCE_TYPE);
    }

    private IHttpClientInterface getPostClient(String postUri, T obj, Map<String, Object> arguments, Map<String, Object> ctx) {
        HttpClientInterfaceImpl clientInterface = new HttpClientInterfaceImpl(postUri);
        clientInterface.setOptions(ctx);
        clientInterface.bindArgument(arguments);
        clientInterface.setPostFields(obj);
        return clientInterface;
    }

    /**
     * 将post请求放入后台队列
     *
     * @param clientInterface     request
     * @param referenceType 关联类型，非空
     * @return 后台上传任务Id pendingId
     */
    private String sendPendingRequest(IHttpClientInterface clientInterface, String referenceType) throws DaoException {
        // Queued posts require the pending queue to be enabled. If it is not, the request is
        // rejected rather than sent directly.
        if (!mEnablePendingRequest) {
            Logger.i(this.getClass(), "PendingRequest not enable , please call enablePendingQueueForPost() first ");
            throw new DaoException(Status.PENDING_REQUEST_UNABLE.getCode(),
                    Status.PENDING_REQUEST_UNABLE.getDescription());
        }

        // Each call builds a fresh PendingRequest from the current fields, so setter changes apply
        // to the next queued post.
        PendingRequest pendingRequest = PendingRequest.initWithApi(mApi, referenceType);
        pendingRequest.setNeedLogin(mNeedLoginToPost); //是否需要登陆
        pendingRequest.setRelateCacheApi(mEffectCacheApi);

        return pendingRequest.sendRequest(clientInterface);
    }

    /**
     * Each stored job map is converted to T. When the page has no jobs, an empty list is returned.
     */
    public List<T> listPendingRequest(String referenceType, int pageIndex, int pageSize) {
        PendingRequest pendingRequest = PendingRequest.initWithApi(mApi, referenceType);
        List<Map<String, Object>> pendingJobs = pendingRequest.listPendingJobPage(pageIndex, pageSize);
        @SuppressWarnings("unchecked")
        Class<T> cls = getEntityClass();
        List<T> items = new ArrayList<T>();
        for (Map<String, Object> map : pendingJobs) {
            items.add(PojoConverter.map2pojo(map, cls));
        }
        return items;
    }

    public List<T> listPendingRequest(int pageIndex, int pageSize) {
        return listPendingRequest(DEFAULT_REFERENCE_TYPE, pageIndex, pageSize);
    }

    public int getPendingRequestCount(String referenceType) {
        PendingRequest pendingRequest = PendingRequest.initWithApi(mApi, referenceType);
        return pendingRequest.total();
    }

    public int getPendingRequestCount() {
        return getPendingRequestCount(DEFAULT_REFERENCE_TYPE);
    }

    public void deletePendingRequestByReferenceType(String referenceType) {
        PendingRequest pendingRequest = PendingRequest.initWithApi(mApi, referenceType);
        pendingRequest.deletePendingByReference(referenceType);
    }

    public void deletePendingRequestByReferenceType() {
        deletePendingRequestByReferenceType(DEFAULT_REFERENCE_TYPE);
    }

    public void deletePendingRequestByKey(String pendingId) {
        // Built without a reference type, so the lookup goes by pendingId alone.
        PendingRequest pendingRequest = PendingRequest.initWithApi(mApi);
        pendingRequest.deletePendingByKey(pendingId);
    }

    /**
     * Converts the stored job map back to T through PojoConverter.
     */
    public T getPendingRequest(String pendingId) {
        PendingRequest pendingRequest = PendingRequest.initWithApi(mApi);
        Map<String, Object> pendingJob = pendingRequest.getPendingJob(pendingId);
        @SuppressWarnings("unchecked")
        Class<T> cls = getEntityClass();
        return PojoConverter.map2pojo(pendingJob, cls);
    }

    /**
     * PATCH 资源
     *
     * @param patchUri         restful request uri
     * @param obj              patch的对象
     * @param arguments        路径参数
     * @param responseType 返回值类型
     * @return 上传后的资源
     * @throws DaoException
     */
    protected <R> R patch(String patchUri, Map<String, Object> obj, Map<String, Object> arguments, Class<R> responseType)
            throws DaoException {
        return this.<R>patch(patchUri, obj, arguments, responseType, null);
    }

    /**
     * PATCH 资源
     *
     * @param patchUri         restful request uri
     * @param obj              patch的对象
     * @param arguments        路径参数
     * @param responseType 返回值类型
     * @return 上传后的资源
     * @throws DaoException
     */
    protected <R> R patch(String patchUri, Map<String, Object> obj, Map<String, Object> arguments, Class<R> responseType, Map<String, Object> ctx)
            throws DaoException {
        ClientResource resource = new ClientResource(patchUri, getCAString(), getProtocol(), getTraceInfo());
        resource.setOptions(ctx);
        resource.bindArgument(arguments);
        // The cast binds the call to the addField(Object) overload, the same one used by put and
        // post.
        resource.addField((Object) obj);
        try {
            return resource.patch(responseType);
        } catch (ResourceException e) {
            throw new DaoException(e);
        }
    }

    /**
     * PATCH 资源
     *
     * @param patchUri         restful request uri
     * @param obj              patch的对象
     * @param arguments        路径参数
     * @param type 返回值类型
     * @return 上传后的资源
     * @throws DaoException
     */
    protected <R> R patch(String patchUri, Map<String, Object> obj, Map<String, Object> arguments, TypeReference<R> type)
            throws DaoException {
        return patch(patchUri, obj, arguments, type, null);
    }

    /**
     * PATCH 资源
     *
     * @param patchUri         restful request uri
     * @param obj              patch的对象
     * @param arguments        路径参数
     * @param type     返回值类型
     * @return 上传后的资源
     * @throws DaoException
     */
    protected <R> R patch(String patchUri, Map<String, Object> obj, Map<String, Object> arguments, TypeReference<R> type, Map<String, Object> ctx)
            throws DaoException {
        ClientResource resource = new ClientResource(patchUri, getCAString(), getProtocol(), getTraceInfo());
        resource.setOptions(ctx);
        resource.bindArgument(arguments);
        resource.addField((Object) obj);
        try {
            return jsonToObject(type, resource.patch());
        } catch (ResourceException e) {
            throw new DaoException(e);
        }
    }

    /**
     * @param patchFields
     * @param arguments   路径参数
     * @param responseType
     * @return 上传后的资源
     * @throws DaoException
     */
    public <R> R patch(Map<String, Object> patchFields, Map<String, Object> arguments, Class<R> responseType, Map<String, Object> ctx)
            throws DaoException {
        return this.patch(getResourceUri() + BACK_SLAH + getObjId(), patchFields, arguments, responseType, ctx);
    }

    @Override
    public <R> R patch(Map<String, Object> patchFields, Map<String, Object> arguments, Class<R> responseType)
            throws DaoException {
        return this.patch(getResourceUri() + BACK_SLAH + getObjId(), patchFields, arguments, responseType);
    }

    /**
     * @param obj
     * @param arguments
     * @param options
     * @return 响应字符串
     * @throws DaoException
     */
    public String patch(Map<String, Object> obj, Map<String, Object> arguments,Map<String,Object> options) throws DaoException {
        return this.patch(obj, arguments, String.class, options);
    }

    @Override
    public String patch(Map<String, Object> obj, Map<String, Object> arguments) throws DaoException {
        return this.patch(obj, arguments, String.class);
    }

    /**
     * Delete资源
     *
     * @param arguments
     * @param type
     * @return 被删除的资源
     * @throws DaoException
     */
    @Override
    public <R> R delete(Map<String, Object> arguments, Class<R> type) throws DaoException {
        return delete(getResourceUri() + BACK_SLAH + getObjId(), arguments, type);
    }

    /**
     * Delete资源
     *
     * @param arguments
     * @param type
     * @param ctx
     * @return 被删除的资源
     * @throws DaoException
     */
    public <R> R delete(Map<String, Object> arguments, Class<R> type, Map<String, Object> ctx) throws DaoException {
        return delete(getResourceUri() + BACK_SLAH + getObjId(), arguments, type, ctx);
    }

    /**
     * Delete资源
     *
     * @param deleteUri
     * @param arguments
     * @param resultClass
     * @return 被删除的资源
     * @throws DaoException
     */
    protected <R> R delete(String deleteUri, Map<String, Object> arguments, Class<R> resultClass)
            throws DaoException {
        return this.<R>delete(deleteUri, arguments, resultClass, null);
    }

    /**
     * Delete资源
     *
     * @param deleteUri
     * @param arguments
     * @param resultClass
     * @param ctx
     * @return 被删除的资源
     * @throws DaoException
     */
    protected <R> R delete(String deleteUri, Map<String, Object> arguments, Class<R> resultClass, Map<String, Object> ctx)
            throws DaoException {
        ClientResource resource = new ClientResource(deleteUri, getCAString(), getProtocol(), getTraceInfo());
        resource.setOptions(ctx);
        resource.bindArgument(arguments);

        try {
            return resource.delete(resultClass);
        } catch (ResourceException e) {
            throw new DaoException(e);
        }
    }

    /**
     * Delete资源
     *
     * @param arguments
     * @param ctx
     * @return 被删除的资源
     * @throws DaoException
     */
    public String delete(Map<String, Object> arguments,Map<String,Object> ctx) throws DaoException {
        return this.delete(arguments, String.class, ctx);
    }

    @Override
    public String delete(Map<String, Object> arguments) throws DaoException {
        return this.delete(arguments, String.class);
    }

    abstract protected String getResourceUri();

    public Api getApi() {
        return mApi;
    }

    /**
     * Replaces only the api. The enabled flag and login setting keep their current values.
     */
    public void setApi(Api api) {
        this.mApi = api;
    }

    public Api getEffectCacheApi() {
        return mEffectCacheApi;
    }

    public void setEffectCacheApi(Api mRelateCacheApi) {
        this.mEffectCacheApi = mRelateCacheApi;
    }

    public boolean isNeedLoginToPost() {
        return mNeedLoginToPost;
    }

    public void setNeedLoginToPost(boolean mNeedLoginToPost) {
        this.mNeedLoginToPost = mNeedLoginToPost;
    }


    /**
     * Null by default. Subclasses override it to supply a CA for every ClientResource built here.
     */
    protected String getCAString() {
        return null;
    }

    /**
     * Null by default. Subclasses override it to choose the protocol passed to ClientResource.
     */
    protected String getProtocol() {
        return null;
    }

    //trace info
    private String mTraceId;
    private String mSpanId;
    private List<Header> mTraceHeaders;
    /**
     * Stored as 1 or 0. setSampled and getSampled convert to and from boolean.
     */
    private int mSampled = 1;//1 yes, 0 no

    /**
     * The headers are built once per instance and then reused, so every request from this DAO
     * carries the first trace and span ids. If building throws partway, the partly filled list is
     * kept and never rebuilt.
     */
    protected final List<Header> getTraceInfo() {
        try {
            if (mTraceHeaders == null) {
                mTraceHeaders = new ArrayList<Header>();
                mTraceHeaders.add(new BasicHeader("Pinpoint-TraceID", getTraceId()));
                mTraceHeaders.add(new BasicHeader("Pinpoint-SpanID", getSpanId()));
                mTraceHeaders.add(new BasicHeader("Pinpoint-ProxyApp",
                        ClientResourceUtils.getPinpoint_ProxyApp(ClientResource.getAppName())));
            }
        } catch (Exception e) {
            Logger.w(TAG, e.getMessage());
        }

        return mTraceHeaders;
    }

    /**
     * Maps true to 1 and false to 0.
     */
    public final void setSampled(boolean selected) {
        this.mSampled = selected ? 1 : 0;
    }

    public final boolean getSampled() {
        return this.mSampled == 1;
    }

    /**
     * Created lazily on first use and then fixed for the lifetime of the instance.
     */
    public final String getTraceId() {
        if (this.mTraceId == null) {
            this.mTraceId = ClientResourceUtils.getPinpoint_TraceID();
        }
        Logger.d(TAG, "trace id:" + this.mTraceId);
        return this.mTraceId;
    }

    /**
     * Returns a new value from ClientResourceUtils on each call. getTraceInfo only reads it once.
     */
    public final String getSpanId() {
        return ClientResourceUtils.getPinpoint_SpanID();
    }

}
