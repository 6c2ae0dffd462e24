/*
 * Wraps a ReceiveEvents annotation and exposes its event names, read through the Ann base when
 * hackSuccess reports true and through the annotation's name() otherwise.
 */
package com.nd.android.commons.bus.inner.bus;

import com.nd.android.commons.bus.ann.ReceiveEvents;
import com.nd.android.commons.bus.inner.base.Ann;

public final class ReceiveEventsAnn extends Ann<ReceiveEvents> {

    public final String[] names;

    public ReceiveEventsAnn(ReceiveEvents ann) {
        super(ann);

        String[] eventsName = null;
        if (hackSuccess()) {
            eventsName = (String[]) getElement("name");
            cleanup();
        } else {
            eventsName = ann.name();
        }
        //set default
        boolean isEmpty = (eventsName.length == 1 && isEmpty(eventsName[0]));
        // A lone null or empty name such as {""} is read as no names and becomes a zero-length
        // array, while {"a", ""} is kept unchanged.
        names = isEmpty ? new String[0] : eventsName;
    }

    public static boolean isEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }
}
