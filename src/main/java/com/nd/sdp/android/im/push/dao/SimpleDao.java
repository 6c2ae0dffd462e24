/*
 * Base class for small REST DAOs: a subclass supplies only the resource URI, and each HTTP verb
 * here opens a fresh ClientResource on it. Each verb asks for a body of the subclass's generic
 * type T and turns any ResourceException into a DaoException after logging.
 */
package com.nd.sdp.android.im.push.dao;

import android.util.Log;

import com.nd.sdp.im.common.utils.reflect.ReflectUtils;
import com.nd.smartcan.core.restful.ClientResource;
import com.nd.smartcan.core.restful.ResourceException;
import com.nd.smartcan.frame.exception.DaoException;

public abstract class SimpleDao<T> {
    /**
     * Resolves T from the concrete subclass's class through ReflectUtils; subclasses here, such as
     * BindUserIdDao, fix T as BindResult.
     */
    private Class<T> getEntityClass() {
        return ReflectUtils.getTypicalClass(getClass());
    }

    public T get() throws DaoException {
        ClientResource cr = new ClientResource(getResourceUri());
        try {
            return cr.get(getEntityClass());
        } catch (ResourceException e) {
            throw toDaoException(e);
        }
    }

    public T post(Object obj) throws DaoException {
        ClientResource cr = new ClientResource(getResourceUri());
        try {
            return cr.post(obj, getEntityClass());
        } catch (ResourceException e) {
            throw toDaoException(e);
        }
    }

    public T patch(Object obj) throws DaoException {
        ClientResource cr = new ClientResource(getResourceUri());
        try {
            return cr.patch(obj, getEntityClass());
        } catch (ResourceException e) {
            throw toDaoException(e);
        }
    }

    public T put(Object obj) throws DaoException {
        ClientResource cr = new ClientResource(getResourceUri());
        try {
            return cr.put(obj, getEntityClass());
        } catch (ResourceException e) {
            throw toDaoException(e);
        }
    }

    public void delete() throws DaoException {
        ClientResource cr = new ClientResource(getResourceUri());
        try {
            // The entity class is passed, but any decoded body is discarded, so delete reports
            // only failure, through its exception.
            cr.delete(getEntityClass());
        } catch (ResourceException e) {
            throw toDaoException(e);
        }
    }

    /**
     * Logs under the subclass's simple name with the URI as the message and prints the stack
     * trace, then keeps the original exception as the cause.
     */
    private DaoException toDaoException(ResourceException e) {
        String clasName = this.getClass().getSimpleName();
        String url = getResourceUri();
        Log.w(clasName, url);
        e.printStackTrace();
        return new DaoException(e);
    }

    public String getUri() {
        return getResourceUri();
    }

    protected abstract String getResourceUri();
}
