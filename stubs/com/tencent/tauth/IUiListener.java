// Stand-in for the QQ Connect SDK (Tencent tauth): the listener of an authorisation.
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError e);

    void onCancel();
}
