// Stand-in for ActiveAndroid (com.michaelpardo:activeandroid fork, not served by any registry): the
// app's storage entry point over Android's SQLite. The registered model classes come from the
// model-info cache (generated provider or the class lists saved in preferences) or else from the
// configuration, which then is saved to the cache; models not listed are registered on first use.
package com.activeandroid;

import android.content.Context;

import com.activeandroid.cache.DefaultActiveCache;
import com.activeandroid.cache.IActiveCache;
import com.activeandroid.cache.ModelProviderCodeCache;
import com.activeandroid.serializer.TypeSerializer;
import com.activeandroid.util.Log;
import com.activeandroid.util.ModelInfoUtils;

import java.util.HashMap;
import java.util.Map;

public final class ActiveAndroid {

    private ActiveAndroid() {
    }

    public static void initialize(Context context) {
        initialize(new Configuration.Builder(context).create());
    }

    public static synchronized void initialize(Configuration configuration) {
        if (Cache.isInitialized()) {
            Log.v("ActiveAndroid already initialized.");
            return;
        }
        int version = configuration.getDatabaseVersion();
        IActiveCache cache = new ModelProviderCodeCache(configuration);
        if (!cache.isValid(version)) {
            cache = new DefaultActiveCache(configuration.getContext());
        }
        Map<Class<? extends Model>, TableInfo> models = new HashMap<>();
        Map<Class<?>, TypeSerializer> serializers = new HashMap<>();
        if (cache.isValid(version)) {
            models.putAll(cache.loadModelInfo());
            serializers.putAll(cache.loadTypeSerializer());
        }
        if (models.isEmpty()) {
            for (Class<? extends Model> type : configuration.getModelClasses()) {
                ModelInfoUtils.registerModel(models, type);
            }
            serializers.putAll(ModelInfoUtils.parseConfigurationTypeSerializers(configuration));
            cache.saveCache(version, models, serializers);
        }
        Cache.initialize(configuration, models, serializers);
        Log.v("ActiveAndroid initialized successfully.");
    }

    public static synchronized void dispose() {
        Cache.dispose();
    }

    public static void beginTransaction() {
        Cache.openDatabase().beginTransaction();
    }

    public static void endTransaction() {
        Cache.openDatabase().endTransaction();
    }

    public static void setTransactionSuccessful() {
        Cache.openDatabase().setTransactionSuccessful();
    }
}
