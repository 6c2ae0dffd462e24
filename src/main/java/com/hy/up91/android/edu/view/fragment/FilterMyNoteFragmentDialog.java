/*
 * Shows a bottom dialog with three wheels (first-level catalog, second-level catalog, note type)
 * for filtering notes, fed by a CatalogName passed in the arguments. onBaseCreate runs a fixed
 * order: bind views, read the arguments (dismissing if there is no first-level catalog), style the
 * wheels, attach listeners, load the saved condition from a per-user, per-course cache, prepend
 * the "all" entries, then build adapters and restore the saved selection. Scrolling the first
 * wheel rebuilds the second wheel from a map keyed by the chosen first catalog's name. Confirm
 * turns the wheel positions into a MyNoteSelectionCondition, stores it in the cache and posts a
 * change event when it differs from what was loaded.
 */
package com.hy.up91.android.edu.view.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hy.up91.android.edu.model.MyNoteSelectionCondition;
import com.hy.up91.android.edu.service.model.note.CatalogName;
import com.hy.up91.android.edu.view.adapter.CatalogNameWheelAdapter;
import com.nd.hy.android.commons.bus.EventBus2;
import com.nd.hy.android.commons.cache.ObjectCache;
import com.nd.hy.android.hermes.assist.AssistModule;
import com.nd.hy.android.hermes.assist.callback.WheelScrollListener;
import com.nd.hy.android.hermes.assist.view.adapter.ArrayWheelAdapter;
import com.nd.hy.android.hermes.assist.view.base.AssistDialogFragment;
import com.nd.hy.android.hermes.assist.view.d.ThemeManager;
import com.nd.hy.android.hermes.assist.view.widget.WheelView;
import com.nd.hy.android.hermes.frame.base.AppContextHolder;
import com.up591.android.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 用于筛选笔记,筛选条件为目录和笔记类型, 筛选默认选择“全部”,第二目录根据第一目录变换
 *
 */

