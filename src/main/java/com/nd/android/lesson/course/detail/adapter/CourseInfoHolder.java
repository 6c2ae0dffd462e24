/*
 * Fills the course summary card of the detail list from one CourseInfo. initView looks up the
 * child views once, and bindData writes the course into them, choosing what to show for the
 * subtitle, validity, sale status rows, remaining places, label grid and package element radios.
 * In the package element part, bindData marks which element is the course on screen and turns taps
 * on the element radios into REFRESH_COURSE_INFO events that carry the element id. A tap on the
 * more view opens a dialog for the whole package. The nested LabelAdapter shows the
 * comma-separated labels as a four-column grid.
 */
package com.nd.android.lesson.course.detail.adapter;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nd.android.lesson.R;
import com.nd.android.lesson.course.detail.CoursePackageCardDialog;
import com.nd.android.lesson.course.util.PriceUtils;
import com.nd.android.lesson.model.CourseInfo;
import com.nd.android.lesson.model.CoursePackageElementVo;
import com.nd.android.lesson.model.IdNamePair;
import com.nd.android.lesson.support.DetailItemUtil;
import com.nd.hy.android.commons.bus.EventBus2;
import com.nd.hy.android.commons.ui.dialog.DialogHelper;
import com.nd.hy.android.hermes.assist.util.DateUtil;
import com.nd.hy.android.hermes.assist.util.TimeUtil;
import com.nd.hy.android.hermes.assist.view.base.AssistActivity;
import com.nd.hy.android.hermes.assist.view.holder.BaseViewHolder;
import com.nd.hy.android.hermes.frame.base.AppContextHolder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CourseInfoHolder extends BaseViewHolder<CourseInfo> {

    /**
     * Used for string lookups, layout managers and label inflation. The more element tap casts it
     * to AssistActivity, so that path needs an AssistActivity context.
     */
    private Context context;
    private TextView titleView;
    private TextView subTitleView;
    private TextView studyHoursView;
    private TextView signCountView;
    private TextView validTimeView;
    private TextView awayFromStopSaleView;
    private TextView remainPlacesView;
    private RecyclerView labelRecycler;
    private RelativeLayout saleStatusLayout;
    private RelativeLayout remainLayout;
    private TextView awayFromStopSaleStrView;
    private LinearLayout saleStatusGroup;
    private RadioGroup courseLebGroup;
    /**
     * Three fixed slots for package elements: the first three elements in list order map to slots
     * 1, 2 and 3.
     */
    private RadioButton elementRadio1, elementRadio2, elementRadio3;
    /**
     * Made visible only when the package has more than three elements; its tap opens the dialog
     * for the full package.
     */
    private TextView moreElementView;
    private LinearLayout relatedElementLayout;

    public CourseInfoHolder(Context context, View itemView) {
        super(itemView);
        this.context = context;
    }

    @Override
    protected void initView(View itemView) {
        titleView = (TextView) itemView.findViewById(R.id.tv_title);
        subTitleView = (TextView) itemView.findViewById(R.id.tv_sub_title);
        studyHoursView = (TextView) itemView.findViewById(R.id.tv_study_hours);
        signCountView = (TextView) itemView.findViewById(R.id.tv_sign_count);
        validTimeView = (TextView) itemView.findViewById(R.id.tv_valid_time);
        awayFromStopSaleView = (TextView) itemView.findViewById(R.id.tv_away_from_stop_sale);
        remainPlacesView = (TextView) itemView.findViewById(R.id.tv_remain_places);
        labelRecycler = (RecyclerView) itemView.findViewById(R.id.rv_label);
        awayFromStopSaleStrView = (TextView) itemView.findViewById(R.id.tv_away_from_stop_sale_str);
        saleStatusLayout = (RelativeLayout) itemView.findViewById(R.id.rl_sale_status);
        saleStatusGroup = (LinearLayout) itemView.findViewById(R.id.ll_sale_status);
        remainLayout = (RelativeLayout) itemView.findViewById(R.id.rl_remain);

        courseLebGroup = (RadioGroup) itemView.findViewById(R.id.rg_course_leb);
        elementRadio1 = (RadioButton) itemView.findViewById(R.id.rb_item_1);
        elementRadio2 = (RadioButton) itemView.findViewById(R.id.rb_item_2);
        elementRadio3 = (RadioButton) itemView.findViewById(R.id.rb_item_3);
        moreElementView = (TextView) itemView.findViewById(R.id.tv_more_element);
        relatedElementLayout = (LinearLayout) itemView.findViewById(R.id.ll_related_element);

    }

    @Override
    public void bindData(CourseInfo course, int position) {
        titleView.setText(course.getTitle());
        if (TextUtils.isEmpty(course.getSubTitle())) {
            subTitleView.setVisibility(View.GONE);
        } else {
            subTitleView.setVisibility(View.VISIBLE);
            subTitleView.setText(course.getSubTitle());
        }
        studyHoursView.setText(AppContextHolder.getString(R.string.course_hour,course.getHours()));
        signCountView.setText(String.valueOf(course.getShowEnrolmentCount()));

        // validType picks the validity text. 2 formats validDate as yyyy-MM-dd, 3 fills the
        // days-after-purchase template with validDays, and 1 shows the forever string. Any other
        // value leaves validTimeView's text as it was.
        if(course.getValidType() == 2) {
            validTimeView.setText(TimeUtil.parseDate(DateUtil.format(course.getValidDate()), "yyyy-MM-dd"));
        } else if(course.getValidType() == 3) {
            String tempStr = String.format(context.getString(R.string.effective_days_after_buy), course.getValidDays());
            validTimeView.setText(tempStr);
        } else if(course.getValidType() == 1) {
            validTimeView.setText(R.string.forever);
        }
        // The group starts visible; the chain below may hide the whole group or only its inner
        // row.
        saleStatusGroup.setVisibility(View.VISIBLE);
        // The id of the returned pair selects the case below, and its name is the text placed next
        // to the caption.
        IdNamePair saleStatus = PriceUtils.getSaleStatus(course.getPriceStrategy());
        // Id 0 shows the row with the start-sale caption whatever the enrolment or remaining
        // places are.
        if(saleStatus.getId() == 0) {
            saleStatusLayout.setVisibility(View.VISIBLE);
            awayFromStopSaleStrView.setText(context.getString(R.string.away_from_start_sale));
            awayFromStopSaleView.setText(saleStatus.getName());
        } else if (saleStatus.getId() != 1 && (course.getEnrolmentCount() < course.getEnrolmentCountLimit() && course.getRemainPlace() < 100)){
            if(saleStatus.getId() == 3){
                saleStatusLayout.setVisibility(View.VISIBLE);
                awayFromStopSaleStrView.setText(context.getString(R.string.away_from_stop_sale));
                awayFromStopSaleView.setText(saleStatus.getName());
            } else {
                saleStatusLayout.setVisibility(View.GONE);
            }
        } else {
            // Id 1, enrolment at or over its limit, or 100 or more remaining places hides the
            // whole group.
            saleStatusGroup.setVisibility(View.GONE);
        }
        // Uses the same threshold of 100 as the sale status check: 99 places shows the person_x
        // text, and 100 hides the row.
        if(course.getRemainPlace() < 100){
            remainLayout.setVisibility(View.VISIBLE);
            remainPlacesView.setText(String.format(context.getString(R.string.person_x),course.getRemainPlace()));
        } else {
            remainLayout.setVisibility(View.GONE);
        }
        List<String > labels = new ArrayList<>();
        // A null or empty labels string gives no labels. Otherwise the string is split on commas,
        // so "a,b" yields two entries.
        if(!TextUtils.isEmpty(course.getLabels())) {
            labels.addAll(Arrays.asList(course.getLabels().split(",")));
        }
        if(labels.isEmpty()) {
            labelRecycler.setVisibility(View.GONE);
        } else {
            labelRecycler.setVisibility(View.VISIBLE);
            // A new four-column grid manager and a new adapter are set on every bind, replacing
            // the ones from the previous course.
            labelRecycler.setLayoutManager(new GridLayoutManager(context, 4));
            labelRecycler.setAdapter(new LabelAdapter(labels));
        }
        List<CoursePackageElementVo> courseList = course.getElementVos();
        // With no package elements the related-element layout is hidden and the method returns
        // early.
        if(courseList == null || courseList.isEmpty()) {
            relatedElementLayout.setVisibility(View.GONE);
            return;
        }
        relatedElementLayout.setVisibility(View.VISIBLE);
        for (CoursePackageElementVo item : courseList) {
            // Flags the element whose id equals this course's id; the checked state of each radio
            // is read from this flag.
            item.setCrrentCourse(item.getElementId() == course.getCourseId());
        }
        int listSize = courseList.size();
        // Three or more elements show slots 2 and 3. Only more than three also shows the more
        // view, whose tap opens CoursePackageCardDialog for the whole course.
        if(listSize >= 3) {
            elementRadio2.setVisibility(View.VISIBLE);
            elementRadio3.setVisibility(View.VISIBLE);
            if(listSize > 3) {
                moreElementView.setVisibility(View.VISIBLE);
                moreElementView.setOnClickListener((view) -> {
                    DialogHelper.showDialog(((AssistActivity)context).getSupportFragmentManager(), () -> CoursePackageCardDialog.newInstance(course), "");
                });
            }
        }
        // Each branch fills only the radios that have a matching element and hides the radios
        // that have none.
        if(listSize == 1) {
            elementRadio2.setVisibility(View.GONE);
            elementRadio3.setVisibility(View.GONE);
            CoursePackageElementVo item = courseList.get(0);
            elementRadio1.setChecked(item.isCrrentCourse());
            elementRadio1.setText(courseList.get(0).getAlias());
        } else if(listSize == 2) {
            elementRadio2.setVisibility(View.VISIBLE);
            elementRadio3.setVisibility(View.GONE);
            CoursePackageElementVo item = courseList.get(1);
            elementRadio2.setChecked(item.isCrrentCourse());
            elementRadio1.setChecked(courseList.get(0).isCrrentCourse());
            elementRadio1.setText(courseList.get(0).getAlias());
            elementRadio2.setText(item.getAlias());
        } else {
            elementRadio2.setVisibility(View.VISIBLE);
            elementRadio3.setVisibility(View.VISIBLE);
            elementRadio1.setText(courseList.get(0).getAlias());
            elementRadio2.setText(courseList.get(1).getAlias());
            CoursePackageElementVo item = courseList.get(2);
            elementRadio3.setText(item.getAlias());
            elementRadio1.setChecked(courseList.get(0).isCrrentCourse());
            elementRadio2.setChecked(courseList.get(1).isCrrentCourse());
            elementRadio3.setChecked(item.isCrrentCourse());
        }

        // Each radio posts REFRESH_COURSE_INFO with its element's id. Slots 2 and 3 are GONE when
        // their element is absent, so their listeners are only reachable when that index exists.
        elementRadio1.setOnClickListener((view) -> {
            EventBus2.post("REFRESH_COURSE_INFO", courseList.get(0).getElementId());
        });
        elementRadio2.setOnClickListener((view) -> {
            EventBus2.post("REFRESH_COURSE_INFO", courseList.get(1).getElementId());
        });
        elementRadio3.setOnClickListener((view) -> {
            EventBus2.post("REFRESH_COURSE_INFO", courseList.get(2).getElementId());
        });


    }

    /**
     * Grid adapter for the course labels. The list is first passed through
     * DetailItemUtil.prepareLabels, and the item count is 0 if that call returns null.
     */
    class LabelAdapter extends RecyclerView.Adapter<LabelAdapter.LabelHolder> {

        private List<String> labels;

        public LabelAdapter(List<String > labels) {
            this.labels = DetailItemUtil.prepareLabels(labels);
        }

        @Override
        public LabelHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createLabelHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(LabelHolder holder, int position) {
            bindLabelHolder(holder, position);
        }

        public LabelHolder createLabelHolder(ViewGroup parent, int viewType){
            // Inflates with attachToRoot false, because the RecyclerView attaches the item view
            // itself.
            final View itemView = LayoutInflater.from(context).inflate(
                    R.layout.list_item_custom_label, parent, false);
            return new LabelHolder(itemView);
        }

        public void bindLabelHolder(LabelHolder holder, int position){
            holder.bindData(labels.get(position), position);
        }

        @Override
        public int getItemCount() {
            return labels == null ? 0 : labels.size();
        }

        /**
         * Holds one label text view and shows the label string as given.
         */
        class LabelHolder extends BaseViewHolder<String> {

            private TextView labelText;

            public LabelHolder(View itemView) {
                super(itemView);
            }

            @Override
            protected void initView(View itemView) {
                labelText = (TextView) itemView.findViewById(R.id.tv_name);
            }

            @Override
            public void bindData(String label, int position) {
                labelText.setText(label);
            }

        }
    }
}
