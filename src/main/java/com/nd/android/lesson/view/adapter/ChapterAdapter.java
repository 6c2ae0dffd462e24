/*
 * Lists purchasable chapters with an optional "buy all" entry. Tapping a row toggles that
 * chapter's checked flag and keeps "all" and single chapters mutually exclusive. It then passes
 * the whole list to the ChapterCallback and redraws. The caller's list is changed in place, so the
 * caller sees the same checked flags the rows display.
 */
package com.nd.android.lesson.view.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nd.android.lesson.R;
import com.nd.android.lesson.model.Chapter;
import com.nd.android.lesson.view.chapter.ChapterCallback;
import com.nd.hy.android.commons.util.agent.DensityUtil;
import com.nd.hy.android.hermes.assist.util.CommonUtils;
import com.nd.hy.android.hermes.assist.view.d.ThemeManager;

import java.util.List;

public class ChapterAdapter extends BaseAdapter{

    private Context context;

    /**
     * The list is held by reference and its items' isChecked flags are changed here; when a "buy
     * all" entry exists the click logic expects it at index 0.
     */
    private List<Chapter> chapters;

    private ChapterCallback selectListener;

    public void setSelectListener(ChapterCallback listener) {
        selectListener = listener;
    }

    public ChapterAdapter(Context context, List<Chapter> chapterList) {
        this.context = context;
        this.chapters = chapterList;
    }

    @Override
    public int getCount() {
        return chapters.size();
    }

    @Override
    public Object getItem(int position) {
        return chapters.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ChapterViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_course_buy_catlog, parent, false);
            viewHolder = new ChapterViewHolder();

            viewHolder.chapterPriceView = (TextView) convertView.findViewById(R.id.tv_chapter_price);
            viewHolder.noFavorablePriceView = (TextView) convertView.findViewById(R.id.tv_no_favorable_price);
            viewHolder.buyAllView = (TextView) convertView.findViewById(R.id.tv_one_buy_all);

            viewHolder.infoLayout = (RelativeLayout) convertView.findViewById(R.id.rl_chapter_info);
            viewHolder.favorableIcon = (ImageView) convertView.findViewById(R.id.iv_favorable);

            viewHolder.chapterTitleView = (TextView) convertView.findViewById(R.id.tv_item_title);
            viewHolder.rootLayout = (RelativeLayout) convertView.findViewById(R.id.rl_item_root);
            viewHolder.chapterNameView = (TextView) convertView.findViewById(R.id.tv_chapter_name);

            // The strike-through for the original price is set once at inflation, since the holder
            // and its views are reused for later rows.
            viewHolder.noFavorablePriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ChapterViewHolder) convertView.getTag();
        }

        // Only the last row gets a 16dp bottom gap; other rows reset the padding to 0 because a
        // recycled view may still carry the gap from a previous position.
        if (position + 1 == chapters.size()) {//最后一项增加间距
            viewHolder.rootLayout.setPadding(0, 0, 0, DensityUtil.dpToPx(context, 16.0F));
        } else {
            viewHolder.rootLayout.setPadding(0, 0, 0, 0);
        }

        final Chapter item = this.chapters.get(position);
        // A new listener is attached on every bind so the closure captures the chapter at the
        // current position, not the one the recycled view showed before.
        viewHolder.infoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                item.setIsChecked(!item.isChecked());

                if (item.isAll()) {//是否全选
                    if (item.isChecked()) {//选中的是全部，那么把下面所有的章都去掉
                        // Starts at 1 to skip the "all" entry, e.g. with [all, chapter1 checked,
                        // chapter2], tapping "all" checks it and clears chapter1 and chapter2.
                        for (int i = 1; i < chapters.size(); i++) {
                            chapters.get(i).setIsChecked(false);
                        }
                    }
                } else {//单独的章被选中了
                    // Checking a single chapter clears index 0 only if that entry really is the
                    // "all" row, so lists without one are left alone.
                    if (item.isChecked()) {//把全部去掉，选中的是其中某一张
                        if (chapters.get(0).isAll()) {
                            chapters.get(0).setIsChecked(false);
                        }
                    }
                }

                //通知选择状态变化
                if (selectListener != null) {
                    // Called after every toggle with the full list, not only the changed item, so
                    // the receiver must recompute its selection from the flags.
                    selectListener.onChaptersLoaded(chapters);
                }

                notifyDataSetChanged();
            }
        });

        viewHolder.chapterNameView.setText(item.getTitle());
        if (item.isAll()) {//全部,那么给标题 一次性购买，右边价格修改颜色
            viewHolder.chapterTitleView.setVisibility(View.VISIBLE);
            viewHolder.chapterTitleView.setText(R.string.buy_all);
            viewHolder.buyAllView.setVisibility(View.VISIBLE);

            if (item.isFavorable()) {//有优惠，优惠的信息，UI 就要改变
                viewHolder.noFavorablePriceView.setVisibility(View.VISIBLE);
                viewHolder.noFavorablePriceView.setText(CommonUtils.getFormatPrice(item.getOriginalPrice()));
            }

            viewHolder.chapterPriceView.setTextColor(ThemeManager.getThemeColor(R.attr.price_orange));
        } else {
            // The first real chapter carries the "buy by chapter" section header; later chapters
            // hide the header view.
            if (item.isFirstChapter()) {
                viewHolder.chapterTitleView.setVisibility(View.VISIBLE);
                viewHolder.chapterTitleView.setText(R.string.buy_by_chapter);
            } else {
                viewHolder.chapterTitleView.setVisibility(View.GONE);
            }

            viewHolder.noFavorablePriceView.setVisibility(View.GONE);
            viewHolder.buyAllView.setVisibility(View.GONE);
            viewHolder.chapterPriceView.setTextColor(ThemeManager.getThemeColor(R.attr.color_common_black87_text));
        }

        if (item.isFavorable()) {
            viewHolder.favorableIcon.setVisibility(View.VISIBLE);
        } else {
            viewHolder.favorableIcon.setVisibility(View.GONE);
        }

        String price = "";
        // A chapter with getHasBuy equal to 1 shows the has_buy text instead of a price, and its
        // row is disabled so it cannot be toggled.
        if (item.getHasBuy() == 1) {//已经购买过本章
            price = context.getString(R.string.has_buy);
            viewHolder.infoLayout.setEnabled(false);
        } else {
            viewHolder.infoLayout.setEnabled(true);
            price = CommonUtils.getFormatPrice(item.getPrice());
        }

        // The selected state of the row, name and price views mirrors the checked flag, which lets
        // selectors in the layout style checked rows.
        viewHolder.infoLayout.setSelected(chapters.get(position).isChecked());
        viewHolder.chapterNameView.setSelected(chapters.get(position).isChecked());
        viewHolder.chapterPriceView.setSelected(chapters.get(position).isChecked());
        viewHolder.chapterPriceView.setText(price);

        return convertView;
    }

    private static class ChapterViewHolder {
        private TextView chapterTitleView;
        private RelativeLayout infoLayout;
        private TextView chapterNameView;
        private TextView chapterPriceView;
        private TextView noFavorablePriceView;

        private TextView buyAllView;
        private RelativeLayout rootLayout;
        private ImageView favorableIcon;
    }
}
