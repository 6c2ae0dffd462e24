/*
 * Renders a course catalog as a RecyclerView list that mixes chapter rows (view type 0) and
 * resource rows (view type 1), each wrapped in an EvaluationItem. onCreateViewHolder and
 * onBindViewHolder delegate to createHolder and bindViewHolder, which pick a holder by type and
 * hand it the item's payload and position. Chapter rows show a free label, a price or neither,
 * depending on the shared mode field. Resource rows pick a divider by probing their neighbours'
 * types and show a date, duration or page count by resource type. Clicks on either kind of row end
 * in onChapterClicked, which posts a bus event unless the chapter is already bought.
 */
package com.nd.android.lesson.course.detail;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nd.android.lesson.R;
import com.nd.android.lesson.model.Chapter;
import com.nd.android.lesson.model.LessonResource;
import com.nd.android.lesson.support.DetailItemUtil;
import com.nd.hy.android.commons.bus.EventBus2;
import com.nd.hy.android.hermes.assist.AssistSession;
import com.nd.hy.android.hermes.assist.util.CommonUtils;
import com.nd.hy.android.hermes.assist.util.DateUtil;
import com.nd.hy.android.hermes.assist.util.TimeUtil;
import com.nd.hy.android.hermes.assist.view.holder.BaseViewHolder;
import com.nd.hy.android.hermes.frame.base.AppContextHolder;
import com.nd.hy.android.video.engine.time.TimeFormatter;

import java.text.ParseException;
import java.util.List;

public class CourseCatalogAdapter extends RecyclerView.Adapter {

    /**
     * Rows in display order; chapter and resource rows share this list, and resource clicks search
     * it for their chapter.
     */
    private List<EvaluationItem> items;

    private Context context;
    /**
     * Read by chapter rows at bind time; mode 1 hides both the free label and the price.
     */
    private int mode;

    /**
     * Binds a Chapter row: the title, then the free label, the price or neither, chosen from mode
     * and price.
     */
    private class ChapterViewHolder extends BaseViewHolder<Chapter> {

        private TextView titleView;
        private TextView freeLabel;
        private TextView priceView;
        private View gradientHalf;
        private View gradientFull;
        private View rootView;

        public ChapterViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        protected void initView(View itemView) {
            titleView = (TextView) itemView.findViewById(R.id.tv_catalog_chapter);
            freeLabel = (TextView) itemView.findViewById(R.id.tv_free);
            priceView = (TextView) itemView.findViewById(R.id.tv_price);
            gradientHalf = itemView.findViewById(R.id.gradient_half);
            gradientFull = itemView.findViewById(R.id.gradient_full);
            rootView = itemView;
        }

        @Override
        public void bindData(final Chapter data, int position) {
            titleView.setText(data.getTitle());
            if (mode == 1) {
                freeLabel.setVisibility(View.GONE);
                priceView.setVisibility(View.GONE);
            } else if (data.getPrice() == 0) {
                freeLabel.setVisibility(View.VISIBLE);
                priceView.setVisibility(View.GONE);
            } else {
                freeLabel.setVisibility(View.GONE);
                priceView.setVisibility(View.VISIBLE);
                // The price is divided by 100 before display, e.g. 1990 becomes "19.9", which then
                // passes through CommonUtils.subZeroAndDot and into the rmb_ string.
                priceView.setText(AppContextHolder.getString(R.string.rmb_,
                        CommonUtils.subZeroAndDot("" + data.getPrice()/100.0f)));
            }
            // Both gradient overlays are hidden on every bind, so a recycled holder does not keep
            // them.
            gradientHalf.setVisibility(View.GONE);
            gradientFull.setVisibility(View.GONE);
            // The listener captures this row's chapter, so it is replaced on each bind.
            rootView.setOnClickListener(view -> onChapterClicked(data));
        }
    }

