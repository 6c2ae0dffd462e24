// Stand-in for ActiveAndroid's Configuration (library not served by any registry): database name,
// version, model and serializer classes; unset values come from the manifest meta-data
// AA_DB_NAME, AA_DB_VERSION, AA_MODELS, AA_SERIALIZERS.
package com.activeandroid;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.activeandroid.serializer.TypeSerializer;
import com.activeandroid.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Configuration {

    public static final String DEFAULT_DATABASE_NAME = "Application.db";

    private final Context context;
    private String databaseName;
    private int databaseVersion;
    private final List<Class<? extends Model>> modelClasses = new ArrayList<>();
    private final List<Class<? extends TypeSerializer>> typeSerializers = new ArrayList<>();

    private Configuration(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public String getDatabaseName() {
        return databaseName;
    }

    public int getDatabaseVersion() {
        return databaseVersion;
    }

    public List<Class<? extends Model>> getModelClasses() {
        return Collections.unmodifiableList(modelClasses);
    }

    public List<Class<? extends TypeSerializer>> getTypeSerializers() {
        return Collections.unmodifiableList(typeSerializers);
    }

    public static class Builder {

        private final Context context;
        private String databaseName;
        private Integer databaseVersion;
        private final List<Class<? extends Model>> modelClasses = new ArrayList<>();
        private final List<Class<? extends TypeSerializer>> typeSerializers = new ArrayList<>();

        public Builder(Context context) {
            this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }

        public Builder setDatabaseName(String name) {
            this.databaseName = name;
            return this;
        }

        public Builder setDatabaseVersion(int version) {
            this.databaseVersion = version;
            return this;
        }

        @SafeVarargs
        public final Builder addModelClasses(Class<? extends Model>... classes) {
            Collections.addAll(modelClasses, classes);
            return this;
        }

        @SafeVarargs
        public final Builder addTypeSerializers(Class<? extends TypeSerializer>... classes) {
            Collections.addAll(typeSerializers, classes);
            return this;
        }

        @SuppressWarnings("unchecked")
        public Configuration create() {
            Bundle meta = metaData(context);
            Configuration conf = new Configuration(context);
            conf.databaseName = databaseName != null ? databaseName
                    : meta.getString("AA_DB_NAME", DEFAULT_DATABASE_NAME);
            conf.databaseVersion = databaseVersion != null ? databaseVersion
                    : Math.max(1, meta.getInt("AA_DB_VERSION", 1));
            conf.modelClasses.addAll(modelClasses);
            // If neither addModelClasses nor AA_MODELS names a class, the list stays empty and
            // models are registered only when first used; ActiveAndroid itself then scans the
            // app's classes for Model subclasses.
            if (modelClasses.isEmpty()) {
                for (Class<?> c : classList(meta.getString("AA_MODELS"))) {
                    if (Model.class.isAssignableFrom(c)) {
                        conf.modelClasses.add((Class<? extends Model>) c);
                    }
                }
            }
            conf.typeSerializers.addAll(typeSerializers);
            if (typeSerializers.isEmpty()) {
                for (Class<?> c : classList(meta.getString("AA_SERIALIZERS"))) {
                    if (TypeSerializer.class.isAssignableFrom(c)) {
                        conf.typeSerializers.add((Class<? extends TypeSerializer>) c);
                    }
                }
            }
            return conf;
        }

        private List<Class<?>> classList(String names) {
            List<Class<?>> list = new ArrayList<>();
            if (TextUtils.isEmpty(names)) {
                return list;
            }
            for (String name : names.split(",")) {
                name = name.trim();
                if (name.isEmpty()) {
                    continue;
                }
                try {
                    list.add(Class.forName(name, false, context.getClassLoader()));
                } catch (ClassNotFoundException e) {
                    Log.e("Couldn't create class " + name, e);
                }
            }
            return list;
        }

        private static Bundle metaData(Context context) {
            try {
                ApplicationInfo info = context.getPackageManager()
                        .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                if (info.metaData != null) {
                    return info.metaData;
                }
            } catch (PackageManager.NameNotFoundException | RuntimeException e) {
                Log.w("no manifest meta-data for ActiveAndroid", e);
            }
            return new Bundle();
        }
    }
}
