/*
 * Cache variant that takes model class names from a generated class looked up by name, instead of
 * from preferences. The generated class is looked up once and the result is remembered. The class
 * being present is enough to make the cache valid. Type serializers come from the Configuration,
 * and saveCache stores nothing.
 */
package com.activeandroid.cache;

import android.support.annotation.NonNull;

import com.activeandroid.Configuration;
import com.activeandroid.Model;
import com.activeandroid.TableInfo;
import com.activeandroid.serializer.TypeSerializer;
import com.activeandroid.util.Log;
import com.activeandroid.util.ModelInfoUtils;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

/**
 * 使用生成的代码提供 Model 信息
 */
public class ModelProviderCodeCache extends DefaultActiveCache {
    private static final String GENERATE_CONF_CLASS = "com.activeandroid.gen.ModelInfoProvider";
    /**
     * Object.class means not yet looked up and null means the lookup failed; any other value is
     * the generated class.
     */
    private Class mProviderClazz = Object.class;
    private final Configuration mConfiguration;

    public ModelProviderCodeCache(@NonNull Configuration conf) {
        super(conf.getContext());
        mConfiguration = conf;
    }

    @Override
    public boolean isValid(int version) {
        Class clz = getProviderClass();
        return clz != null && clz != Object.class;
    }

    /**
     * 获取生成的类。查看是否生成了 ModelInfoProvider
     * @return com.activeandroid.gen.ModelInfoProvider
     */
    private Class getProviderClass(){
        // The lookup runs only on the first call; a failure is stored as null, so later calls
        // return without retrying.
        if(mProviderClazz == Object.class) {
            try {
                mProviderClazz = Class.forName(GENERATE_CONF_CLASS, false, mContext.getClassLoader());
            } catch (ClassNotFoundException e) {
                mProviderClazz = null;
                Log.w("not found " + GENERATE_CONF_CLASS + " for ActiveAndroid");
            }
        }
        return mProviderClazz;
    }

    @NonNull
    @Override
    public Map<Class<? extends Model>, TableInfo> loadModelInfo() {
        Map<Class<? extends Model>, TableInfo> modelInfos = new HashMap<>();
        // isValid also performs the lookup, so mProviderClazz is set before it is read below.
        if(!isValid(0)){
            return modelInfos;
        }
        try {
            Field field = mProviderClazz.getField("MODEL_INFO");
            // The field must be a public static String of comma-separated model class names,
            // parsed the same way as the stored preference string.
            String data = (String) field.get(null);
            loadModelInfoByData(modelInfos, data);
        } catch (NoSuchFieldException e) {
            Log.w("not found " + GENERATE_CONF_CLASS + ".MODEL_INFO for ActiveAndroid");
        } catch (IllegalAccessException e) {
            Log.w("do not read " + GENERATE_CONF_CLASS + ".MODEL_INFO for ActiveAndroid");
        }
        return modelInfos;
    }

    @NonNull
    @Override
    public Map<Class<?>, TypeSerializer> loadTypeSerializer() {
        // Reads serializers from the Configuration, so no stored class names are needed.
        return ModelInfoUtils.parseConfigurationTypeSerializers(mConfiguration);
    }

    /**
     * 不需要保存
     */
    @Override
    public void saveCache(int version, Map<Class<? extends Model>, TableInfo> modelInfos, Map<Class<?>, TypeSerializer> typeSerializers) {
        //什么都不做
    }
}
