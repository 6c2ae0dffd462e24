/*
 * Caches the found model classes and type serializer classes as comma-separated class names in a
 * private SharedPreferences file, tagged with a version number. isValid compares the stored
 * version with the one given. loadModelInfo and loadTypeSerializer turn the names back into
 * classes through the context class loader and skip any that fail. saveCache writes all three
 * values on a background thread. Each of these methods opens the preferences lazily before use.
 */
package com.activeandroid.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.activeandroid.Model;
import com.activeandroid.TableInfo;
import com.activeandroid.serializer.TypeSerializer;
import com.activeandroid.util.Log;
import com.activeandroid.util.ModelInfoUtils;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

/**
 * 默认的缓存实现
 */
public class DefaultActiveCache implements IActiveCache {

    private static final String CACHE_NAME = "ActiveAndroidCache";
    private static final String KEY_VERSION = "version";
    private static final String KEY_MODEL_INFO = "modelInfo";
    private static final String KEY_TYPE_SERIAL = "typeSerial";
    /**
     * Opened lazily by preData, which every overridden method calls first.
     */
    private SharedPreferences mPreferences;
    protected Context mContext;

    public DefaultActiveCache(@NonNull Context context) {
        // Keeps the application context, so the cache does not hold on to a shorter-lived context.
        mContext = context.getApplicationContext();
    }

    private void preData(){
        if(mPreferences == null){
            mPreferences = mContext.getSharedPreferences(CACHE_NAME, Context.MODE_PRIVATE);
        }
    }
    @Override
    public boolean isValid(int version) {
        preData();
        // With nothing stored, getInt returns 0, so isValid(0) is true on an empty cache and any
        // other version is false.
        return mPreferences.getInt(KEY_VERSION, 0) == version;
    }

    @NonNull
    @Override
    public Map<Class<? extends Model>, TableInfo> loadModelInfo() {
        preData();
        String data = mPreferences.getString(KEY_MODEL_INFO, null);
        Map<Class<? extends Model>, TableInfo> modelInfos = new HashMap<>();
        loadModelInfoByData(modelInfos, data);
        return modelInfos;
    }

    /**
     * 按逗号分隔的类名注册 Model。
     * @return 数据为空时返回 true
     */
    boolean loadModelInfoByData(Map<Class<? extends Model>, TableInfo> modelInfos, String data) {
        // Returns true only for null or empty data, and then adds nothing. Otherwise each name is
        // registered into the given map and the result is false, whether or not registration
        // succeeded.
        if(TextUtils.isEmpty(data)){
            return true;
        }
        ClassLoader classLoader = mContext.getClassLoader();
        // Example: "a.B,c.D," splits into "a.B" and "c.D", because String.split drops trailing
        // empty strings and so ignores the trailing comma that generateClassCache writes.
        String[] classNames = data.split(",");
        for (String className : classNames) {
            registerModels(classLoader, modelInfos, className);
        }
        return false;
    }

    @Override
    @NonNull
    public Map<Class<?>, TypeSerializer> loadTypeSerializer() {
        preData();
        Map<Class<?>, TypeSerializer> typeSerializers = new HashMap<>();
        String data = mPreferences.getString(KEY_TYPE_SERIAL, null);
        // A missing key yields an empty map. The stored names are serializer classes, not the
        // types they serialize.
        if(data == null){
            return typeSerializers;
        }
        ClassLoader classLoader = mContext.getClassLoader();
        String[] classNames = data.split(",");
        for (String className : classNames) {
            registerTypeSerializers(classLoader, typeSerializers, className);
        }
        return typeSerializers;
    }

    void registerModels(ClassLoader classLoader, Map<Class<? extends Model>, TableInfo> modelInfos, String clz) {
        try {
            // initialize=false loads the class without running its static initializers.
            Class<?> clazz = Class.forName(clz, false, classLoader);
            ModelInfoUtils.registerModel(modelInfos, clazz);
        } catch (NoClassDefFoundError e) {
            Log.e("Couldn't create class."+e);
        } catch (ClassNotFoundException e) {
            Log.e("Couldn't create class." + e);
        } catch (ClassCastException e) {
            Log.e("Couldn't create class." + e);
        } catch (Throwable error){//不管出现了什么，都不要让线程停止
            Log.e("Other Throwable", error);
        }
    }

    void registerTypeSerializers(ClassLoader classLoader, Map<Class<?>, TypeSerializer> typeSerializers, String clz) {
        try {
            Class<?> clazz = Class.forName(clz, false, classLoader);
            ModelInfoUtils.registerTypeSerializer(typeSerializers, clazz);
        }catch (ClassNotFoundException e) {
            Log.e("Couldn't registerTypeSerializers." + e);
        } catch (InstantiationException e) {
            Log.e("Couldn't registerTypeSerializers." + e);
        } catch (IllegalAccessException e) {
            Log.e("Couldn't registerTypeSerializers." + e);
        }catch (Throwable error){//不管出现了什么，都不要让线程停止
            Log.e("Other Throwable", error);
        }
    }

    @Override
    public void saveCache(final int version, @NonNull final Map<Class<? extends Model>, TableInfo> modelInfos,
                          @NonNull final Map<Class<?>,TypeSerializer> typeSerializers) {
        preData();
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                // The maps are read on the background thread, so the caller must not change them
                // until the task has run. Model classes come from the map keys; serializer classes
                // come from the runtime classes of the values.
                HashSet<Class> classes = new HashSet<>();
                classes.addAll(modelInfos.keySet());
                HashSet<Class> typeclasses = new HashSet<>();
                for (TypeSerializer typeSerializer: typeSerializers.values()) {
                    typeclasses.add(typeSerializer.getClass());
                }
                // Version and both name lists go into one edit, so they are stored together; apply
                // writes to disk asynchronously.
                mPreferences.edit()
                        .putInt(KEY_VERSION, version)
                        .putString(KEY_MODEL_INFO, generateClassCache(classes))
                        .putString(KEY_TYPE_SERIAL, generateClassCache(typeclasses))
                        .apply();
                return null;
            }
        };
        // THREAD_POOL_EXECUTOR runs the task in parallel instead of queuing it behind other
        // AsyncTasks on the serial executor.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * 生成类名配置字符串，类名以逗号分隔。
     */
    @NonNull
    static String generateClassCache(Collection<Class> classes) {
        StringBuilder sb = new StringBuilder();
        for (Class clz : classes) {
            sb.append(clz.getName());
            sb.append(',');
        }
        // Example: {a.B, c.D} gives "a.B,c.D," with a trailing comma, and an empty set gives "".
        // The HashSet's iteration order decides the order of the names.
        if (sb.length() > 0) {
            return sb.toString();
        }
        return "";
    }
}
