/*
 * Sets out the abstract REST surface of an HTTP DAO bound to one object id: put, get, post, patch
 * and delete, each throwing DaoException. Each verb has a form that maps the response to a given
 * class; all but get also have a form that returns the raw string. The class also finds the entity
 * class T by reflection over the class chain of the concrete subclass.
 */
package com.nd.smartcan.frame.dao;

import com.nd.smartcan.frame.exception.DaoException;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Map;

/** Base of the HTTP DAOs: the object id of the resource and the entity class T. */
public abstract class HttpBaseDao<T> {

    private String mObjId;

    protected HttpBaseDao() {
    }

    public HttpBaseDao(String objId) {
        mObjId = objId;
    }

    public String getObjId() {
        return mObjId;
    }

    public void setObjId(String objId) {
        mObjId = objId;
    }

    public abstract <R> R put(T entity, Map<String, Object> arguments, Class<R> responseType) throws DaoException;

    public abstract String put(T obj, Map<String, Object> arguments) throws DaoException;

    public abstract T get(Map<String, Object> arguments) throws DaoException;

    protected abstract <R> R get(String getUri, Map<String, Object> arguments, Class<R> responseType) throws DaoException;

    public abstract <R> R post(T entity, Map<String, Object> arguments, Class<R> responseType) throws DaoException;

    public abstract String post(T obj, Map<String, Object> arguments) throws DaoException;

    public abstract <R> R patch(Map<String, Object> patchFields, Map<String, Object> arguments, Class<R> responseType)
            throws DaoException;

    public abstract String patch(Map<String, Object> obj, Map<String, Object> arguments) throws DaoException;

    public abstract <R> R delete(Map<String, Object> arguments, Class<R> type) throws DaoException;

    public abstract String delete(Map<String, Object> arguments) throws DaoException;

    /** T as given by the nearest generic superclass of the concrete DAO. */
    @SuppressWarnings("unchecked")
    protected Class<T> getEntityClass() {
        // Walks up from the runtime class because T is recorded only in the generic superclass of
        // a subclass that fixes it. For example, for class UserDao extends CacheDao<User>, the
        // first step finds CacheDao<User> and returns User.
        Class<?> cls = getClass();
        while (cls != null && cls != Object.class) {
            Type type = cls.getGenericSuperclass();
            if (type instanceof ParameterizedType) {
                Type arg = ((ParameterizedType) type).getActualTypeArguments()[0];
                if (arg instanceof Class) {
                    return (Class<T>) arg;
                }
                // A parameterized argument such as List<User> yields its raw class, List.
                if (arg instanceof ParameterizedType) {
                    return (Class<T>) ((ParameterizedType) arg).getRawType();
                }
            }
            cls = cls.getSuperclass();
        }
        // Reached when no superclass fixes T to a class, for example a subclass declared as Foo<E>
        // extends HttpBaseDao<E>, whose argument is a type variable; callers then get
        // Object.class.
        return (Class<T>) Object.class;
    }
}
