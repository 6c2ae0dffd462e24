/*
 * Returns the online-parameter Observable for an app id and codes string as is; callers must
 * inspect the BaseEntry.
 */
package com.hy.up91.android.edu.service.remote;

import com.hy.up91.android.edu.base.BaseEntry;
import com.nd.hy.android.hermes.assist.model.OnlineParamItems;

import rx.Observable;

public class OnlineParamService extends ApiProvider {
    public static Observable<BaseEntry<OnlineParamItems>> getOnlineParams(String appId, String codes) {
        return getApi().getOnlineParams(appId, codes);
    }
}
