/*
 * Shows a bottom dialog with four wheels (question bank, year, area, answer status) for filtering
 * papers. The choices come from a Simulate object in the arguments and a string-array resource;
 * buildItemLists prefixes the bank, year and area lists with an "all" entry so wheel index i maps
 * to source index i - 1. On open, the wheels move to positions stored in a per-user, per-course
 * cache. On confirm, the positions become ids, names and positions in a PaperSelectionCondition,
 * which is written back to the cache, and a change event is posted if it differs from what was
 * loaded.
 */
package com.hy.up91.android.edu.view.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hy.up91.android.edu.model.PaperSelectionCondition;
import com.hy.up91.android.edu.service.model.module.CourseModule;
import com.hy.up91.android.edu.service.model.module.Simulate;
import com.nd.hy.android.commons.bus.EventBus2;
import com.nd.hy.android.commons.cache.ObjectCache;
import com.nd.hy.android.hermes.assist.AssistModule;
import com.nd.hy.android.hermes.assist.view.adapter.AbstractWheelTextAdapter;
import com.nd.hy.android.hermes.assist.view.base.AssistDialogFragment;
import com.nd.hy.android.hermes.assist.view.d.ThemeManager;
import com.nd.hy.android.hermes.assist.view.widget.WheelView;
import com.nd.hy.android.hermes.frame.base.AppContextHolder;
import com.up591.android.R;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * 用于筛选试卷,筛选条件为题库、年份、地区和答题状态,筛选默认选择“全部”
 *
 */

