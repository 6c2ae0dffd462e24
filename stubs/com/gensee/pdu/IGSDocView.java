// Stand-in for the Gensee SDK's document view type (vendor SDK, not served by any registry): what a
// document view hands to its listener.
package com.gensee.pdu;

public interface IGSDocView {

    /** 1 when the document fills the view, otherwise it is fitted into it. */
    int getShowMode();

    void showFillView();

    void showAdaptView();
}