public class FilterMyNoteFragmentDialog extends AssistDialogFragment implements View.OnClickListener,
        WheelScrollListener {
    public static final String TAG = "FilterMyNoteFragmentDialog";


    /**
     * The Bundle must carry a CatalogName under "CATALOG_NAME", otherwise onBaseCreate dismisses
     * the dialog at once.
     */
    public static FilterMyNoteFragmentDialog newInstance(Bundle args) {
        FilterMyNoteFragmentDialog dialog = new FilterMyNoteFragmentDialog();
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_filter_my_note_dialog;
    }

    TextView cancelButton;
    TextView confirmButton;
    LinearLayout rootLayout;
    WheelView firstCatalogWheel;
    WheelView secondCatalogWheel;
    WheelView noteTypeWheel;

    /**
     * After addAllItem, index 0 is the synthetic "all" item, so first-wheel index 0 means no
     * first-level filter.
     */
    private List<CatalogName.CatalogNameItem> firstCatalogNames;
    /**
     * Second-level catalogs keyed by first-level catalog name, not id; addAllItem adds an "all"
     * key holding every second-level catalog.
     */
    private HashMap<String, List<CatalogName.CatalogNameItem>> secondCatalogNameMap;
    private String[] noteTypes;
    private CatalogName catalogName;
    private ObjectCache<String, MyNoteSelectionCondition> selectionCache;
    private String cacheKey;
    /**
     * Built by collectCondition on confirm and compared with savedCondition, the value the cache
     * held when the dialog opened, to decide whether the change event is posted.
     */
    private MyNoteSelectionCondition newCondition;
    private MyNoteSelectionCondition savedCondition;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Style is set in onCreate so it applies before the dialog window is built; back or an
        // outside tap cancels the dialog.
        setStyle(STYLE_NO_TITLE, R.style.Bottom_dialog);
        setCancelable(true);
    }

    @Override
    protected void onBaseCreate(Bundle savedInstanceState) {
        cancelButton = findView(R.id.tv_cancle);
        confirmButton = findView(R.id.tv_confirm);
        rootLayout = findView(R.id.ll_share_root);
        firstCatalogWheel = findView(R.id.wv_first_catalog_name);
        secondCatalogWheel = findView(R.id.wv_second_catalog_name);
        noteTypeWheel = findView(R.id.wv_note_type);


        // Without at least one first-level catalog there is nothing to show, so the dialog closes
        // and none of the later steps run.
        if (!loadCatalogArguments()) {
            dismissAllowingStateLoss();
            return;
        }
        setupWheels();
        bindListeners();
        // initCache must run before restoreSelection, which reads savedCondition; addAllItem must
        // also run before it so wheel positions line up with lists that already include the "all"
        // entries.
        initCache();
        addAllItem();
        restoreSelection();
    }

    private void setupWheels() {
        firstCatalogWheel.setVisibleItems(7);
        secondCatalogWheel.setVisibleItems(7);
        noteTypeWheel.setVisibleItems(7);
        firstCatalogWheel.setWheelBackground(ThemeManager.getThemeResourceId(com.up91.android.exercise.R.attr.common_wheel_view_wheel_bg));
        firstCatalogWheel.setWheelForeground(R.drawable.wheel_val_holo);
        secondCatalogWheel.setWheelBackground(ThemeManager.getThemeResourceId(com.up91.android.exercise.R.attr.common_wheel_view_wheel_bg));
        secondCatalogWheel.setWheelForeground(R.drawable.wheel_val_holo);
        noteTypeWheel.setWheelBackground(ThemeManager.getThemeResourceId(com.up91.android.exercise.R.attr.common_wheel_view_wheel_bg));
        noteTypeWheel.setWheelForeground(R.drawable.wheel_val_holo);
    }

    /**
     * Returns true only when the arguments hold a CatalogName whose first-level list is non-empty;
     * the note types are resolved against the activity.
     */
    private boolean loadCatalogArguments() {
        Bundle args = getArguments();
        if (args != null) {
            catalogName = (CatalogName) args.getSerializable("CATALOG_NAME");
            if (catalogName != null) {
                firstCatalogNames = catalogName.getFirstCatalogNameList();
                secondCatalogNameMap = catalogName.getSecondCatalogNameMap();
                noteTypes = catalogName.getNoteTypeList(getActivity());
                if (null != firstCatalogNames && firstCatalogNames.size() > 0) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Linear search matching by catalog id rather than object identity, so an item read back from
     * the cache can still be found; returns -1 for a null or empty list, a null item, or no match.
     */
    private int indexOfItem(List<CatalogName.CatalogNameItem> items, CatalogName.CatalogNameItem item) {
        if (items == null || items.size() <= 0 || item == null) {
            return -1;
        }
        for (int i = 0; i < items.size(); i++) {
            if (item.getCatalogId() == items.get(i).getCatalogId()) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Attaches adapters, builds the second wheel for the first wheel's current position, then
     * moves each wheel to the saved choice; a saved entry that is not found leaves that wheel
     * where it was.
     */
    private void restoreSelection() {
        if (null != firstCatalogNames && firstCatalogNames.size() > 0) {
            CatalogNameWheelAdapter adapter1 = new CatalogNameWheelAdapter(getActivity(), firstCatalogNames);
            firstCatalogWheel.setViewAdapter(adapter1);
            ArrayWheelAdapter adapter2 = new ArrayWheelAdapter(getActivity(), noteTypes);
            noteTypeWheel.setViewAdapter(adapter2);
            updateSecondWheel();
        }
        if (null != savedCondition) {
            if (null != savedCondition.getFirstCatalogNameItem()) {
                int i = indexOfItem(firstCatalogNames, savedCondition.getFirstCatalogNameItem());
                if (i >= 0) {
                    firstCatalogWheel.setCurrentItem(i);
                }
            }
            if (null != savedCondition.getNoteTypeName()) {
                if (!TextUtils.isEmpty(savedCondition.getNoteTypeName())) {
                    // There is no break, so if several note types equal the saved name, the last
                    // match is selected.
                    for (int i = 0; i < noteTypes.length; i++) {
                        if (savedCondition.getNoteTypeName().equals(noteTypes[i])) {
                            noteTypeWheel.setCurrentItem(i);
                        }

                    }
                }
            }
            if (null != savedCondition.getSecondCatalogNameItem()) {
                if (null != secondCatalogNameMap && secondCatalogNameMap.size() > 0) {
                    List<CatalogName.CatalogNameItem> secondCatalogList;
                    // The list is looked up under whatever the first wheel now shows, so the saved
                    // second item is only found if it belongs to that catalog's list.
                    secondCatalogList = secondCatalogNameMap.get(firstCatalogNames.get(firstCatalogWheel.getCurrentItem()).getCatalogName());
                    if (null != secondCatalogList && secondCatalogList.size() > 0) {
                        int i = indexOfItem(secondCatalogList, savedCondition.getSecondCatalogNameItem());
                        if (i >= 0) {
                            secondCatalogWheel.setCurrentItem(i);
                        }
                    }
                }
            }
        }

    }

    /**
     * Inserts one shared "all" item at the head of the first-level list and of every existing
     * second-level list, and stores under the "all" name a list of all second-level items.
     * Example: first [A, B] with A→[a1, a2], B→[b1] becomes first [all, A, B], A→[all, a1, a2],
     * B→[all, b1], all→[all, a1, a2, b1].
     */
    private void addAllItem() {
        if (null != firstCatalogNames && firstCatalogNames.size() > 0) {
            CatalogName.CatalogNameItem item = new CatalogName.CatalogNameItem();
            item.setCatalogName(getString(R.string.all));
            firstCatalogNames.add(0, item);
            if (null != secondCatalogNameMap && secondCatalogNameMap.size() > 0) {
                // “全部”一级目录下列出所有二级目录
                List<CatalogName.CatalogNameItem> allSecondCatalogs = new ArrayList<>();
                for (int i = 0; i < firstCatalogNames.size(); i++) {
                    if (null != secondCatalogNameMap.get(firstCatalogNames.get(i).getCatalogName())) {
                        List<CatalogName.CatalogNameItem> secondCatalogList = secondCatalogNameMap.get(firstCatalogNames.get(i).getCatalogName());
                        // Items are copied before "all" is prepended, so the combined list gets
                        // only real items, with a single "all" added after the loop.
                        allSecondCatalogs.addAll(secondCatalogList);
                        secondCatalogList.add(0, item);
                    }
                }
                allSecondCatalogs.add(0, item);
                secondCatalogNameMap.put(getString(R.string.all), allSecondCatalogs);
            }
        }

    }

    /**
     * Both catalog wheels get the scroll listener, but onScrolled acts only on the first one.
     */
    private void bindListeners() {
        confirmButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        rootLayout.setOnClickListener(this);
        firstCatalogWheel.addScrollListener(this);
        secondCatalogWheel.addScrollListener(this);
    }

    @Override
    protected int getThemeResId() {
        return R.style.DialogAnimFromBottom;
    }

    /**
     * Confirm saves and closes; cancel and a tap on the root layout close without touching the
     * cache.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_confirm:
                collectCondition();
                dismissAllowingStateLoss();
                break;
            case R.id.tv_cancle:
                dismissAllowingStateLoss();
                break;
            case R.id.ll_share_root:
                dismissAllowingStateLoss();
                break;
            default:
                break;
        }
    }

    /**
     * Index 0 on any wheel is treated as no filter and leaves that field unset. The second-level
     * item comes from the list for the chosen first catalog; when that list holds only the "no
     * second catalog" placeholder, its single entry sits at index 0 and is never stored.
     */
    private void collectCondition() {
        newCondition = new MyNoteSelectionCondition();
        if (firstCatalogWheel.getCurrentItem() > 0) {
            newCondition.setFirstCatalogNameItem(firstCatalogNames.get(firstCatalogWheel.getCurrentItem()));
        }
        if (null != secondCatalogNameMap && secondCatalogNameMap.size() > 0) {
            List<CatalogName.CatalogNameItem> secondCatalogList = secondCatalogNameMap.get(firstCatalogNames.get(firstCatalogWheel.getCurrentItem()).getCatalogName());
            if (null != secondCatalogList && secondCatalogList.size() > 0) {
                if (secondCatalogWheel.getCurrentItem() > 0) {
                    newCondition.setSecondCatalogNameItem(secondCatalogList.get(secondCatalogWheel.getCurrentItem()));
                }
            }


        }

        if (noteTypeWheel.getCurrentItem() > 0) {
            newCondition.setNoteTypeName(noteTypes[noteTypeWheel.getCurrentItem()]);
        }
        saveCondition();
    }

    /**
     * The cache is written on every confirm, but the event is posted only when there was no saved
     * condition or the new one differs by equals, so an unchanged confirm posts nothing.
     */
    private void saveCondition() {
        selectionCache.put(cacheKey, newCondition);
        if (null == savedCondition || !savedCondition.equals(newCondition)) {
            EventBus2.post("my_note_select_condition_change");
        }
    }

    /**
     * Any pause closes the dialog; the state-loss variant lets the dismissal go through even after
     * state has been saved.
     */
    @Override
    public void onPause() {
        super.onPause();
        dismissAllowingStateLoss();
    }

    /**
     * The key joins the prefix, user id, "_" and course id, e.g. user 12 and course 3 give
     * "MY_NOTE_SELECTION_CONDITION12_3", so each user and course keeps its own selection.
     */
    private void initCache() {
        cacheKey = "MY_NOTE_SELECTION_CONDITION" +
                AssistModule.INSTANCE.getUserState().getUserId() +
                "_" +
                AssistModule.INSTANCE.getUserState().getCourseId();
        selectionCache = new ObjectCache<>(AppContextHolder.getContext(),
                "MY_NOTE_SELECTION_CONDITION",
                MyNoteSelectionCondition.class);
        savedCondition = selectionCache.get(cacheKey);
    }

    /**
     * Hides the second wheel when there is no second-level map. Otherwise it shows the list for
     * the first wheel's current catalog name, or a single "no second catalog" placeholder when
     * that list is missing or empty, and resets to index 0.
     */
    private void updateSecondWheel() {
        if (null == secondCatalogNameMap || secondCatalogNameMap.size() <= 0) {
            secondCatalogWheel.setVisibility(View.GONE);
        } else {
            String firstCatalogText = firstCatalogNames.get(firstCatalogWheel.getCurrentItem()).getCatalogName();

            List<CatalogName.CatalogNameItem> secondCatalogList = secondCatalogNameMap.get(firstCatalogText);
            if (null == secondCatalogList || secondCatalogList.size() <= 0) {
                if (null == secondCatalogList) {
                    secondCatalogList = new ArrayList<>();
                }
                CatalogName.CatalogNameItem catalogNameItem = new CatalogName.CatalogNameItem();
                catalogNameItem.setCatalogName(getString(R.string.no_second_catalog_name));
                // For an empty list already in the map, the placeholder is added to that stored
                // list; for a missing one, it goes into a new list that is not put back in the
                // map.
                secondCatalogList.add(catalogNameItem);
            }

            CatalogNameWheelAdapter adapter = new CatalogNameWheelAdapter(getActivity(), secondCatalogList);
            secondCatalogWheel.setViewAdapter(adapter);
            secondCatalogWheel.setCurrentItem(0);
        }

    }

    /**
     * Only first-wheel scrolls rebuild the second wheel; scrolls of the second wheel are ignored
     * here.
     */
    @Override
    public void onScrolled(WheelView wheel, int oldValue, int newValue) {
        if (firstCatalogWheel == wheel) {
            updateSecondWheel();
        }

    }


}
