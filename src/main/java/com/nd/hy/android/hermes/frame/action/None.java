/*
 * Nothing outside this class can create one; the only constructor is private.
 */
package com.nd.hy.android.hermes.frame.action;

import java.io.Serializable;

/**
 * 无返回值的 Action 的结果类型
 */
public final class None implements Serializable {

    private None() {
    }
}
