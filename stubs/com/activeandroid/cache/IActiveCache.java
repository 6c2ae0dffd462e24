// Stand-in for the ActiveAndroid fork's IActiveCache (not served by any registry): a store of the
// registered model and serializer classes, checked against the database version.
package com.activeandroid.cache;

import com.activeandroid.Model;
import com.activeandroid.TableInfo;
import com.activeandroid.serializer.TypeSerializer;

import java.util.Map;

public interface IActiveCache {

    boolean isValid(int version);

    Map<Class<? extends Model>, TableInfo> loadModelInfo();

    Map<Class<?>, TypeSerializer> loadTypeSerializer();

    void saveCache(int version, Map<Class<? extends Model>, TableInfo> modelInfos,
                   Map<Class<?>, TypeSerializer> typeSerializers);
}
