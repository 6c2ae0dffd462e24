/*
 * Drives the detail list. setItems filters the incoming EvaluationItem list, and getItemViewType
 * returns each item's type code. onCreateViewHolder maps that code to a layout and a holder, and
 * onBindViewHolder hands the item's data payload to that holder's bindData. Two flags shared
 * across creations, hasBookInfo and hasRecommendedBooks, are set when holders of types 6 and 14
 * are created and change the headers of holders created later. Header text therefore depends on
 * the order in which RecyclerView creates holders, not on the current data.
 */
package com.nd.android.lesson.course.detail.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nd.android.lesson.R;
import com.nd.android.lesson.course.detail.EvaluationItem;
import com.nd.android.lesson.support.DetailItemUtil;
import com.nd.hy.android.hermes.assist.view.holder.BaseViewHolder;

import java.util.List;

public class DetailAdapter extends RecyclerView.Adapter {

    /**
     * Used to inflate every layout and passed on to the holders that take a Context.
     */
    private Context context;

    private List<EvaluationItem> items;

    /**
     * 列表中含有书籍信息时为 true，部分标题改为书籍相关的文字
     */
    private boolean hasBookInfo;

    /**
     * 列表中含有相关书籍时为 true，与书籍信息一起时隐藏相关课程的标题
     */
    private boolean hasRecommendedBooks;

    public DetailAdapter(Context context, List<EvaluationItem> items) {
        this.context = context;
        setItems(items);
    }

    /**
     * Replaces the list with the result of DetailItemUtil.filterItems, so positions and view types
     * below refer to the filtered list, not the caller's.
     */
    public void setItems(List<EvaluationItem> data) {
        items = DetailItemUtil.filterItems(data);
    }

    /**
     * Each case inflates a layout without attaching it to parent, leaving RecyclerView to attach
     * it, and wraps it in the matching holder. A type code not listed reaches default and returns
     * null.
     */
    public BaseViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder viewHolder = null;
        View view = null;
        switch (viewType) {
            case 5:
                view = LayoutInflater.from(context).inflate(R.layout.list_item_sub_detail_info, parent, false);
                viewHolder = new CourseInfoHolder(context, view);
                break;
            case 6:
                // Set before inflation and never reset, so once any book-info holder exists, every
                // teacher and apply-info holder created afterwards gets the book wording.
                hasBookInfo = true;
                view = LayoutInflater.from(context).inflate(R.layout.list_item_sub_detail_book_info, parent, false);
                viewHolder = new BookInfoHolder(view);
                break;
            case 7:
                view = LayoutInflater.from(context).inflate(R.layout.list_item_sub_detail_teacher, parent, false);
                // The book title only if the book-info holder was created before this one.
                ((TextView) view.findViewById(R.id.tv_techer_introduce)).setText(hasBookInfo ? "作者" : "老师");
                viewHolder = new TeacherListHolder(context, view);
                break;
            case 8:
                view = LayoutInflater.from(context)
                    .inflate(R.layout.list_item_sub_detail_evaluate, parent, false);
                viewHolder = new EvaluatePreviewHolder(context, view);
                break;
            case 9:
                view = LayoutInflater.from(context)
                    .inflate(R.layout.list_item_sub_detail_empty_evaluate, parent, false);
                // Types 9 and 22 both use EmptyHolder and differ only in the inflated layout.
                viewHolder = new EmptyHolder(view);
                break;
            case 10:
                view = LayoutInflater.from(context).inflate(R.layout.list_item_sub_detail_intro, parent, false);
                ((TextView) view.findViewById(R.id.tv_item_type_header)).setText("简介");
                viewHolder = new DescriptionHolder(view);
                break;
            case 11:
                view = LayoutInflater.from(context).inflate(R.layout.list_item_sub_detail_catalog, parent, false);
                ((TextView) view.findViewById(R.id.tv_item_type_header)).setText("目录");
                viewHolder = new CatalogHolder(view);
                break;
            case 12:
                view = LayoutInflater.from(context).inflate(R.layout.list_item_sub_detail_apply_info, parent, false);
                ((TextView) view.findViewById(R.id.tv_item_type_header)).setText(hasBookInfo ? "购买须知" : "课程须知");
                viewHolder = new InfoWebHolder(view);
                break;
            case 13:
                view = LayoutInflater.from(context)
                    .inflate(R.layout.list_item_sub_detail_relate_courses, parent, false);
                ((TextView) view.findViewById(R.id.tv_item_type_header)).setText("相关课程");
                // Hides the header only when both a book-info holder and a recommended-books
                // holder were created earlier. A holder created before that keeps its header even
                // after the flags change.
                if (hasBookInfo && hasRecommendedBooks) {
                    ((LinearLayout) view.findViewById(R.id.ll_header)).setVisibility(View.GONE);
                }
                viewHolder = new RecommendedCoursesHolder(context, view);
                break;
            case 14:
                view = LayoutInflater.from(context)
                    .inflate(R.layout.list_item_sub_detail_relate_courses, parent, false);
                hasRecommendedBooks = true;
                viewHolder = new RecommendedBooksHolder(context, view);
                break;
            case 21:
                view = LayoutInflater.from(context)
                        .inflate(R.layout.list_item_sub_detail_question, parent, false);
                viewHolder = new QuestionHolder(view);
                break;
            case 22:
                view = LayoutInflater.from(context)
                        .inflate(R.layout.list_item_sub_detail_empty_quesiton, parent, false);
                viewHolder = new EmptyHolder(view);
                break;
            case 20:
                view = LayoutInflater.from(context).inflate(R.layout.list_item_sub_recommend_packages, parent, false);
                viewHolder = new RecommendPackagesHolder(context, view);
                break;
            default:
                break;
        }

        return viewHolder;
    }

    /**
     * The payload from getData is passed unchecked, so its runtime type must match the holder
     * built for that item's type: CourseInfo for type 6, an HTML String for type 12. A mismatch
     * fails with a ClassCastException inside bindData.
     */
    public void bindViewHolder(BaseViewHolder viewHolder, int position) {
        viewHolder.bindData(items.get(position).getData(), position);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindViewHolder((BaseViewHolder) viewHolder, position);
    }

    @Override
    public int getItemCount() {
        // A null list reports zero items, so RecyclerView then asks for no types or bindings.
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The item's own type code doubles as the view type, which is the value the switch in
        // createItemViewHolder matches.
        return items.get(position).getType();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

}
