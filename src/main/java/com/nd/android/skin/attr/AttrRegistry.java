/*
 * Lazily created singleton mapping attribute names to AttrApplier handlers; a null lookup means
 * the attribute is not skinnable, and the binding code skips it.
 */
package com.nd.android.skin.attr;

import java.util.HashMap;
import java.util.Map;

public class AttrRegistry {
    private Map<String, AttrApplier> handlers = new HashMap<>();

    private static AttrRegistry instance;
    public static AttrRegistry getInstance() {
        if(instance==null) {
            instance = new AttrRegistry();
        }
        return instance;
    }

    private AttrRegistry() {
    }

    public AttrApplier getHandler(String attr) {
        return handlers.get(attr);
    }
}
