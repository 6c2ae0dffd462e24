package com.nd.up91.module.exercise.view.callback;

/** View层的回调接口
 */
public interface ViewCallback {
}