public class FilterPaperFragmentDialog extends AssistDialogFragment implements View.OnClickListener {
    /**
     * Argument key under which the caller passes the Simulate.
     */
    private static String KEY_SIMULATE = "simulate";
    public static final String TAG = "FilterPaperFragmentDialog";

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_filter_paper_dialog;
    }


    TextView cancelButton;
    TextView confirmButton;
    LinearLayout rootLayout;
    WheelView bankWheel;
    WheelView yearWheel;
    WheelView areaWheel;
    WheelView statusWheel;
    private int status;


    private Simulate simulate;

    private String[] yearItems;
    private String[] areaItems;
    private String[] bankItems;
    private String[] statusItems;

    private List<Integer> years;
    private List<Simulate.FilterArea> areas;
    private List<CourseModule.Bank> banks;
    private ObjectCache<String, PaperSelectionCondition> conditionCache;
    private String cacheKey;
    /**
     * These working values are filled by collectCondition just before being copied into
     * newCondition.
     */
    private int year;
    private int areaId;
    private String areaName;
    private String bankName;
    private int bankId;
    private PaperSelectionCondition newCondition;
    private PaperSelectionCondition savedCondition;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Status labels are used as they are in the resource; nothing is prepended to them, and
        // collectCondition subtracts one from the status index.
        statusItems = getResources().getStringArray(R.array.paperStatus);
        setStyle(STYLE_NO_TITLE, R.style.Bottom_dialog);
        setCancelable(true);
    }

    @Override
    protected void onBaseCreate(Bundle savedInstanceState) {
        cancelButton = findView(R.id.tv_cancle);
        confirmButton = findView(R.id.tv_confirm);
        rootLayout = findView(R.id.ll_share_root);
        bankWheel = findView(R.id.wv_bank);
        yearWheel = findView(R.id.wv_year);
        areaWheel = findView(R.id.wv_area);
        statusWheel = findView(R.id.wv_answer_status);
        // The cache and saved condition are loaded before setupWheels, which reads the saved
        // positions; buildItemLists must also run before setupWheels because the adapters take its
        // arrays.
        initCache();
        savedCondition = conditionCache.get(cacheKey);
        simulate = (Simulate) getArguments().get(KEY_SIMULATE);
        bindListeners();

        buildItemLists();
        setupWheels();
    }

    private void setupWheels(){
        bankWheel.setVisibleItems(7);
        yearWheel.setVisibleItems(7);
        areaWheel.setVisibleItems(7);
        statusWheel.setVisibleItems(7);

        bankWheel.setWheelBackground(ThemeManager.getThemeResourceId(com.up91.android.exercise.R.attr.common_wheel_view_wheel_bg));
        bankWheel.setWheelForeground(R.drawable.wheel_val_holo);
        yearWheel.setWheelBackground(ThemeManager.getThemeResourceId(com.up91.android.exercise.R.attr.common_wheel_view_wheel_bg));
        yearWheel.setWheelForeground(R.drawable.wheel_val_holo);
        areaWheel.setWheelBackground(ThemeManager.getThemeResourceId(com.up91.android.exercise.R.attr.common_wheel_view_wheel_bg));
        areaWheel.setWheelForeground(R.drawable.wheel_val_holo);
        statusWheel.setWheelBackground(ThemeManager.getThemeResourceId(com.up91.android.exercise.R.attr.common_wheel_view_wheel_bg));
        statusWheel.setWheelForeground(R.drawable.wheel_val_holo);

        bankWheel.setViewAdapter(new ItemAdapter(getActivity(),bankItems));
        yearWheel.setViewAdapter(new ItemAdapter(getActivity(),yearItems));
        areaWheel.setViewAdapter(new ItemAdapter(getActivity(),areaItems));
        statusWheel.setViewAdapter(new ItemAdapter(getActivity(),statusItems));

        // Restores by raw wheel position, not by id, so the positions match only if the lists are
        // in the same order as when they were saved.
        if (null != savedCondition) {
            yearWheel.setCurrentItem(savedCondition.getYearPosition());
            bankWheel.setCurrentItem(savedCondition.getPaperTypePosition());
            areaWheel.setCurrentItem(savedCondition.getAreaIdPosition());
            statusWheel.setCurrentItem(savedCondition.getStatusPosition());
        }
    }

    /**
     * Builds display arrays one longer than each source list, with "all" at index 0.
     */
    private void buildItemLists() {
        years = new ArrayList<>();
        areas = new ArrayList<>();
        banks = new ArrayList<>();

        years = simulate.getFilterYears();
        areas = simulate.getFilterAreas();
        banks = simulate.getBanks();
        int i = 0;
        yearItems = new String[years.size() + 1];
        yearItems[0] = getString(R.string.all);
        while (i < years.size()) {
            // The array index is evaluated first, so ++i raises i before years.get(i - 1) runs:
            // with i = 0 this writes yearItems[1] = years.get(0), and the loop ends once the last
            // element lands at index years.size().
            yearItems[++i] = years.get(i - 1).toString();
        }
        i = 0;
        areaItems = new String[areas.size() + 1];
        areaItems[0] = getString(R.string.all);
        while (i < areas.size()) {
            areaItems[++i] = areas.get(i - 1).getName();
        }
        i = 0;
        bankItems = new String[banks.size() + 1];
        bankItems[0] = getString(R.string.all);
        while (i < banks.size()) {
            bankItems[++i] = banks.get(i - 1).getName();
        }
    }

    private void bindListeners() {
        confirmButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        rootLayout.setOnClickListener(this);
    }

    @Override
    protected int getThemeResId() {
        return R.style.DialogAnimFromBottom;
    }

    /**
     * Confirm saves and closes; cancel or a tap on the root layout just closes.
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
     * Index 0 on the bank, year or area wheel maps to id 0 and, for bank and area, the "all"
     * label; any other index k reads source element k - 1, e.g. year wheel at 2 gives
     * years.get(1). Status is the wheel index minus one, so index 0 gives -1 and index 1 gives 0.
     * Positions are stored next to the values so setupWheels can restore the wheels.
     */
    private void collectCondition() {
        year = yearWheel.getCurrentItem() == 0 ? 0 : years.get(yearWheel.getCurrentItem() - 1);
        areaId = areaWheel.getCurrentItem() == 0 ? 0 : areas.get(areaWheel.getCurrentItem() - 1).getId();
        areaName = areaWheel.getCurrentItem() == 0 ? getString(R.string.all) : areas.get(areaWheel.getCurrentItem() - 1).getName();
        status = statusWheel.getCurrentItem() - 1;
        bankId = bankWheel.getCurrentItem() == 0 ? 0 : banks.get(bankWheel.getCurrentItem() - 1).getId();
        bankName = bankWheel.getCurrentItem() == 0 ? getString(R.string.all) : banks.get(bankWheel.getCurrentItem() - 1).getName();
        newCondition = new PaperSelectionCondition();
        newCondition.setPaperType(bankId);
        newCondition.setYear(year);
        newCondition.setYearPosition(yearWheel.getCurrentItem());
        newCondition.setAreaId(areaId);
        newCondition.setAreaIdPosition(areaWheel.getCurrentItem());
        newCondition.setAreaName(areaName);
        newCondition.setStatus(status);
        newCondition.setPaperTypeName(bankName);
        newCondition.setStatusPosition(statusWheel.getCurrentItem());
        newCondition.setPaperTypePosition(bankWheel.getCurrentItem());
        saveCondition();
    }

    /**
     * The cache is always written; the event is posted only when nothing was saved before or
     * equals reports a difference.
     */
    private void saveCondition() {
        conditionCache.put(cacheKey, newCondition);
        if (null == savedCondition || !savedCondition.equals(newCondition)) {
            EventBus2.post("paper_select_condition_change");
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
     * The key is the prefix, user id, "_" and course id, e.g. user 12 and course 3 give
     * "PAPER_SELECTION_CONDITION_12_3"; the same prefix names the cache store.
     */
    private void initCache() {
        cacheKey = "PAPER_SELECTION_CONDITION_" +
                AssistModule.INSTANCE.getUserState().getUserId()+
                "_" +
                AssistModule.INSTANCE.getUserState().getCourseId();
        conditionCache = new ObjectCache<>(AppContextHolder.getContext(),
                "PAPER_SELECTION_CONDITION_",
                PaperSelectionCondition.class);
    }

    /**
     * Wheel adapter over a fixed String array: each row uses city_holo_layout with its text placed
     * in tv_filter_name, the item count is the array length, and the text at an index is that
     * array element.
     */
    private class ItemAdapter extends AbstractWheelTextAdapter {
        final String[] items;

        protected ItemAdapter(Context context, String[] items) {
            super(context, R.layout.city_holo_layout, 0);
            setItemTextResource(R.id.tv_filter_name);
            this.items = items;
        }

        @Override
        public View getItemView(int index, View cachedView, ViewGroup parent) {
            return super.getItemView(index, cachedView, parent);
        }

        @Override
        public int getItemCount() {
            return items.length;
        }

        @Override
        protected CharSequence getItemText(int index) {
            return items[index];
        }
    }

}
