/*
 * Retrofit Client that chooses an HTTP client per host and method. It looks first in an in-memory
 * map, then in SharedPreferences, and otherwise probes the client types in order. A request that
 * throws a RuntimeException moves on to the next type. The first type that returns a response is
 * stored under the key in both places, so later requests skip the probing. An IOException never
 * triggers a fallback and is never recorded.
 */
package com.nd.hy.android.hermes.assist.base;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.annotation.Nullable;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import retrofit.appengine.UrlFetchClient;
import retrofit.client.ApacheClient;
import retrofit.client.Client;
import retrofit.client.OkClient;
import retrofit.client.Request;
import retrofit.client.Response;
import retrofit.client.UrlConnectionClient;

public class FallbackClient implements Client {

    private final String prefsName = "CACHE_CLIENT_TYPE";

    /**
     * Per-instance map from host_method key to the client chosen for it.
     */
    private Map<String, Client> clientCache;

    private SharedPreferences   prefs    = null;
    /**
     * Shared across all requests. Counts the RuntimeExceptions that triggered a fallback.
     * It never resets.
     */
    private int                 count    = 0;


    public FallbackClient(Context context) {
        prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        clientCache = new HashMap<>();
    }

    @Override
    public Response execute(Request request) throws IOException {
        // Key example: a GET to a URL whose host is h gives "h_GET". A URL without a host gives
        // "null_GET".
        String key = generateKey(request);
        if (clientCache.containsKey(key)) {
            return clientCache.get(key).execute(request);
        } else {
            int res = prefs.getInt(key, -1);
            // A stored type index from an earlier run is cached in memory before executing, so the
            // next call hits the map.
            if (res != -1) {
                clientCache.put(key, createClient(res));
                return createClient(res).execute(request);
            } else {
                return tryClient(request, 0);
            }
        }
    }

    private String generateKey(Request request) {
        return extractHost(request.getUrl()) + "_" + request.getMethod();
    }

    private Response tryClient(Request request, int index) throws IOException {
        Client client = createClient(index);
        Response response = null;
        try {
            response = client.execute(request);
            String key = generateKey(request);
            clientCache.put(key, client);
            saveClientType(key, index);
        } catch (RuntimeException e) {
            // fall back to the next client type
            count++;
            // The recursion goes from index 0 up to 4. Index 4 maps to OkClient through the
            // default case, so the worst case is five attempts: Ok, UrlConnection, Apache,
            // UrlFetch, then Ok again. Only the exception from the fifth attempt is rethrown.
            if (index <= 3) {
                response = tryClient(request, index + 1);
            } else {
                throw e;
            }
        } catch (IOException e) {
            // I/O failures propagate at once, leaving no stored choice for the key.
            throw e;
        }
        return response;
    }

    private Client createClient(int index) {
        switch (index) {
            case 0:
                return new OkClient();
            case 1:
                return new UrlConnectionClient();
            case 2:
                return new ApacheClient();
            case 3:
                return new UrlFetchClient();
            // Any index outside 0 to 3, including a stored 4, yields OkClient.
            default:
                return new OkClient();
        }
    }

    private void saveClientType(String key, int index) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(key, index);
        // commit writes synchronously; its boolean result is ignored.
        editor.commit();
    }

    @Nullable
    private String extractHost(String url) {
        Uri uri = Uri.parse(url);
        return uri.getHost();
    }

}
