package com.nd.smartcan.frame.dao;

import com.nd.smartcan.frame.exception.DaoException;

import java.util.Map;

/**
 * 通过Uri操作Rest的Dao基类，相比RestDao需要设置请求路径，只需要设置参数即可
 */
public abstract class RestDaoByUri<T> extends RestDao<T> {

    /**
     * Runs RestDao.init, so the entity class is resolved and the pending queue is enabled as in
     * RestDao.
     */
    protected RestDaoByUri() {
        super();
    }

    /**
     * @param key 保证同key的请求有序执行的key，一般为实体ID
     */
    public RestDaoByUri(String key) {
        super(key);
    }

    /**
     * Rest接口-PUT
     *
     * @param uri          资源请求路径
     * @param entity       请求实体
     * @param params       路径参数
     * @param responseType 返回类型
     * @return 返回类型对应实体
     * @throws DaoException
     */
    public <R> R putByUri(String uri, T entity, Map<String, Object> params, Class<R> responseType)
            throws DaoException {
        // Sends to the given URI as is. Neither getResourceUri nor the object id is appended,
        // unlike the entity overloads in RestDao.
        return put(uri, entity, params, responseType);
    }

    /**
     * Rest接口-GET
     *
     * @param uri          资源请求路径
     * @param params       请求参数
     * @param responseType 返回类型
     * @return 返回类型对应实体
     * @throws DaoException
     */
    public <R> R getByUri(String uri, Map<String, Object> params, Class<R> responseType) throws DaoException {
        // Takes the caller's URI and response type directly, so it does not depend on the
        // generic-superclass lookup that RestDao.get uses.
        return get(uri, params, responseType);
    }

    /**
     * Rest接口-POST
     *
     * @param uri          资源请求路径
     * @param entity       请求实体
     * @param params       路径参数
     * @param responseType 返回类型
     * @return 返回类型对应实体
     * @throws DaoException
     */
    public <R> R postByUri(String uri, T entity, Map<String, Object> params, Class<R> responseType) throws DaoException {
        return post(uri, entity, params, responseType);
    }

    /**
     * PATCH 资源
     *
     * @param uri          资源请求路径
     * @param entity       请求实体
     * @param params       路径参数
     * @param responseType 返回类型
     * @return 返回类型对应实体
     * @throws DaoException
     */
    public <R> R patchByUri(String uri, Map<String, Object> entity, Map<String, Object> params, Class<R> responseType)
            throws DaoException {
        return patch(uri, entity, params, responseType);
    }

    /**
     * Rest接口-DELETE
     *
     * @param uri          资源请求路径
     * @param params       路径参数
     * @param responseType 返回类型
     * @return 返回类型对应实体
     * @throws DaoException
     */
    public <R> R deleteByUri(String uri, Map<String, Object> params, Class<R> responseType) throws DaoException {
        // The URI is used exactly as given, with the path arguments bound into it. The object id
        // is not added.
        return delete(uri, params, responseType);
    }


    /**
     * Rest接口-PUT
     *
     * @param uri          资源请求路径
     * @param entity       请求实体
     * @param params       路径参数
     * @param responseType 返回类型
     * @param options      上下文请求选项
     * @return 返回类型对应实体
     * @throws DaoException
     */
    public <R> R putByUri(String uri, T entity, Map<String, Object> params, Class<R> responseType, Map<String, Object> options)
            throws DaoException {
        // The options are forwarded as the request context, in the same way as the ctx parameter
        // in RestDao.
        return put(uri, entity, params, responseType, options);
    }

    /**
     * Rest接口-GET
     *
     * @param uri          资源请求路径
     * @param params       请求参数
     * @param responseType 返回类型
     * @param options      上下文请求选项
     * @return 返回类型对应实体
     * @throws DaoException
     */
    public <R> R getByUri(String uri, Map<String, Object> params, Class<R> responseType, Map<String, Object> options) throws DaoException {
        // Like the shorter overload, but also passes the options along as the request context.
        return get(uri, params, responseType, options);
    }

    /**
     * Rest接口-POST
     *
     * @param uri          资源请求路径
     * @param entity       请求实体
     * @param params       路径参数
     * @param responseType 返回类型
     * @param options      上下文请求选项
     * @return 返回类型对应实体
     * @throws DaoException
     */
    public <R> R postByUri(String uri, T entity, Map<String, Object> params, Class<R> responseType, Map<String, Object> options) throws DaoException {
        return post(uri, entity, params, responseType, options);
    }

    /**
     * PATCH 资源
     *
     * @param uri          资源请求路径
     * @param entity       请求实体
     * @param params       路径参数
     * @param responseType 返回类型
     * @param options      上下文请求选项
     * @return 返回类型对应实体
     * @throws DaoException
     */
    public <R> R patchByUri(String uri, Map<String, Object> entity, Map<String, Object> params, Class<R> responseType, Map<String, Object> options)
            throws DaoException {
        return patch(uri, entity, params, responseType, options);
    }

    /**
     * Rest接口-DELETE
     *
     * @param uri          资源请求路径
     * @param params       路径参数
     * @param responseType 返回类型
     * @param options      上下文请求选项
     * @return 返回类型对应实体
     * @throws DaoException
     */
    public <R> R deleteByUri(String uri, Map<String, Object> params, Class<R> responseType, Map<String, Object> options) throws DaoException {
        return delete(uri, params, responseType, options);
    }
}
