/*
 * Lets the app receive the document loading listener a Reader supplies.
 */
package com.nd.hy.android.reader;

import com.nd.hy.android.reader.core.listener.DocLoadingListener;

public abstract class ReaderDelegate {

    public abstract void setDocEventListener(DocLoadingListener listener);
}
