/*
 * RecyclerView adapter for a ranking list whose items are Rank or PaperRank objects. Each item
 * becomes a row showing a rank number derived from its position, the name, a count or score, the
 * formatted time and a circular avatar loaded with Glide. When the list has 20 or more entries, an
 * extra footer row shows a top-20 note whose text depends on the class of the first item.
 * ViewHolder decides which views to look up from the root class of the inflated layout. setItems
 * must run before the list is laid out, because the count reads items.
 */
package com.up91.android.exercise.view.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.nd.hy.android.hermes.assist.util.CommonUtils;
import com.nd.hy.android.hermes.assist.view.d.ThemeManager;
import com.nd.hy.android.hermes.frame.base.AppContextHolder;
import com.up91.android.exercise.R;
import com.up91.android.exercise.service.model.paper.PaperRank;
import com.up91.android.exercise.service.model.race.Rank;

import java.util.List;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

public class RankAdapter extends RecyclerView.Adapter {
    private Context context;
    private List<Object> items;
    /**
     * Becomes false the first time getItemCount sees fewer than 20 items and is never set back to
     * true here.
     */
    private boolean hasMore = true;
    private final int itemType = 0;
    private final int moreType = 1;

    public RankAdapter(Context context) {
        this.context = context;
    }

    public void setItems(List<Object> items) {
        // A non-empty current list that is not the given one is cleared and refilled in place;
        // otherwise the given list is stored by reference.
        if (this.items != null && this.items != items && this.items.size() > 0) {
            // Refilling in place means any other holder of the old list object sees the new
            // contents; no change notification is sent here.
            this.items.clear();
            this.items.addAll(items);
        } else {
            this.items = items;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindRankHolder((ViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createRankHolder(parent, viewType);
    }

    public ViewHolder createRankHolder(ViewGroup parent, int viewType) {
        ViewHolder holder;
        View view;
        // Item rows use race_rank_item and the footer uses list_long_limit, both inflated against
        // the parent without attaching.
        if (viewType == itemType) {
            view = LayoutInflater.from(context).inflate(R.layout.race_rank_item, parent, false);
        } else {
            view = LayoutInflater.from(context).inflate(R.layout.list_long_limit, parent, false);
        }
        holder = new ViewHolder(view);

        return holder;
    }

    public void bindRankHolder(ViewHolder holder, int position) {
        // Positions inside the list are ranking rows; the one position past the end is the footer.
        if (position <= items.size() - 1) {
            // The top three positions, 0 to 2, get the highlight colour.
            if (position <= 2) {
                holder.rankView.setTextColor(ThemeManager.getThemeColor(R.attr.color_question_position));
            } else {
                holder.rankView.setTextColor(ThemeManager.getThemeColor(R.attr.common_gray_gray_38));
            }
            // Stays empty for an item of any other class, which Glide still receives along with
            // the placeholder.
            String smallAvatar = "";
            if (items.get(position) instanceof Rank) {
                Rank rank = (Rank) items.get(position);
                // The rank number is the position plus one, so the list order alone decides the
                // ranks.
                holder.rankView.setText("" + (position + 1));
                holder.nameView.setText(rank.getNickName());
                holder.countView.setText("" + rank.getSubCorrectCount());
                holder.timeView.setText(CommonUtils.formatUseTime(rank.getCostSeconds()));
                smallAvatar = rank.getSmallAvatar();
            } else if (items.get(position) instanceof PaperRank) {
                PaperRank rank = (PaperRank) items.get(position);
                holder.rankView.setText("" + (position + 1));
                holder.nameView.setText(rank.getNickName());
                // A PaperRank row shows its score, where a Rank row shows its sub-correct count.
                holder.countView.setText("" + rank.getScore());
                holder.timeView.setText(CommonUtils.formatUseTime(rank.getCostSeconds()));
                smallAvatar = rank.getSmallAvatar();
            }
            // The avatar is cropped to a circle and loaded with the application context.
            CropCircleTransformation paintAvatar = new CropCircleTransformation(AppContextHolder.getAppContext());
            Glide.with(AppContextHolder.getAppContext())
                    .load(smallAvatar)
                    .placeholder(R.drawable.user_face_default_circle)
                    .bitmapTransform(paintAvatar)
                    .into(holder.avatarView);
        } else {
            // The footer exists only with 20 or more items, so items.get(0) is present here.
            if (items.get(0) instanceof Rank) {
                holder.limitView.setText(context.getString(R.string.rank_top20));
            } else {
                holder.limitView.setText(context.getString(R.string.paper_top20));
            }
        }

    }

    @Override
    public int getItemCount() {
        // Fewer than 20 items shows exactly that many rows; 20 items gives 21 rows, with the
        // footer at position 20.
        if (items.size() < 20) {
            hasMore = false;
            return items.size();
        } else {
            return items.size() + 1;
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (position <= items.size() - 1) {
            return itemType;
        }

        return moreType;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView rankView;
        TextView nameView;
        ImageView avatarView;
        TextView timeView;
        TextView countView;

        TextView limitView;

        public ViewHolder(View view) {
            super(view);
            // Relies on the item layout's root being a RelativeLayout and the footer's root not
            // being one; the fields of the other kind stay null.
            if (view instanceof RelativeLayout) {
                rankView = (TextView) view.findViewById(R.id.tv_rank_number_item);
                nameView = (TextView) view.findViewById(R.id.tv_username_item);
                avatarView = (ImageView) view.findViewById(R.id.iv_face_itme);
                timeView = (TextView) view.findViewById(R.id.tv_use_time_item);
                countView = (TextView) view.findViewById(R.id.tv_list_rigth_count);
            } else {
                limitView = (TextView) view.findViewById(R.id.tv_bottom_limit);
            }
        }
    }
}
