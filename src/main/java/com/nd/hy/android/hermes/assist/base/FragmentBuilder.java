package com.nd.hy.android.hermes.assist.base;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;

import java.io.Serializable;

/**
 * 构建 {@link Fragment Fragment} 的构建器.
 * <p/>
 *
 */
public class FragmentBuilder<T extends Fragment> {

    /**
     * Arguments are gathered here and attached only in build().
     */
    private T  fragment;
    private Bundle args;

    private FragmentBuilder() {
    }

    /**
     * 根据传入的 {@link Fragment Fragment} 创建 {@link FragmentBuilder FragmentBuilder} 对象.</br>
     * 请传入一个无参的 {@link Fragment Fragment}.</br></br>
     *
     * @param fragment 待处理的 {@link Fragment Fragment} 对象.
     * @return 当前产生的 {@link FragmentBuilder FragmentBuilder} 对象.
     */
    public static <T extends Fragment> FragmentBuilder<T> of(@NonNull T fragment) {
        FragmentBuilder<T> builder = new FragmentBuilder<>();
        builder.fragment = fragment;
        return builder;
    }

    /**
     * 获得当前构建的参数.
     *
     * @return 当前构建的参数.
     */
    public Bundle getArgs() {
        // The Bundle is created lazily, so a builder that never adds arguments leaves the
        // fragment's arguments untouched.
        if (null == args) {
            args = new Bundle();
        }
        return args;
    }

    /**
     * 创建配置好数据的 {@link Fragment Fragment} 对象.</br></br>
     *
     * @return 配置好数据的 {@link Fragment Fragment} 对象.
     */
    public T build() {
        if (null != args) {
            // This replaces any arguments the fragment already had instead of merging with them.
            fragment.setArguments(args);
        }
        return fragment;
    }

    /**
     * Each put method returns this so calls can be chained, for example of(f).putInt2("k",
     * 1).build().
     */
    public FragmentBuilder<T> putInt2(String key, int value) {
        getArgs().putInt(key, value);
        return this;
    }

    public FragmentBuilder<T> putString2(String key, String value) {
        getArgs().putString(key, value);
        return this;
    }

    public FragmentBuilder<T> putBoolean2(String key, boolean value) {
        getArgs().putBoolean(key, value);
        return this;
    }

    public FragmentBuilder<T> putSerializable2(String key, Serializable value) {
        getArgs().putSerializable(key, value);
        return this;
    }

}