    /**
     * Shared by chapter and resource rows. Bought chapters (hasBuy 1) are ignored; otherwise a
     * paid chapter posts EVENT_ON_CLICK_COURSE_CHAPTER and a zero-price chapter posts
     * EVENT_ON_CLICK_COURSE_FREE_CHAPTER.
     */
    private void onChapterClicked(Chapter chapter) {
        if (chapter.getHasBuy() == 1) {
            return;
        }
        if (chapter.getPrice() != 0) {
            EventBus2.post("EVENT_ON_CLICK_COURSE_CHAPTER");
        } else {
            EventBus2.post("EVENT_ON_CLICK_COURSE_FREE_CHAPTER");
        }
    }

    /**
     * Binds a LessonResource row: a divider variant chosen from its neighbours, a type label with
     * a date, duration or page count, and a click that resolves to the owning chapter.
     */
    private class ResourceViewHolder extends BaseViewHolder<LessonResource> {

        private View gradientHalf;
        private TextView titleView;
        private ImageView liveIcon;
        private TextView resourceTypeView;
        private TextView resourceContentView;
        private View gradientFull;
        private View topDivider;
        private View fullDivider;
        private View bottomDivider;
        private View middleDivider;
        private View rootView;

        public ResourceViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
        }

        @Override
        protected void initView(View itemView) {
            titleView = (TextView) itemView.findViewById(R.id.tv_chapter_name);
            liveIcon = (ImageView) itemView.findViewById(R.id.iv_live);
            resourceTypeView = (TextView) itemView.findViewById(R.id.tv_chapter_resource_type);
            resourceContentView = (TextView) itemView.findViewById(R.id.tv_chapter_resource_content);
            gradientHalf = itemView.findViewById(R.id.gradient_half);
            gradientFull = itemView.findViewById(R.id.gradient_full);
            fullDivider = itemView.findViewById(R.id.v_full);
            topDivider = itemView.findViewById(R.id.v_top);
            bottomDivider = itemView.findViewById(R.id.view_bottom);
            middleDivider = itemView.findViewById(R.id.v_middle);
        }

