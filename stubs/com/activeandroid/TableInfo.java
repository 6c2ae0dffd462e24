// Stand-in for ActiveAndroid's TableInfo (library not served by any registry): the table of a model
// class, from @Table (or the class's simple name) and the @Column fields of the class and its
// model superclasses.
package com.activeandroid;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class TableInfo {

    private final Class<? extends Model> type;
    private final String tableName;
    private final String idName;
    private final Map<Field, String> columnNames = new LinkedHashMap<>();

    public TableInfo(Class<? extends Model> type) {
        this.type = type;
        Table table = type.getAnnotation(Table.class);
        if (table != null) {
            tableName = table.name();
            idName = table.id();
        } else {
            tableName = type.getSimpleName();
            idName = Table.DEFAULT_ID_NAME;
        }
        List<Class<?>> hierarchy = new ArrayList<>();
        for (Class<?> c = type; c != null && c != Model.class && c != Object.class; c = c.getSuperclass()) {
            hierarchy.add(0, c);
        }
        for (Class<?> c : hierarchy) {
            for (Field field : c.getDeclaredFields()) {
                Column column = field.getAnnotation(Column.class);
                if (column == null || Modifier.isStatic(field.getModifiers())) {
                    continue;
                }
                field.setAccessible(true);
                String name = column.name().isEmpty() ? field.getName() : column.name();
                // Columns named like the id column are skipped and the walk stops below Model, so
                // the id field is never in getFields, unlike ActiveAndroid, whose TableInfo adds
                // the id field under the id name.
                if (!name.equalsIgnoreCase(idName)) {
                    columnNames.put(field, name);
                }
            }
        }
    }

    public Class<? extends Model> getType() {
        return type;
    }

    public String getTableName() {
        return tableName;
    }

    public String getIdName() {
        return idName;
    }

    public Collection<Field> getFields() {
        return Collections.unmodifiableSet(columnNames.keySet());
    }

    public String getColumnName(Field field) {
        return columnNames.get(field);
    }
}
