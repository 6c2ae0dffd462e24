/*
 * Fetches a cloud storage upload token with the inherited get() against the configured server host
 * plus /cs/token. doNet ignores its entity argument, and the returned GetTokenEntity is what
 * CloudStorageUploader takes its token data from.
 */
package com.nd.apm.cloudstorage;

import android.content.Context;

import com.torsavio.smartbaseutils.net.MarsNetException;
import com.torsavio.smartbaseutils.net.bean.MarsNetEntity;
import com.nd.apm.PlutoApmConfig;
import com.nd.apm.cs.bean.GetTokenEntity;
import com.nd.apm.collect.BaseCollectRequest;

public abstract class TokenRequest extends BaseCollectRequest<GetTokenEntity, MarsNetEntity> {
    private String fileFullName;

    public TokenRequest(Context context, PlutoApmConfig config) {
        super(context, config);
    }

    @Override
    protected String getResourceUri() {
        return config.getServerHost() + "/cs/token";
    }

    @Override
    protected GetTokenEntity doNet(MarsNetEntity entity) throws MarsNetException {
        return get();
    }

    public void setFileFullName(String fileFullName) {
        this.fileFullName = fileFullName;
    }
}
