/*
 * Drives the paper evaluation screen as one RecyclerView whose row type is chosen by the class of
 * each entry in items. An Integer becomes the header row, the PaperStatistics becomes the rank
 * row, each CatalogStat becomes a knowledge-point row, and a String in the last position becomes
 * an ad banner. items is null until setStatistics lays out header, statistics and catalog stats,
 * so it has to run before the count is read. insertAdItem and removeAdItem then add or drop the ad
 * entry and notify the view.
 */
package com.up91.android.exercise.view.adapter;

import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nd.hy.android.hermes.assist.ad.AdView;
import com.nd.hy.android.hermes.assist.callback.AdvertisementListener;
import com.nd.hy.android.hermes.assist.model.Advertisement;
import com.nd.hy.android.hermes.assist.util.CommonUtils;
import com.nd.hy.android.hermes.assist.view.d.ThemeManager;
import com.up91.android.exercise.R;
import com.up91.android.exercise.customview.ScoreDistributeView;
import com.up91.android.exercise.service.model.paper.Ad;
import com.up91.android.exercise.service.model.paper.PaperStatistics;
import com.up91.android.exercise.service.model.race.Area;
import com.up91.android.exercise.service.model.race.CatalogStat;

import java.util.ArrayList;
import java.util.List;

/**
 * 试卷评估界面RecyclerView adapter
 */
