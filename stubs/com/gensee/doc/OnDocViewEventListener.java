// Stand-in for the Gensee SDK's document view listener (vendor SDK, not served by any registry): the
// taps and swipes a document view reports. Only the members the app implements.
package com.gensee.doc;

import com.gensee.pdu.IGSDocView;

public interface OnDocViewEventListener {

    boolean onDoubleClicked(IGSDocView view);

    boolean onSingleClicked(IGSDocView view);

    boolean onEndHDirection(IGSDocView view, int flag, int position);
}
