/*
 * Base for collect uploads: it inherits the signed headers and client settings, and targets the
 * config's server host plus /api/collect.
 */
package com.nd.apm.collect;

import android.content.Context;

import com.torsavio.smartbaseutils.net.bean.MarsNetEntity;
import com.nd.apm.PlutoApmConfig;

/**
 * 埋点数据req
 */

public abstract class CollectNetRequest<RESP extends MarsNetEntity, REQ> extends BaseCollectRequest<RESP, REQ> {

    public CollectNetRequest(Context context, PlutoApmConfig config) {
        super(context, config);
    }

    @Override
    protected String getResourceUri() {
        return config.getServerHost() + "/api/collect";
    }

}
