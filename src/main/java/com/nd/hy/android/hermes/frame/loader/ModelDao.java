/*
 * Replaces the stored rows of one ActiveAndroid model type. It loads every row that matches an
 * optional where clause, deletes each one past the first offset rows, then saves every model in
 * the given list. replaceInTransaction wraps this in one database transaction so the deletes and
 * saves commit together. Set the where clause and its arguments before replacing, because
 * buildQuery reads them. mapCursor separately turns each row of a Cursor into a new model
 * instance.
 */
package com.nd.hy.android.hermes.frame.loader;

import android.database.Cursor;
import android.database.SQLException;
import android.util.Log;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;
import com.activeandroid.query.From;
import com.activeandroid.query.Select;
import com.nd.hy.android.hermes.frame.base.HermesLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * Model数据的通用DAO方法
 */
public class ModelDao<T extends Model> {

    /**
     * Model实体类
     */
    private Class<T> modelClass;

    /**
     * 替换之前，最前面有效数据的Where条件语句
     */
    private String where;

    /**
     * 替换之前，最前面有效数据的Where条件语句，对应的条件参数
     */
    private String[] whereArgs;

    public ModelDao(Class<T> modelClass) {
        this.modelClass = modelClass;
    }

    /**
     * Where条件语句，用来标记查询语句
     */
    public void setWhere(String where) {
        this.where = where;
    }

    /**
     * Where条件语句对应的参数
     */
    public void setWhereArgs(String[] whereArgs) {
        this.whereArgs = whereArgs;
    }

    /**
     * 在事务中执行数据的替换操作
     *
     * @param list   替换的数据集合
     * @param offset 需要替换之前的，有效数据保留的条数
     */
    public final void replaceInTransaction(List<T> list, int offset) {
        // endTransaction in the finally block rolls everything back unless
        // setTransactionSuccessful was reached, for example when a save throws.
        ActiveAndroid.beginTransaction();
        try {
            replaceFrom(list, offset);
            ActiveAndroid.setTransactionSuccessful();
        } finally {
            ActiveAndroid.endTransaction();
        }
    }

    /**
     * 从某一点开始替换数据，并保留之前的offset条数据
     *
     * @param list   替换的数据集合
     * @param offset 需要替换之前的，有效数据保留的条数
     */
    protected void replaceFrom(List<T> list, int offset) {
        // 删除Offset之后的数据
        deleteFrom(buildQuery(offset), offset);

        // With a null list the delete has already run, so the call only trims the stored rows down
        // to offset.
        if (list == null) {
            return;
        }
        // 添加修改最新之后（包括当前）的所有数据
        for (T model : list) {
            model.save();
            Log.e("ModelDao","save " + model.toString());
        }
    }

    /**
     * 构造Where查询语句
     *
     * @param offset 查询位置，暂无用
     * @return 返回查询参数语句
     */
    private From buildQuery(int offset) {
        From query = new Select().from(modelClass);
        if (where != null) {
            // Without arguments the clause is used as written; with arguments, they fill its
            // placeholders.
            if (whereArgs == null) {
                query.where(where);
            } else {
                query.where(where, (Object[]) whereArgs);
            }
        }
        return query;
    }

    /**
     * 根据参数删除
     *
     * @param query  删除的条件参数
     * @param offset 指定的开头的有效数据
     */
    private void deleteFrom(From query, int offset) {
        try {
            List<T> list = query.execute();
            if (list != null) {
                // 删除offset之后的所有数据
                int size = list.size();
                // Example: with 10 matching rows and offset 3, the rows at indices 3 to 9 are
                // deleted and the first three are kept. An offset at or above the size deletes
                // nothing.
                for (int i = offset; i < size; i++) {
                    list.get(i).delete();
                    Log.e("ModelDao","remove " + list.get(i).toString());
                }
            }
        } catch (SQLException e) {
            Log.e("ModelDao","removeAll",e);
        }
    }


    /**
     * 根据Cursor游标中的数据，填充进对应的Model数据结构
     *
     * @param cursor 数据库查询返回的游标数据
     * @param cls    Model类
     * @return model数据集合
     */
    public static <T extends Model> List<T> mapCursor(Cursor cursor, Class<T> cls) {
        // A null cursor gives null, not an empty list.
        if (cursor == null) {
            return null;
        }
        List<T> models = new ArrayList<T>();
        // Reads onward from the cursor's current position; a fresh cursor at position -1 yields
        // every row.
        while (cursor.moveToNext()) {
            try {
                T model = cls.newInstance();
                model.loadFromCursor(cursor);
                models.add(model);
            } catch (InstantiationException e) {
                HermesLogger.E.print(e);
            } catch (IllegalAccessException e) {
                HermesLogger.E.print(e);
            }
        }
        return models;
    }
}
