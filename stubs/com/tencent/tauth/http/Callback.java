// Stand-in for the old QQ Connect SDK (Tencent tauth): result of an Open API call.
package com.tencent.tauth.http;

public interface Callback {
    void onSuccess(Object o);

    void onFail(int code, String message);
}
