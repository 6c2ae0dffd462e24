/*
 * Cloud storage token request for the block flow. It differs from TokenRequest only by supplying a
 * single GetBlockCSTokenInterceptor, built as a new list on each getInterceptor call.
 */
package com.nd.sdp.anrmonitor.dao;

import android.content.Context;

import com.nd.apm.PlutoApmConfig;
import com.nd.apm.cloudstorage.TokenRequest;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Interceptor;

/**
 * desc token 获取
 */
public class GetBlockCSTokenDao extends TokenRequest {
    public GetBlockCSTokenDao(Context context, PlutoApmConfig bridge) {
        super(context, bridge);
    }

    @Override
    public List<Interceptor> getInterceptor() {
        List<Interceptor> tList = new ArrayList<Interceptor>();
        tList.add(new GetBlockCSTokenInterceptor());
        return tList;
    }
}
