/*
 * Shows recommended books as a nested vertical list. Each bind builds a new BookAdapter over the
 * item's CourseRecommended list, calls setRelation(true) on it and installs it with a new
 * LinearLayoutManager. A book click opens BookDetailActivity with that book's id and title, using
 * the Context given at construction.
 */
package com.nd.android.lesson.course.detail.adapter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.nd.android.lesson.R;
import com.nd.android.lesson.course.book.all.BookAdapter;
import com.nd.android.lesson.course.book.all.BookDividerDecoration;
import com.nd.android.lesson.course.book.all.OnBookClickListener;
import com.nd.android.lesson.course.detail.BookDetailActivity;
import com.nd.android.lesson.model.CourseRecommended;
import com.nd.hy.android.hermes.assist.view.holder.BaseViewHolder;

import java.util.List;

public class RecommendedBooksHolder extends BaseViewHolder<List<CourseRecommended>> {

    private Context context;

    private BookAdapter bookAdapter;

    private RecyclerView recyclerView;

    public RecommendedBooksHolder(Context context, View itemView) {
        super(itemView);
        this.context = context;
    }

    @Override
    protected void initView(View itemView) {
        recyclerView = findView(this.itemView, R.id.recyclerView);
    }

    @Override
    public void bindData(List<CourseRecommended> data, final int position) {
        bookAdapter = new BookAdapter(context, data);
        bookAdapter.setRelation(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // Stops the inner list from taking focus in touch mode.
        recyclerView.setFocusableInTouchMode(false);
        recyclerView.setAdapter(bookAdapter);
        // The divider is added on the first bind only, so a holder bound more than once keeps one.
        if (recyclerView.getItemDecorationCount() == 0) {
            recyclerView.addItemDecoration(new BookDividerDecoration());
        }
        // The listener goes on the adapter created in this bind, so clicks always act on the
        // current item's books.
        bookAdapter.setOnBookClickListener(new OnBookClickListener() {
            @Override
            public void onBookClick(CourseRecommended recommended) {
                BookDetailActivity.start(context, recommended.getId(),
                    recommended.getTitle());

            }
        });
    }
}
