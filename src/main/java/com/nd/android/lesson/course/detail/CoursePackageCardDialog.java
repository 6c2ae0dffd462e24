/*
 * Shows a bottom dialog listing the packages a course belongs to as a three-column grid of check
 * boxes, read from the CourseInfo given to newInstance. Tapping a package that is not already
 * selected records it, redraws the grid, posts its element id as a REFRESH_COURSE_INFO event and
 * closes the dialog; the close button just dismisses. onResume widens the window to nearly the
 * full screen width.
 */
package com.nd.android.lesson.course.detail;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.nd.android.lesson.R;
import com.nd.android.lesson.model.CourseInfo;
import com.nd.android.lesson.model.CoursePackageElementVo;
import com.nd.hy.android.commons.bus.EventBus2;
import com.nd.hy.android.commons.data.Restore;
import com.nd.hy.android.commons.util.agent.DensityUtil;
import com.nd.hy.android.commons.util.agent.DeviceScreenUtils;
import com.nd.hy.android.hermes.assist.view.base.AssistDialogFragment;

import java.util.List;

public class CoursePackageCardDialog extends AssistDialogFragment {

    /**
     * Read under the same key that newInstance stores the course with; setupData takes the package
     * list from it.
     */
    @Restore("COURSE_INFO")
    private CourseInfo mCourseInfo;
    private TextView closeButton;
    private RecyclerView packageList;
    private PackageAdapter adapter;

    private List<CoursePackageElementVo> elementVos;
    /**
     * 0 means nothing has been picked in this dialog yet, so rows fall back to isCrrentCourse; a
     * new dialog always starts at 0.
     */
    private int selectedElementId = 0;

    public static CoursePackageCardDialog newInstance(CourseInfo courseInfo) {
        CoursePackageCardDialog dialog = new CoursePackageCardDialog();
        Bundle args = new Bundle();
        args.putSerializable("COURSE_INFO", courseInfo);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set in onCreate so the title-less style is in place before the dialog is built.
        setStyle(STYLE_NO_TITLE, R.style.CommonsDialog);
    }


    @Override
    protected int getLayoutId() {
        return R.layout.dialog_course_package_card;
    }

    @Override
    protected void onBaseCreate(Bundle savedInstanceState) {
        bindViews();
        setupData();

    }

    private void setupData() {

        elementVos = mCourseInfo.getElementVos();
        adapter = new PackageAdapter();
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 3);
        packageList.setLayoutManager(layoutManager);
        packageList.setAdapter(adapter);
    }

    private void bindViews() {
        closeButton = (TextView) findView(R.id.tv_close);
        packageList = (RecyclerView) findView(R.id.rv_course_package_label);

        // dismissAllowingStateLoss avoids an exception if the tap lands after state has been
        // saved.
        closeButton.setOnClickListener(view -> dismissAllowingStateLoss());
    }

    @Override
    protected int getThemeResId() {
        return R.style.DialogAnimFromBottom;
    }

    @Override
    public void onResume() {
        super.onResume();
        int[] size = DeviceScreenUtils.getScreenSize(getActivity());
        // Leaves a 32 dp margin in total while keeping the current height; if 32 dp comes to 96
        // px, a 1080 px wide screen gives a 984 px window. Done in onResume, when the dialog
        // window exists.
        int width = size[0] - DensityUtil.dpToPx(getActivity(), 32.0F);
        getDialog().getWindow().setLayout(width, getDialog().getWindow().getAttributes().height);
    }

    private class PackageAdapter extends RecyclerView.Adapter<PackageAdapter.PackageViewHolder> {

        @Override
        public PackageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View rootView = LayoutInflater.from(getContext()).inflate(R.layout.layout_item_course_package_card, parent, false);
            return new PackageViewHolder(rootView);
        }

        @Override
        public void onBindViewHolder(PackageViewHolder vHolder, int position) {

            CoursePackageElementVo item = elementVos.get(position);
            CheckBox packageAlias = vHolder.aliasCheckBox;

            packageAlias.setText(item.getAlias());

            boolean crrentCourse = item.isCrrentCourse();
            // Before any tap the course's own package is checked; after one, only the row whose
            // element id equals the selection is.
            if (selectedElementId == 0) {
                packageAlias.setChecked(crrentCourse);
            } else {
                packageAlias.setChecked(item.getElementId() == selectedElementId);
            }

            packageAlias.setOnClickListener(view -> {
                // A CheckBox toggles itself on click, so this forces it back on; tapping the
                // already selected row therefore keeps it checked and does nothing else.
                packageAlias.setChecked(true);
                if (item.getElementId() == selectedElementId){
                    return;
                }

                selectedElementId = item.getElementId();
                // Redraws every row so that only the new selection shows as checked.
                notifyDataSetChanged();
                //通过EventBus分发刷新
                EventBus2.post("REFRESH_COURSE_INFO", item.getElementId());
                dismissAllowingStateLoss();
            });
        }

        @Override
        public int getItemCount() {
            return elementVos.size();
        }

        private class PackageViewHolder extends RecyclerView.ViewHolder {
            public CheckBox aliasCheckBox;
            public PackageViewHolder(View view) {
                super(view);

                aliasCheckBox = (CheckBox)view.findViewById(R.id.cb_course_alias);
            }
        }
    }
}
