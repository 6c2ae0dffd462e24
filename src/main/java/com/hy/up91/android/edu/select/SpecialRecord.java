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
     * The key is built once when the enum class loads, so it holds the user id of that moment; a
     * later login under another user still reads and writes the first user's entry.
     */
    private static String specialKey = "SIMPLE_SPECIAL" + AssistModule.INSTANCE.getUserState().getUserId();
    private static SimpleSpecial currentSpecial;
    private static SpecialRecord sInstance;
    private List<ChangeListener> listeners = new ArrayList<>();

    public static SpecialRecord getInstance() {
        return INSTANCE;
    }

    public SimpleSpecial getCurrentSpecial(){
        // Loads from the persisted cache only while nothing is held in memory; if the cache has no
        // entry this stays null and is retried on the next call.
        if(currentSpecial == null){
            currentSpecial = spSpecial.get(specialKey);
        }
        return currentSpecial;
    }

    public void setCurrentSpecial(SimpleSpecial currentSpecial){
        // The in-memory value is replaced even with null, but a null is neither persisted nor
        // announced to listeners.
        this.currentSpecial = currentSpecial;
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
