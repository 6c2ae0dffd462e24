// Stand-in for ActiveAndroid's Delete (library not served by any registry): DELETE FROM ...
package com.activeandroid.query;

import com.activeandroid.Model;

public final class Delete {

    public Delete() {
    }

    public From from(Class<? extends Model> table) {
        return new From(table, this);
    }
}
