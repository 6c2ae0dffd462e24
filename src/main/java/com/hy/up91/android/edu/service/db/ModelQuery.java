/*
 * Runs ActiveAndroid select queries for any Model class, taking the where clause and its arguments
 * from a QueryCondition. All calls go through one eagerly created singleton. findOne returns the
 * single result of executeSingle, and findAll returns the full result list of execute.
 */
package com.hy.up91.android.edu.service.db;

import com.activeandroid.Model;
import com.activeandroid.query.Select;
import com.nd.hy.android.hermes.frame.sql.QueryCondition;

import java.util.List;

public class ModelQuery {
    /**
     * Created when the class is initialised, so getInstance needs no locking.
     */
    private static ModelQuery instance = new ModelQuery();

    private ModelQuery() {
    }

    public static ModelQuery getInstance() {
        return instance;
    }

    public <T extends Model> T findOne(Class<T> clazz, QueryCondition queryCondition) {
        return new Select()
                .from(clazz)
                .where(queryCondition.getWhere(), queryCondition.getWhereArgs())
                .executeSingle();
    }

    public <T extends Model> List<T> findAll(Class<T> clazz, QueryCondition queryCondition) {
        return new Select()
                .from(clazz)
                .where(queryCondition.getWhere(), queryCondition.getWhereArgs())
                .execute();
    }
}
