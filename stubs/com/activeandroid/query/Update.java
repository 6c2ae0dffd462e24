// Stand-in for ActiveAndroid's Update (library not served by any registry): UPDATE table SET ...
package com.activeandroid.query;

import com.activeandroid.Model;

public final class Update {

    private final Class<? extends Model> type;

    public Update(Class<? extends Model> table) {
        this.type = table;
    }

    public Set set(String set) {
        return new Set(type, set, new Object[0]);
    }

    public Set set(String set, Object... args) {
        return new Set(type, set, args);
    }
}
