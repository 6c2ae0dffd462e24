/*
 * Three choices for a request's resultType: Default, Url or PngBase64.
 */
package com.nd.hy.android.auth.module;

public enum PicVerifyCodeResultType {
    Default, Url, PngBase64
}
