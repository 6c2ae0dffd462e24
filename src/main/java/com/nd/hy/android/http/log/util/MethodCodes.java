/*
 * Maps an HTTP method name to the numeric code that calculateMac expects; matching is exact and
 * case-sensitive.
 */
package com.nd.hy.android.http.log.util;

public class MethodCodes {

    public static int methodCode(String method) {
        int methodCode;
        switch (method) {
            case "DEPRECATED_GET_OR_POST": methodCode = -1; break;
            case "POST": methodCode = 1; break;
            case "PUT": methodCode = 2; break;
            case "DELETE": methodCode = 3; break;
            case "HEAD": methodCode = 4; break;
            case "OPTIONS": methodCode = 5; break;
            case "TRACE": methodCode = 6; break;
            // GET and any unlisted name, such as "get" or "PATCH", give 0; a null method throws
            // NullPointerException at the switch.
            case "GET":
            default: methodCode = 0; break;
        }
        return methodCode;
    }
}
