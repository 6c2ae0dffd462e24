package com.nd.smartcan.frame.dao;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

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

    /** T as given by the nearest generic superclass of the concrete DAO. */
    @SuppressWarnings("unchecked")
    protected Class<T> getEntityClass() {
        Class<?> cls = getClass();
        while (cls != null && cls != Object.class) {
            Type type = cls.getGenericSuperclass();
            if (type instanceof ParameterizedType) {
                Type arg = ((ParameterizedType) type).getActualTypeArguments()[0];
                if (arg instanceof Class) {
                    return (Class<T>) arg;
                }
                if (arg instanceof ParameterizedType) {
                    return (Class<T>) ((ParameterizedType) arg).getRawType();
                }
            }
            cls = cls.getSuperclass();
        }
        return (Class<T>) Object.class;
    }
}
