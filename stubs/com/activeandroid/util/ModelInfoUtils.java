// Stand-in for the ActiveAndroid fork's ModelInfoUtils (not served by any registry): registers model
// and serializer classes into the maps that the model-info caches load and save.
package com.activeandroid.util;

import com.activeandroid.Configuration;
import com.activeandroid.Model;
import com.activeandroid.TableInfo;
import com.activeandroid.serializer.TypeSerializer;

import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

public final class ModelInfoUtils {

    private ModelInfoUtils() {
    }

    @SuppressWarnings("unchecked")
    public static void registerModel(Map<Class<? extends Model>, TableInfo> modelInfos, Class<?> clazz) {
        if (Model.class.isAssignableFrom(clazz) && clazz != Model.class
                && !Modifier.isAbstract(clazz.getModifiers())) {
            Class<? extends Model> type = (Class<? extends Model>) clazz;
            modelInfos.put(type, new TableInfo(type));
        }
    }

    public static void registerTypeSerializer(Map<Class<?>, TypeSerializer> typeSerializers, Class<?> clazz)
            throws InstantiationException, IllegalAccessException {
        if (TypeSerializer.class.isAssignableFrom(clazz) && !Modifier.isAbstract(clazz.getModifiers())) {
            TypeSerializer serializer = (TypeSerializer) clazz.newInstance();
            typeSerializers.put(serializer.getDeserializedType(), serializer);
        }
    }

    public static Map<Class<?>, TypeSerializer> parseConfigurationTypeSerializers(Configuration configuration) {
        Map<Class<?>, TypeSerializer> typeSerializers = new HashMap<>();
        for (Class<? extends TypeSerializer> clazz : configuration.getTypeSerializers()) {
            try {
                registerTypeSerializer(typeSerializers, clazz);
            } catch (InstantiationException | IllegalAccessException e) {
                Log.e("Couldn't instantiate TypeSerializer " + clazz, e);
            }
        }
        return typeSerializers;
    }
}
