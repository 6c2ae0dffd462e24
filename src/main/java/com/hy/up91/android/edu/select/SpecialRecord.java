package com.hy.up91.android.edu.select;

import com.hy.up91.android.edu.base.config.AppConfig;
import com.hy.up91.android.edu.select.special.SimpleSpecial;
import com.nd.hy.android.commons.cache.ObjectCache;
import com.nd.hy.android.hermes.assist.AssistModule;
import com.nd.hy.android.hermes.assist.AssistSession;
import com.nd.hy.android.hermes.frame.base.AppContextHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 系列选择变更通知
 */
public enum SpecialRecord {
    INSTANCE;
    private static ObjectCache<String,SimpleSpecial> spSpecial = new ObjectCache<String,SimpleSpecial>(AppContextHolder.getContext(), "SIMPLE_SPECIAL", SimpleSpecial.class);
    /**
     * Each user's special is kept under a key with the signed-in user's id; currentSpecial holds the
     * special of the user whose key is specialKey, and is read again when another user signs in.
     */
    private static String specialKey;
    private static SimpleSpecial currentSpecial;
    private static SpecialRecord sInstance;
    private List<ChangeListener> listeners = new ArrayList<>();

    public static SpecialRecord getInstance() {
        return INSTANCE;
    }

    public SimpleSpecial getCurrentSpecial(){
        // Loads from the persisted cache while nothing is held in memory or another user signed in;
        // if the cache has no entry this stays null and is retried on the next call.
        if(currentSpecial == null || !userKey().equals(specialKey)){
            specialKey = userKey();
            currentSpecial = spSpecial.get(specialKey);
            // the user's own special is the app's special again
            if (currentSpecial != null) {
                AppConfig.setSpecialId(currentSpecial.getId());
            }
        }
        return currentSpecial;
    }

    public void setCurrentSpecial(SimpleSpecial currentSpecial){
        // The in-memory value is replaced even with null, but a null is neither persisted nor
        // announced to listeners.
        this.currentSpecial = currentSpecial;
        specialKey = userKey();
        if(currentSpecial != null){
            // Persisting comes before the session and config updates and before listeners run, so
            // a listener sees the new id everywhere.
            spSpecial.put(specialKey,currentSpecial);
            AssistSession.getInstance().setAssistantId(String.valueOf(currentSpecial.getId()));
            AppConfig.setSpecialId(currentSpecial.getId());
            for (ChangeListener changeListener : listeners){
                changeListener.onSpecialChanged();
            }
        }
    }

    private static String userKey() {
        return "SIMPLE_SPECIAL" + AssistModule.INSTANCE.getUserState().getUserId();
    }

    public interface
            ChangeListener{
        void onSpecialChanged();
    }

    /**
     * The same listener may be added twice and will then be notified twice; remove drops one
     * occurrence.
     */
    public void addListener(ChangeListener changeListener) {
        listeners.add(changeListener);
    }

    public void removeListener(ChangeListener changeListener) {
        listeners.remove(changeListener);
    }

}
