/*
 * Shows a recommended-packages row whose header, when clicked, opens PackagesListActivity with the
 * id and title of a CourseRecommended. bindData leaves the views as inflated. The click handler
 * reads recommendedItems and this holder's adapter position only at click time.
 */
package com.nd.android.lesson.course.detail.adapter;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import com.nd.android.lesson.R;
import com.nd.android.lesson.course.packages.PackagesListActivity;
import com.nd.android.lesson.model.CourseRecommended;
import com.nd.android.lesson.model.CourseRecommendedList;
import com.nd.hy.android.hermes.assist.view.holder.BaseViewHolder;

import java.util.List;

public class RecommendPackagesHolder extends BaseViewHolder<List<CourseRecommended>> {

    private RelativeLayout headerLayout;

    private View dividerLine;

    private Context context;

    private List<CourseRecommended> recommendedItems;

    public RecommendPackagesHolder(Context context, View itemView) {
        super(itemView);
        this.context = context;
    }

    @Override
    protected void initView(View itemView) {
        headerLayout = (RelativeLayout) itemView.findViewById(R.id.tl_teacher_header);
        dividerLine = itemView.findViewById(R.id.line3);
        headerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Wraps the list in a CourseRecommendedList, with the list's size as its total
                // count.
                CourseRecommendedList courseRecommendedList = new CourseRecommendedList();
                courseRecommendedList.setItems(recommendedItems);
                courseRecommendedList.setTotalCount(recommendedItems.size());
                // The entry is picked by getAdapterPosition, the holder's position in the outer
                // detail list, e.g. position 3 reads the fourth recommended item.
                CourseRecommended viewItem = recommendedItems.get(getAdapterPosition());
                // The id is cast to int for the activity, which drops any high bits if getId
                // returns a wider type.
                PackagesListActivity.start(context, (int) viewItem.getId(), viewItem.getTitle());
            }
        });
    }

    @Override
    public void bindData(List<CourseRecommended> data, int position) {

    }
}
