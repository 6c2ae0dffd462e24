/*
 * Replaces the rows of an ActiveAndroid table that match an optional where clause with new models.
 * Inside one transaction it selects the matching rows, optionally as a page, deletes each one and
 * saves the replacements. Because the transaction commits only when no step throws, a failure
 * leaves the old rows in place.
 */
package com.nd.hy.android.hermes.assist.base;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;
import com.activeandroid.query.From;
import com.activeandroid.query.Select;

import java.util.List;

public class ModelReplacer<T extends Model> {

    private Class<T> modelClass;
    String where;
    /**
     * A null whereArgs uses the clause without bound arguments. A null where selects the whole
     * table.
     */
    String[] whereArgs = null;

    public ModelReplacer(Class<T> modelClass, String where,  String[] whereArgs) {
        this.modelClass = modelClass;
        this.where = where;
        this.whereArgs = whereArgs;
    }

    public final void replace(List<T> entrys) {
        // A limit of 0 means no LIMIT, so every matching row is replaced.
        replaceLimited(entrys, 0, 0);
    }

    public final void replaceLimited(List<T> entrys, int limit, int offset) {
        ActiveAndroid.beginTransaction();
        // If queryAndReplace throws, setTransactionSuccessful is skipped and endTransaction in
        // finally rolls back the deletes and saves already made.
        try {
            queryAndReplace(entrys, limit, offset);
            ActiveAndroid.setTransactionSuccessful();
        } finally {
            ActiveAndroid.endTransaction();
        }
    }

    public final void replace(T value) {
        replaceLimited(value, 0, 0);
    }

    public final void replaceLimited(T value, int limit, int offset) {
        ActiveAndroid.beginTransaction();
        try {
            queryAndReplace(value, limit, offset);
            ActiveAndroid.setTransactionSuccessful();
        } finally {
            ActiveAndroid.endTransaction();
        }
    }

    protected void queryAndReplace(T value, int limit, int offset) {
        From select = null;
        if (where != null && whereArgs != null) {
            select = new Select().from(modelClass).where(where, (Object[]) whereArgs);
        } else if (where != null) {
            select = new Select().from(modelClass).where(where);
        } else {
            select = new Select().from(modelClass);
        }
        // With limit 20 and offset 40, at most 20 matching rows are deleted, skipping the first
        // 40. Without an ORDER BY, which rows those are is up to the database.
        if (limit > 0) {
            select.limit(limit).offset(offset);
        }
        replaceFrom(value, select);
    }

    protected void queryAndReplace(List<T> entrys, int limit, int offset) {
        From select = null;
        if (where != null && whereArgs != null) {
            select = new Select().from(modelClass).where(where, (Object[]) whereArgs);
        } else if (where != null) {
            select = new Select().from(modelClass).where(where);
        } else {
            select = new Select().from(modelClass);
        }
        if (limit > 0) {
            select.limit(limit).offset(offset);
        }
        replaceFrom(entrys, select);
    }

    protected void replaceFrom(T value, From select) {
        // Overriding queryAndReplace may pass null here to skip the replacement entirely.
        if (select == null) {
            return;
        }
        // Loads every matched row as a model and deletes them one at a time.
        for (Model model : select.execute()) {
            model.delete();
        }
        // A null value throws here after the deletes, so the transaction rolls them back.
        value.save();
    }

    protected void replaceFrom(List<T> entrys, From select) {
        if (select == null) {
            return;
        }
        for (Model model : select.execute()) {
            model.delete();
        }
        // A null list still deletes the matched rows, which clears them with nothing saved in
        // their place.
        if (entrys == null) {
            return;
        }
        for (T entry : entrys) {
            entry.save();
        }
    }
}
