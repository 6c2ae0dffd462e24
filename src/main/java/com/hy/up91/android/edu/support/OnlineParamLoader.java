/*
 * Fetches the online parameters for the current productId on an IO thread and handles the result
 * on the main thread. A non-empty item list is saved through OnlineParamUtils and SpreadCache is
 * cleared; errors only print a stack trace.
 */
package com.hy.up91.android.edu.support;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.hy.up91.android.edu.base.BaseEntry;
import com.hy.up91.android.edu.base.config.AppConfig;
import com.hy.up91.android.edu.service.remote.OnlineParamService;
import com.hy.up91.android.edu.view.SpreadCache;
import com.nd.hy.android.hermes.assist.model.OnlineParamItems;
import com.nd.hy.android.hermes.assist.util.OnlineParamUtils;

import rx.functions.Action1;

public class OnlineParamLoader {
    public static void loadOnlineParams() {
        // 获取在线配置文件参数
        OnlineParamUtils.init(AppConfig.productId);
        OnlineParamService.getOnlineParams(AppConfig.productId, null)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe((Action1<Object>) o -> onParamsLoaded((BaseEntry<OnlineParamItems>) o)
                        , (Action1<Throwable>) o -> ThrowableExtension.printStackTrace(o));
    }

    /**
     * Saves only a non-null, non-empty item list, and clears SpreadCache only then. A null or
     * empty response keeps the previously saved parameters and the cache as they are.
     */
    private static void onParamsLoaded(BaseEntry<OnlineParamItems> onlineParamItemsEntry) {
        OnlineParamItems onlineParamItems = onlineParamItemsEntry.getData();
        if (null != onlineParamItems &&
                null != onlineParamItems.getItems() &&
                onlineParamItems.getItems().size() > 0) {
            OnlineParamUtils.saveParams(onlineParamItems);
            SpreadCache.clear();
        }
    }
}