        @Override
        public void bindData(LessonResource data, int position) {
            // Kept final for the click lambda, which looks up the chapter with this catalog id.
            final long catalogId = data.getCatalogId();
            titleView.setText(data.getTitle());
            // All four dividers are cleared first, so exactly one is shown by the chain below,
            // whatever the recycled holder showed before.
            bottomDivider.setVisibility(View.GONE);
            fullDivider.setVisibility(View.GONE);
            middleDivider.setVisibility(View.GONE);
            topDivider.setVisibility(View.GONE);

            // view type 0 is a chapter row
            if (CourseCatalogAdapter.this.getItemViewType(position - 1) != 0 &&
                    CourseCatalogAdapter.this.getItemViewType(position + 1) != 0) {
                // Positions past either end report -1 from getItemViewType, so they count as
                // non-chapter; e.g. a resource between two resources, or the last row after a
                // resource, gets the middle divider.
                middleDivider.setVisibility(View.VISIBLE);
            } else if (CourseCatalogAdapter.this.getItemViewType(position - 1) != 0) {
                // Reached when the next row is a chapter: a resource that closes its group gets
                // the bottom divider.
                bottomDivider.setVisibility(View.VISIBLE);
            } else if (CourseCatalogAdapter.this.getItemViewType(position + 1) != 0) {
                // Reached when the previous row is a chapter: the first resource of a group gets
                // the top divider.
                topDivider.setVisibility(View.VISIBLE);
            } else {
                // Chapters on both sides: a lone resource gets the full divider.
                fullDivider.setVisibility(View.VISIBLE);
            }
            // 101: live, 102/103: recording, 0: video, 1: document
            if (data.getResourceType() == 101) {
                liveIcon.setVisibility(View.VISIBLE);
                // The begin time is reduced to a yyyy-MM-dd string, so it can be compared as text
                // with today and tomorrow taken from server time.
                String beginDate = TimeUtil.parseDate(DateUtil.format(data.getBeginTime()), "yyyy-MM-dd");
                try {
                    String today  = TimeUtil.longToString(AssistSession.getInstance().getServerTime(),
                            "yyyy-MM-dd");
                    // Tomorrow is server time plus 86,400,000 ms (24 hours), formatted the same
                    // way.
                    String tomorrow  = TimeUtil.longToString(AssistSession.getInstance().getServerTime() + 1000 * 60 * 60 * 24,
                            "yyyy-MM-dd");
                    if (today.equals(beginDate)) {
                        resourceTypeView.setText(AppContextHolder.getString(R.string.today));
                    } else if (tomorrow.equals(beginDate)) {
                        resourceTypeView.setText(AppContextHolder.getString(R.string.tomorrow));
                    } else {
                        // Any other day shows month and day: substring(5) drops the four-digit
                        // year and the 年 character from the yyyy年MM月dd日 pattern.
                        String month = TimeUtil.parseDate(DateUtil.format(data.getBeginTime()), "yyyy年MM月dd日").substring(5);
                        resourceTypeView.setText(month);
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // Live rows show the start time as HH:mm instead of a duration.
                resourceContentView.setText(TimeUtil.parseDate(DateUtil.format(data.getBeginTime()), "HH:mm"));
            } else if (data.getResourceType() == 102 ||
                    data.getResourceType() == 103) {
                liveIcon.setVisibility(View.GONE);
                resourceTypeView.setText(AppContextHolder.getString(R.string.record));
                // The duration is multiplied by 1000 as a long before formatting, e.g. 90 becomes
                // 90000.
                resourceContentView.setText(TimeFormatter.formatTime(data.getDuration() * 1000L, false));
            } else if (data.getResourceType() == 0) {
                liveIcon.setVisibility(View.GONE);
                resourceTypeView.setText(AppContextHolder.getString(R.string.vedio));
                resourceContentView.setText(TimeFormatter.formatTime(data.getDuration() * 1000L, false));
            } else if (data.getResourceType() == 1) {
                liveIcon.setVisibility(View.GONE);
                resourceTypeView.setText(AppContextHolder.getString(R.string.document));
                // Document rows show a page count instead of a time.
                resourceContentView.setText(AppContextHolder.getString(R.string.num_page, String.valueOf(data.getPageCount())));
            }
            gradientHalf.setVisibility(View.GONE);
            gradientFull.setVisibility(View.GONE);
            // The first chapter row in items with the same catalog id handles the click as if that
            // chapter had been tapped; if none matches, nothing happens.
            rootView.setOnClickListener(view -> {
                for (EvaluationItem item : items) {
                    if (item.getType() != 0) {
                        continue;
                    }
                    Chapter chapter = (Chapter) item.getData();
                    if (chapter.getCatalogId() == catalogId) {
                        onChapterClicked(chapter);
                        break;
                    }
                }
            });
        }
    }

    public CourseCatalogAdapter(Context context, List<EvaluationItem> items, int mode) {
        // Keeps the list returned by DetailItemUtil.copyOf; there is no setter for it, so only
        // mode can change after construction.
        this.items = DetailItemUtil.copyOf(items);
        this.mode = mode;
        this.context = context;
    }

    /**
     * Does not notify the adapter, so rows already bound keep their price labels until they are
     * rebound.
     */
    public void setMode(int mode) {
        this.mode = mode;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((BaseViewHolder) holder, position);
    }

    /**
     * Only view types 0 (chapter) and 1 (resource) get a holder; any other type returns null.
     */
    public BaseViewHolder createHolder(ViewGroup parent, int viewType) {
        switch (viewType){
            case 0:
                View notsignedChapterView = LayoutInflater.from(context).inflate(R.layout.item_not_signed_catalog_chapter, parent, false);
                return new ChapterViewHolder(notsignedChapterView);
            case 1:
                View notsignedResourceView = LayoutInflater.from(context).inflate(R.layout.item_not_signed_catalog_resource, parent, false);
                return new ResourceViewHolder(notsignedResourceView);
        }
        return null;
    }

    /**
     * Passes the raw payload, so each holder's payload class must match the view type stored with
     * the row.
     */
    public void bindViewHolder(BaseViewHolder holder, int position) {
        holder.bindData(items.get(position).getData(), position);
    }

    @Override
    public int getItemViewType(int position) {
        // Out-of-range positions return -1 instead of throwing; the resource divider logic depends
        // on this when it probes position - 1 and position + 1 at the ends of the list.
        try {
            return items.get(position).getType();
        } catch (IndexOutOfBoundsException e){
            return -1;
        }
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

}
