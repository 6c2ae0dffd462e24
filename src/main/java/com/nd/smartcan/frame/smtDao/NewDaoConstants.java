/*
 * Holds the HTTP method names and a few request markers as string constants, plus a mapping from a
 * method name to a small integer code.
 */
package com.nd.smartcan.frame.smtDao;

public final class NewDaoConstants {
    /**
     * 标识DaoRequest、DaoRequestExecutor对象的常量标签
     */
    public static final String DEPRECATED_GET_OR_POST = "DEPRECATED_GET_OR_POST";
    public static final String GET = "GET";
    public static final String POST = "POST";
    public static final String PUT = "PUT";
    public static final String DELETE = "DELETE";
    public static final String HEAD = "HEAD";
    public static final String OPTIONS = "OPTIONS";
    public static final String TRACE = "TRACE";
    public static final String PATCH = "PATCH";
    public static final String JUST_GET_CACHE = "just_get_cache";
    /**
     * Header name used by DaoUtils.addNewCookie when merging cookies.
     */
    public static final String COOKIE = "Cookie";

    /**
     * Codes follow declaration order: GET is 0 up to PATCH 7. DEPRECATED_GET_OR_POST and any
     * unknown name give -1, matching is case-sensitive ("get" gives -1), and a null name makes the
     * string switch throw NullPointerException.
     */
    public static int getMethodInt(String methodString) {
        int method = -1;
        switch (methodString) {
            case GET:
                method = 0;
                break;
            case POST:
                method = 1;
                break;
            case PUT:
                method = 2;
                break;
            case DELETE:
                method = 3;
                break;
            case HEAD:
                method = 4;
                break;
            case OPTIONS:
                method = 5;
                break;
            case TRACE:
                method = 6;
                break;
            case PATCH:
                method = 7;
                break;
            case DEPRECATED_GET_OR_POST:
                break;
        }
        return method;
    }
}
