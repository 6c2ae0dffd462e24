// Stand-in for the Gensee live SDK's IDocCallBack (vendor SDK, not served by any registry): what a live
// room tells its document listener.
package com.gensee.callback;

import com.gensee.pdu.AbsAnno;
import com.gensee.pdu.PduDoc;
import com.gensee.pdu.PduPage;

public interface IDocCallBack {
    void onDocRemoveAnno(int docId, int pageId, long annoId);

    void onDocRename(int docId, String name);

    void onDocGotoPage(int docId, int pageId, int step);

    void onDocPageSize(int width, int height);

    void onDocOpened(PduDoc doc);

    void onDocJoinConfirm(boolean ok);

    void onDocGotoAnimation(int docId, int pageId, int step);

    void onDocClosed(int docId);

    void onDocSavedOnServer(int docId, boolean ok, boolean all);

    void onDocUploadStatus(int docId, int status);

    void onDocReceiveAnno(int docId, int pageId, AbsAnno anno);

    void onPageChanged(int docId, int pageId, int width, int height);

    void onDocPageReady(int docId, PduPage page, byte[] data);
}