public class PaperEvaluationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View type codes returned by getItemViewType and switched on in onCreateViewHolder.
     */
    private final int viewTypeHeader = 0;

    private final int viewTypeRank = 1;

    private final int viewTypeKnowledgePoint = 2;

    private final int viewTypeAd = 3;

    private Context context;

    /**
     * Set by setStatistics; decides whether the rank row shows its knowledge-point heading.
     */
    private boolean hasCatalogStats = true;

    /**
     * Mixed entries whose runtime class selects the row type; the list is reused across
     * setStatistics calls once it has entries.
     */
    private List<Object> items;

    private int adRowCount = 3;
    /**
     * View that receives touches forwarded from the header row; while it is null, header touches
     * are swallowed.
     */
    private View headerView;

    /**
     * Set by insertAdItem and cleared by removeAdItem; onCreateViewHolder attaches load callbacks
     * to it when it creates a banner row.
     */
    private Advertisement advertisement;
    private int scoreMaxValue = 16;


    /**
     * The ad view held here shows the ad carried inside PaperStatistics, which is separate from
     * the banner row.
     */
    public class RankViewHolder extends RecyclerView.ViewHolder {
        public TextView rankView;
        public TextView joinCountView;
        public ScoreDistributeView scoreDistributeView;
        public TextView knowledgePointView;
        public AdView adView;

        public RankViewHolder(View itemView) {
            super(itemView);
            rankView = (TextView) itemView.findViewById(R.id.tv_paper_rank);
            joinCountView = (TextView) itemView.findViewById(R.id.tv_paper_join_count);
            scoreDistributeView = (ScoreDistributeView) itemView.findViewById(R.id.sdv_area);
            knowledgePointView = (TextView) itemView.findViewById(R.id.tv_knowledge_point_analysys);
            adView = (AdView) itemView.findViewById(R.id.iv_mock_exam_ad);
        }
    }

    public class KnowledgePointViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;

        TextView subjectCountView;

        TextView avgCorrectRateView;

        TextView myCorrectRateView;

        ImageView arrowView;

        View lineView;

        public KnowledgePointViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.tv_knowledge_point_name);
            subjectCountView = (TextView) itemView.findViewById(R.id.tv_subject_count);
            avgCorrectRateView = (TextView) itemView.findViewById(R.id.tv_avg_correct_rate);
            myCorrectRateView = (TextView) itemView.findViewById(R.id.tv_my_correct_rate);
            arrowView = (ImageView) itemView.findViewById(R.id.iv_arrow);
            lineView = itemView.findViewById(R.id.view_line);
        }
    }

    public PaperEvaluationAdapter(Context context) {
        super();
        this.context = context;
    }

    /**
     * The header row is a placeholder whose touches are redirected to headerView, so that view
     * reacts as if it were the first row.
     */
    public class HeaderViewHolder extends RecyclerView.ViewHolder {

        public HeaderViewHolder(View itemView) {
            super(itemView);

            itemView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    float rawX = event.getRawX();
                    float rawY = event.getRawY();

                    // Touches are relayed only when they land strictly inside the header's
                    // on-screen rectangle, found from getLocationOnScreen plus its width and
                    // height.
                    if (headerView != null) {
                        int[] headerLocation = new int[2];
                        headerView.getLocationOnScreen(headerLocation);
                        float xStart = headerLocation[0];
                        float yStart = headerLocation[1];

                        int width = headerView.getWidth();
                        int height = headerView.getHeight();
                        float xEnd = xStart + width;
                        float yEnd = yStart + height;
                        // Example: a header at screen (0, 300) sized 1080×600 and a touch at raw
                        // (540, 450) pass the check, and the event is relocated to (540, 150) in
                        // header coordinates.
                        if (rawX > xStart && rawX < xEnd
                                && rawY > yStart && rawY < yEnd) {

                            // 设置event的位置为headerview内容的所在位置
                            event.setLocation(rawX - xStart, rawY - yStart);

                            // 将event传达到headerView处理
                            headerView.dispatchTouchEvent(event);
                        }
                    }

                    // Returns true for every event, so the row consumes the whole gesture,
                    // including the later move and up events, whether or not each one was
                    // forwarded.
                    return true;
                }
            });
        }
    }

    public void setHeaderView(View headerView) {
        this.headerView = headerView;
    }

    /**
     * Reuses the list when it has entries, otherwise allocates one, then adds header, statistics
     * and catalog stats in that order. getItemViewType and bindKnowledgePointItem rely on that
     * order. No change notification is sent here.
     */
    public void setStatistics(PaperStatistics statistics) {
        if (items != null && items.size() > 0) {
            items.clear();
        } else {
            items = new ArrayList<Object>();
        }
        /**
         * 设置为RecyclerView的headerView
         */
        items.add(1);

        // Position 1 is always the statistics entry, which becomes the rank row.
        items.add(statistics);

        // With null or empty catalog stats, only two rows remain and the rank row hides its
        // knowledge-point heading.
        if (statistics.getCatalogStats() != null && statistics.getCatalogStats().size() > 0) {
            items.addAll(statistics.getCatalogStats());
            hasCatalogStats = true;
        } else {
            hasCatalogStats = false;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == viewTypeHeader) {
            return new HeaderViewHolder(LayoutInflater.from(context).inflate(R.layout.paper_evaluation_header, parent, false));
        } else if (viewType == viewTypeKnowledgePoint) {
            return new KnowledgePointViewHolder(LayoutInflater.from(context).inflate(R.layout.knowledge_point_analysys_item, parent, false));
        } else if (viewType == viewTypeRank) {
            return new RankViewHolder(LayoutInflater.from(context).inflate(R.layout.paper_ability_rank_data, parent, false));
        } else if (viewType == viewTypeAd) {
            // On the banner row, the ad view is hidden when loading starts and shown once items
            // arrive. These callbacks are attached only if insertAdItem supplied an advertisement.
            final View adBanner = LayoutInflater.from(context).inflate(R.layout.ad_banner, parent, false);
            final AdView adView = (AdView) adBanner.findViewById(R.id.ad_bander);
            if (advertisement != null) {
                advertisement.setiLoadAdListener(new AdvertisementListener() {
                    @Override
                    public void onAdLoaded(Advertisement advertisement) {
                        adView.loadAds(advertisement.getItems(), 3);
                        adView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onStart() {
                        if (adView != null) {
                            adView.setVisibility(View.GONE);
                        }
                    }
                });
            }
            return new AdViewHolder(adBanner);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Header and ad holders need no binding; only rank and knowledge-point rows are filled
        // from items.
        if (holder instanceof RankViewHolder) {
            bindRankItem(holder, position);
        } else if (holder instanceof KnowledgePointViewHolder) {
            bindKnowledgePointItem(holder, position);
        }
    }

    private void bindKnowledgePointItem(RecyclerView.ViewHolder holder, int position) {
        // The row whose divider line is hidden is the last entry, or the one before it when the
        // final entry is an Integer.
        int lastItem = 0;
        if (items.get(items.size() - 1) instanceof Integer) {
            lastItem = items.size() - 2;
        } else {
            lastItem = items.size() - 1;
        }
        final KnowledgePointViewHolder knowledgePointViewHolder = (KnowledgePointViewHolder) holder;
        Object item = items.get(position);
        if (item instanceof CatalogStat) {
            CatalogStat catalogStat = (CatalogStat) item;
            knowledgePointViewHolder.nameView.setText(catalogStat.getCatalogTitle());
            knowledgePointViewHolder.subjectCountView.setText(catalogStat.getTotalSubQuestionCount() + "");
            knowledgePointViewHolder.avgCorrectRateView.setText(CommonUtils.formatPercentNumber(catalogStat.getAverageCorrectRate(), 0));
            knowledgePointViewHolder.myCorrectRateView.setText(CommonUtils.formatPercentNumber(catalogStat.getUserCorrectRate(), 0));
            // The arrow points up when the user's correct rate equals or beats the average, for
            // example 0.8 against 0.75, and points down otherwise.
            if (catalogStat.getUserCorrectRate() >= catalogStat.getAverageCorrectRate()) {
                knowledgePointViewHolder.arrowView.setImageResource(ThemeManager.getThemeResourceId(R.attr.ic_arrow_up));
            } else {
                knowledgePointViewHolder.arrowView.setImageResource(ThemeManager.getThemeResourceId(R.attr.ic_arrow_down));
            }
            if (position == lastItem) {
                knowledgePointViewHolder.lineView.setVisibility(View.GONE);
            } else {
                knowledgePointViewHolder.lineView.setVisibility(View.VISIBLE);
            }

        }
    }

    /**
     * 绑定排名布局
     */
    private void bindRankItem(RecyclerView.ViewHolder holder, int position) {
        final RankViewHolder viewHolder = (RankViewHolder) holder;
        // The knowledge-point heading is shown only when setStatistics found catalog stats.
        viewHolder.knowledgePointView.setVisibility(hasCatalogStats ? View.VISIBLE : View.GONE);
        Object item = items.get(position);
        if (item instanceof PaperStatistics) {
            final PaperStatistics statistics = (PaperStatistics) item;
            viewHolder.rankView.setText(String.format(context.getResources().getString(R.string.ranking_num), String.valueOf(statistics.getUserPosition())));

            viewHolder.joinCountView.setText(String.format(context.getResources().getString(R.string.total_join_count), String.valueOf(statistics.getJoinedCount())));

            final List<Area> areas = statistics.getAreaList();
            // The first four areas are read, so a non-empty area list is expected to hold at least
            // four entries.
            if (areas != null && areas.size() > 0) {
                //延迟200ms后设置分数分布
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // rate is the share of participants ranked below the user: position 10
                        // among 200 joined gives 1 - 10/200 = 0.95. With no participants the fixed
                        // 0.67 is used, which also avoids dividing by zero.
                        float rate = 0.67f;
                        if (statistics != null && statistics.getJoinedCount() > 0) {
                            rate = 1 - statistics.getUserPosition() * 1.0f / statistics.getJoinedCount();
                        }

                        viewHolder.scoreDistributeView.setScoreDistribution(statistics.getJoinedCount(), areas.get(0).getCount(), areas.get(1).getCount(), areas.get(2).getCount(), areas.get(3).getCount(), scoreToDistribute(statistics.getUserScore()), rate);
                    }
                }, 200);
            }

            // An ad bundled with the statistics is wrapped into a one-item list for the rank row's
            // own ad view. Without one, that view is left at whatever visibility it already had.
            Ad ad = statistics.getAd();
            if (ad != null) {
                viewHolder.adView.setVisibility(View.VISIBLE);
                Advertisement.AdvertisementItem item2 = new Advertisement.AdvertisementItem();
                item2.setLinkUrl(ad.getLinkUrl());
                item2.setPicUrl(ad.getPicUrl());
                item2.setThirdWebView(ad.isThirdWebView());
                List<Advertisement.AdvertisementItem> items = new ArrayList<>();
                items.add(item2);
                viewHolder.adView.loadAds(items, -1);
            }
        }
    }


    /**
     * 根据分数获取分数分布
     */
    private ScoreDistributeView.ScoreDistribute scoreToDistribute(float score) {
        // Buckets are named by their upper bound: exactly 100 is perfect, [80,100) is SCORE_100,
        // [60,80) SCORE_80, [40,60) SCORE_60 and below 40 SCORE_40. So 85 gives SCORE_100, and a
        // score above 100 or NaN also falls through to SCORE_100.
        if (score == 100) {
            return ScoreDistributeView.ScoreDistribute.SCORE_PERFECT;
        } else if (score < 100 && score >= 80) {
            return ScoreDistributeView.ScoreDistribute.SCORE_100;
        } else if (score < 80 && score >= 60) {
            return ScoreDistributeView.ScoreDistribute.SCORE_80;
        } else if (score < 60 && score >= 40) {
            return ScoreDistributeView.ScoreDistribute.SCORE_60;
        } else if (score < 40) {
            return ScoreDistributeView.ScoreDistribute.SCORE_40;
        }
        return ScoreDistributeView.ScoreDistribute.SCORE_100;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * A String counts as the ad row only in the last position. A String anywhere else falls
     * through to the rank type, as does the PaperStatistics entry.
     */
    @Override
    public int getItemViewType(int position) {
        if (items.get(position) instanceof String) {
            if (position == items.size() - 1) {
                return viewTypeAd;
            }
        } else if (items.get(position) instanceof CatalogStat) {
            return viewTypeKnowledgePoint;
        } else if (items.get(position) instanceof Integer) {
            return viewTypeHeader;
        }
        return viewTypeRank;
    }

    /**
     * Stores the advertisement for the banner row created next and inserts the entry at the given
     * position. The entry is treated as a banner only if it is a String that ends up last.
     */
    public void insertAdItem(Object item, int position, Advertisement advertisement) {
        this.advertisement = advertisement;
        items.add(position, item);
        notifyItemInserted(position);
    }

    /**
     * Removes the AD_BANNER string by value if present, but the removal notice always uses the
     * given position, so that position has to match where the string was.
     */
    public void removeAdItem(int position) {
        advertisement = null;
        if (items.contains("AD_BANNER")) {
            items.remove("AD_BANNER");
        }
        notifyItemRemoved(position);
    }

    public class AdViewHolder extends RecyclerView.ViewHolder {
        public AdView adView;

        public AdViewHolder(View itemView) {
            super(itemView);
            adView = (AdView) itemView.findViewById(R.id.ad_bander);
        }
    }
}
