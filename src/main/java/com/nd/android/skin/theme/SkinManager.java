/*
 * Keeps one lazily created SkinManager per process, a list of SkinAware observers, and the skin
 * check that decides whether skin bindings run.
 */
package com.nd.android.skin.theme;

import android.content.Context;

import com.nd.android.skin.DefaultSkinCheck;
import com.nd.android.skin.observer.SkinAware;

import java.util.ArrayList;
import java.util.List;

public class SkinManager {

    private static SkinManager instance;
    private static SkinResourceProviderImpl skinResources;
    private List<SkinAware> observers;
    private DefaultSkinCheck skinConfig;
    private static Object lock = new Object();

    private SkinManager() {

    }

    /**
     * Double-checked locking on a private lock object, so racing first calls create only one
     * instance.
     */
    public static SkinManager getInstance() {
        if (null == instance) {
            synchronized (lock) {
                if (null == instance) {
                    instance = new SkinManager();
                }
            }
        }
        return instance;
    }


    /**
     * The list is created on first use, and an observer already present by equals is not added
     * twice.
     */
    public void addObserver(SkinAware aware) {
        if (observers == null){
            observers = new ArrayList<SkinAware>();
        }
        if (!observers.contains(aware)){
            observers.add(aware);
        }
    }

    public void removeObserver(SkinAware aware) {
        if (observers == null){
            return;
        }
        if (observers.contains(aware)){
            observers.remove(aware);
        }
    }


    /**
     * Delegates to skinConfig.isDefaultSkin for the given context, so skinConfig must be set
     * before this is called.
     */
    public boolean isSkinEnabled(Context context) {
        return skinConfig.isDefaultSkin(context);
    }

    public SkinResourceProvider getSkinResources() {
        return skinResources;
    }

}
