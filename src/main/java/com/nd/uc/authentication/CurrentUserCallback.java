/*
 * Result callback for CurrentUser's async calls; bindThirdPlatform calls one of the two methods
 * from onPostExecute on the main thread.
 */
package com.nd.uc.authentication;

import com.nd.smartcan.core.restful.ResourceException;

/**
 * 回调接口
 */
public interface CurrentUserCallback {
    void onSuccess(CurrentUser currentUser);

    void onError(ResourceException e);
}
