/*
 * Feeds a shared list of CourseRecommended items into a RecyclerView, creating a BookViewHolder
 * per row and passing the tapped item to an OnBookClickListener. The list is kept by reference, so
 * its owner changes it in place and then calls the adapter's notify methods. setRelation only
 * takes effect for holders created after it is called, because the layout is chosen in
 * onCreateViewHolder.
 */
package com.nd.android.lesson.course.book.all;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nd.android.lesson.R;
import com.nd.android.lesson.model.CourseRecommended;

import java.util.List;

/**
 * 教材列表适配器
 */

public class BookAdapter extends RecyclerView.Adapter<BookViewHolder>{

    private OnBookClickListener listener;
    private Context context;
    private List<CourseRecommended> books;
    private boolean relation;

    public BookAdapter(Context context, List<CourseRecommended> books) {
        this.context = context;
        this.books = books;
    }

    public void setRelation(boolean relation) {
        this.relation = relation;
    }

    public void setOnBookClickListener(OnBookClickListener listener) {
        this.listener = listener;
    }

    @Override
    public BookViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layoutId = R.layout.layout_item_book_list;
        // relation switches every newly created row to the related-book layout; holders created
        // earlier keep their layout.
        if (relation) {
            layoutId = R.layout.layout_item_releation_book_list;
        }
        View view = LayoutInflater.from(context).inflate(layoutId, parent, false);
        final BookViewHolder viewHolder = new BookViewHolder(view);
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = viewHolder.getAdapterPosition();
                // A holder whose item was removed, or that is not yet laid out, reports
                // NO_POSITION, and the tap is ignored rather than reading a wrong index.
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }
                // The listener must be set before any row can be tapped, because it is called
                // without a null check.
                listener.onBookClick(books.get(position));
            }
        });
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(BookViewHolder holder, int position) {
        holder.bindData(books.get(position), position);
    }

    @Override
    public int getItemCount() {
        // A null list shows zero rows instead of failing.
        return books == null ? 0 : books.size();
    }

}
