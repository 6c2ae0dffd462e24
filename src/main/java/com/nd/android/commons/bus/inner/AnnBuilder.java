/*
 * Finds the ReceiveEvents annotation declared on a method and wraps it in a ReceiveEventsAnn,
 * giving null when the method has none.
 */
package com.nd.android.commons.bus.inner;

import com.nd.android.commons.bus.ann.ReceiveEvents;
import com.nd.android.commons.bus.inner.bus.ReceiveEventsAnn;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;

public final class AnnBuilder {

    /**
     * Package-private, so only code in this package reaches it; a missing annotation yields null
     * rather than an empty wrapper, so callers must null-check.
     */
    static ReceiveEventsAnn getReceiveEventsAnn(Method method) {

        Annotation[] annotations = method.getDeclaredAnnotations();
        for (Annotation annotation : annotations) {
            Class cls = annotation.annotationType();
            if (ReceiveEvents.class == cls) {
                return new ReceiveEventsAnn((ReceiveEvents) annotation);
            }
        }

        return null;
    }
}
