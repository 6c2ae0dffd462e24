/*
 * Configures Glide to prefer RGB_565 decoding, which uses 2 bytes per pixel instead of the 4 that
 * ARGB_8888 needs. It also routes Glide's URL loading through a variant of the shared
 * AssistNetwork client with longer timeouts.
 */
package com.nd.hy.android.hermes.assist;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.module.GlideModule;

import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class MyGlideModule implements GlideModule {
    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        builder.setDecodeFormat(DecodeFormat.PREFER_RGB_565);
    }

    @Override
    public void registerComponents(Context context, Glide glide) {
        OkHttpClient okHttpClient = AssistNetwork.getInstance().getHttpClient();
        // newBuilder keeps the shared client's DNS, interceptors and connection pool, changing
        // only the connect and read timeouts, to 10 minutes each.
        OkHttpClient client = okHttpClient.newBuilder()
                .connectTimeout(10, TimeUnit.MINUTES)
                .readTimeout(10, TimeUnit.MINUTES)
                .retryOnConnectionFailure(true)
                .build();
        glide.register(GlideUrl.class, InputStream.class, new OkHttpUrlLoader.Factory(client));
    }
}
