/*
 * Drives a race result screen in a RecyclerView from one mixed item list: the RaceStatistics
 * summary first, then its catalog statistics, plus advertisement marker objects inserted later.
 * Each item's class and position pick its view type, the holder constructor looks up only the
 * views for that type, and binding fills either a catalog row or the summary card. The summary
 * card derives a surpass percentage, accuracy and a result icon, and sets the score distribution
 * 200 ms after binding. setStatistics must run before the list is counted or modified, since the
 * list is created there.
 */
package com.up91.android.exercise.view.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nd.hy.android.hermes.assist.ad.AdView;
import com.nd.hy.android.hermes.assist.model.Advertisement;
import com.nd.hy.android.hermes.assist.util.CommonUtils;
import com.nd.hy.android.hermes.assist.util.TimeUtil;
import com.nd.hy.android.hermes.assist.view.d.ThemeManager;
import com.up91.android.exercise.R;
import com.up91.android.exercise.customview.AdWebView;
import com.up91.android.exercise.customview.ScoreDistributeView;
import com.up91.android.exercise.service.model.ad.AdResDealResult;
import com.up91.android.exercise.service.model.race.Area;
import com.up91.android.exercise.service.model.race.CatalogStat;
import com.up91.android.exercise.service.model.race.RaceStatistics;

import java.util.ArrayList;
import java.util.List;

public class RaceStatisticsAdapter extends RecyclerView.Adapter {

    private Context context;
    /**
     * Race start and end in epoch milliseconds; the race duration is shown only when both are
     * non-zero.
     */
    private long beginTimeMillis , endTimeMillis;
    private List<Object> items;
    private final int viewTypeDefault = 0;
    private final int viewTypeCatalog = 1;
    /**
     * Controls whether the summary card shows the knowledge-point analysis heading; it is
     * recomputed on each setStatistics.
     */
    private boolean hasCatalogStats = true;
    private final int viewTypeAd = 2;
    private int adLimit = 3;
    /**
     * Shared by every ad holder created afterwards; replaced by addAdvertisement and cleared by
     * clearAdvertisements.
     */
    private Advertisement advertisement;
    private int fontSize = 16;
    /**
     * Third-party ad data; when set, it takes display priority over advertisement in newly created
     * ad holders.
     */
    private AdResDealResult thirdAdResult;

    public RaceStatisticsAdapter(Context context) {
        this.context = context;
    }

    /**
     * Replaces the whole item list. hasCatalogStats is updated here on every call, so the catalog
     * header follows the latest statistics object.
     */
    public void setStatistics(RaceStatistics statistics){
        // An existing list is cleared in place, which also drops any ad markers added before, so
        // ads must be added again after new statistics.
        if (items != null && items.size() > 0){
            items.clear();
        } else {
            items = new ArrayList<Object>();
        }
        // Nothing is notified here; the caller refreshes the view after setting statistics.
        items.add(statistics);

        if (statistics.getCatalogStats() != null && statistics.getCatalogStats().size() > 0){
            items.addAll(statistics.getCatalogStats());
            hasCatalogStats = true;
        } else {
            hasCatalogStats = false;
        }

        // Both times are parsed when either is present, giving the race length used by
        // bindStatistics.
        if (statistics.getBeginTime() != null || statistics.getEndTime() != null){
            beginTimeMillis = TimeUtil.parseServerTime(statistics.getBeginTime()).getTime();
            endTimeMillis = TimeUtil.parseServerTime(statistics.getEndTime()).getTime();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup viewGroup, int viewType) {
        return createStatisticsViewHolder(viewGroup, viewType);
    }

    /**
     * Each view type inflates its own layout, and any type other than catalog or ad gets the
     * summary layout.
     */
    public StatisticsViewHolder createStatisticsViewHolder(ViewGroup viewGroup, int viewType) {

        StatisticsViewHolder viewHolder = null;

        // Ad content is loaded here at creation rather than at bind, so an ad holder keeps the ads
        // present when it was made.
        if (viewType == viewTypeCatalog){
            View view = LayoutInflater.from(context).inflate(R.layout.knowledge_point_analysys_item , viewGroup , false);
            viewHolder = new StatisticsViewHolder(view , viewType);
        }
        else if (viewType == viewTypeAd){
            View view = LayoutInflater.from(context).inflate(R.layout.ad_banner , viewGroup , false);
            AdView adView = (AdView) view.findViewById(R.id.ad_bander);
            AdWebView thirdAdView = (AdWebView) view.findViewById(R.id.third_ad_banner);
            if (advertisement != null){
                adView.loadAds(advertisement.getItems() , 3);
                adView.setVisibility(View.VISIBLE);
                thirdAdView.setVisibility(View.GONE);
            }
            // This runs after the first-party block, so when both kinds are present the
            // third-party view stays visible and the other is hidden.
            if (thirdAdResult != null) {
                thirdAdView.setAdData(thirdAdResult, 3);
                thirdAdView.setVisibility(View.VISIBLE);
                adView.setVisibility(View.GONE);
            }
            viewHolder = new StatisticsViewHolder(view , viewType);
        }
        else{
            View view = LayoutInflater.from(context).inflate(R.layout.ability_analysys_data , viewGroup , false);
            viewHolder = new StatisticsViewHolder(view , viewType);
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((StatisticsViewHolder) holder, position);
    }

    /**
     * Catalog rows fill their text, show an up arrow when the user's rate is at least the average
     * and a down arrow otherwise, and hide the divider only on the last catalog row.
     */
    public void bindViewHolder(StatisticsViewHolder holder, int position) {

        // Only default-type holders have knowledgePointAnalysis; other holders skip this.
        if (holder.knowledgePointAnalysis != null){
            holder.knowledgePointAnalysis.setVisibility(hasCatalogStats ? View.VISIBLE : View.GONE);
        }

        // If the list ends with an Integer, the last catalog row is the one before it; for example
        // [statistics, c1, c2, 7] gives index 2, so c2 loses its divider.
        int lastCatalogIndexPosition = items.get(items.size() - 1) instanceof Integer ? items.size() - 2 : items.size() - 1;

        Object o = items.get(position);
        if (o instanceof CatalogStat){
            CatalogStat stats = (CatalogStat) items.get(position);
            holder.catalogName.setText(stats.getCatalogTitle());
            holder.subjectCount.setText(stats.getTotalSubQuestionCount() + "");
            holder.avgCorrectRate.setText(CommonUtils.formatPercentNumber(stats.getAverageCorrectRate(), 0));
            holder.myCorrectRate.setText(CommonUtils.formatPercentNumber(stats.getUserCorrectRate(), 0));
            if (stats.getUserCorrectRate() >= stats.getAverageCorrectRate()){
                holder.arrowIcon.setImageResource(ThemeManager.getThemeResourceId(R.attr.ic_arrow_up));
            } else {
                holder.arrowIcon.setImageResource(ThemeManager.getThemeResourceId(R.attr.ic_arrow_down));
            }
            if (position == lastCatalogIndexPosition) {
                holder.dividerLine.setVisibility(View.GONE);
            } else {
                holder.dividerLine.setVisibility(View.VISIBLE);
            }
        }
        else if (!(o instanceof String)) {
            RaceStatistics statistics = (RaceStatistics) items.get(position);
            bindStatistics(holder, statistics);
        }
    }

    private void bindStatistics(final StatisticsViewHolder holder, final RaceStatistics statistics){

        int userRank = statistics.getUserPosition();
        int totalUserCount = statistics.getJoinCount();
        // Share of participants ranked below the user: rank 5 of 100 gives 0.95. In double
        // arithmetic a join count of 0 yields NaN, which falls through to the lowest result icon.
        double suppressRank = (double) (totalUserCount - userRank) / (double) totalUserCount;

        //通过计算战胜用户的比率条展示不同的图标
        holder.resultIcon.setImageResource(getResultIcon(suppressRank));

        String surpassCount = CommonUtils.formatPercentNumber(suppressRank, 0);
        holder.surpassCount.setText(String.format(context.getString(R.string.surpass_user_count), surpassCount));
        holder.correctCount.setText(statistics.getUserCorrectCount() + "");
        holder.totalSubjectCount.setText(statistics.getTotalQuestionCount() + "");
        int answerTime = (int) statistics.getUserCostSeconds();
        holder.answerTime.setText(CommonUtils.formatUseTime(answerTime));
        if (beginTimeMillis != 0 && endTimeMillis != 0){
            //计算本场竞赛开始时间和结束时间的差值
            holder.raceTime.setText(CommonUtils.formatUseTime((int)((endTimeMillis - beginTimeMillis)/1000)));
        }
        double myAccuracy = (double)statistics.getUserCorrectCount()/statistics.getTotalQuestionCount();
        holder.myAccuracy.setText(CommonUtils.formatPercentNumber(myAccuracy, 1));
        holder.avgAccuracy.setText(String.format(context.getString(R.string.avg), CommonUtils.formatPercentNumber(statistics.getAvgCorrectRate(), 1)));
        holder.myRank.setText(statistics.getUserPosition() + "");
        holder.totalCount.setText(String.format(context.getString(R.string.total_subject), statistics.getJoinCount(), statistics.getAdditionalCount()));
        final List<Area> areas = statistics.getAreaList();

        if (areas != null && areas.size() > 0) {
            //各个分数区间的用户人数
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    //用户对应的排位比率
                    float userRate = 0.67f;
                    // userRate falls back to 0.67 when the join count is 0, which avoids a
                    // division by zero.
                    if (statistics != null && statistics.getJoinCount() > 0) {
                        userRate = (float) 1 - (float) statistics.getUserPosition() / (float) statistics.getJoinCount();
                    }
                    //用户答对的题量比率
                    double userCorrectRate = (double) statistics.getUserCorrectCount() / (double) statistics.getTotalQuestionCount();
                    // Reads areas 0 to 3, so the list must hold at least four entries.
                    holder.scoreDistributeView.setScoreDistribution(statistics.getJoinCount(), areas.get(0).getCount(),
                            areas.get(1).getCount(), areas.get(2).getCount(), areas.get(3).getCount(),
                            getScoreDistribute(userCorrectRate), userRate);
                }
            }, 200);
        }

        // The full-marks icon is shown when every question was answered correctly.
        if (statistics.getUserCorrectCount() == statistics.getTotalQuestionCount()){
            holder.allCorrectIcon.setVisibility(View.VISIBLE);
        }
    }

    private ScoreDistributeView.ScoreDistribute getScoreDistribute(double userCorrectRate) {
        ScoreDistributeView.ScoreDistribute distribute;
        // Buckets by correct ratio: exactly 1.0 is perfect, [0.8,1) is SCORE_100, [0.6,0.8) is
        // SCORE_80, [0.4,0.6) is SCORE_60 and below 0.4 is SCORE_40; for example 0.75 gives
        // SCORE_80. NaN or values above 1 reach the last branch.
        if (userCorrectRate == 1.0) {
            distribute = ScoreDistributeView.ScoreDistribute.SCORE_PERFECT;
        } else if (userCorrectRate < 1.0 && userCorrectRate >= 0.8) {
            distribute = ScoreDistributeView.ScoreDistribute.SCORE_100;
        } else if (userCorrectRate < 0.8 && userCorrectRate >= 0.6) {
            distribute = ScoreDistributeView.ScoreDistribute.SCORE_80;
        } else if (userCorrectRate < 0.6 && userCorrectRate >= 0.4) {
            distribute = ScoreDistributeView.ScoreDistribute.SCORE_60;
        } else if (userCorrectRate < 0.4) {
            distribute = ScoreDistributeView.ScoreDistribute.SCORE_40;
        } else {
            distribute = ScoreDistributeView.ScoreDistribute.SCORE_100;
        }
        return distribute;
    }

    private int getResultIcon(double suppressRank){
        int resultIcon = 0;
        // Thresholds on the surpass ratio: 0.95 and up is S, 0.8 to 0.95 is A, 0.6 to 0.8 is B,
        // 0.4 to 0.6 is C, and everything else, NaN included, is D.
        if (suppressRank >= 0.95){
            resultIcon = ThemeManager.getThemeResourceId(R.attr.ic_result_s);
        } else if (0.95 > suppressRank && suppressRank >= 0.8){
            resultIcon = ThemeManager.getThemeResourceId(R.attr.ic_result_a);
        } else if (0.8 > suppressRank && suppressRank >= 0.6){
            resultIcon = ThemeManager.getThemeResourceId(R.attr.ic_result_b);
        } else if (0.6 > suppressRank && suppressRank >= 0.4){
            resultIcon = ThemeManager.getThemeResourceId(R.attr.ic_result_c);
        } else {
            resultIcon = ThemeManager.getThemeResourceId(R.attr.ic_result_d);
        }
        return resultIcon;
    }


    @Override
    public int getItemCount() {
        // Counts every item, ad markers included; the list must already exist.
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // A String is an ad row only in the last position; a String elsewhere gets the default
        // summary layout.
        if (items.get(position) instanceof CatalogStat){
            return viewTypeCatalog;
        } else if (items.get(position) instanceof String && position == items.size() - 1){
            return viewTypeAd;
        }
        return viewTypeDefault;
    }

    /**
     * One holder class serves all three view types. Fields not looked up for its type stay null,
     * and ad holders look up none.
     */
    public class StatisticsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        public ImageView resultIcon;
        public TextView surpassCount;
        public TextView correctCount;
        public TextView totalSubjectCount;
        public TextView answerTime;
        public TextView raceTime;
        public TextView myAccuracy;
        public TextView avgAccuracy;
        public TextView myRank;
        public TextView totalCount;
        public ScoreDistributeView scoreDistributeView;
        public TextView knowledgePointAnalysis;

        public ImageView allCorrectIcon;
        TextView catalogName;
        TextView subjectCount;
        TextView avgCorrectRate;
        TextView myCorrectRate;
        ImageView arrowIcon;
        View dividerLine;

        public StatisticsViewHolder(View itemView , int viewType) {
            super(itemView);

            // 1 is viewTypeCatalog; the early return skips the typeface, which needs the summary
            // fields.
            if (1 == viewType){
                catalogName = (TextView) itemView.findViewById(R.id.tv_knowledge_point_name);
                subjectCount = (TextView) itemView.findViewById(R.id.tv_subject_count);
                avgCorrectRate = (TextView) itemView.findViewById(R.id.tv_avg_correct_rate);
                myCorrectRate = (TextView) itemView.findViewById(R.id.tv_my_correct_rate);
                arrowIcon = (ImageView) itemView.findViewById(R.id.iv_arrow);
                dividerLine = itemView.findViewById(R.id.view_line);
                return;
            }
            else if (viewType == viewTypeDefault){
                resultIcon = (ImageView) itemView.findViewById(R.id.iv_result_type_icon);
                surpassCount = (TextView) itemView.findViewById(R.id.tv_surpass_count);
                correctCount = (TextView) itemView.findViewById(R.id.tv_correct_count);
                totalSubjectCount = (TextView) itemView.findViewById(R.id.tv_total_subject_count);
                answerTime = (TextView) itemView.findViewById(R.id.tv_answer_time);
                raceTime = (TextView) itemView.findViewById(R.id.tv_race_time);
                myAccuracy = (TextView) itemView.findViewById(R.id.tv_my_accuracy);
                avgAccuracy = (TextView) itemView.findViewById(R.id.tv_avg_accuracy);
                myRank = (TextView) itemView.findViewById(R.id.tv_my_rank);
                totalCount = (TextView) itemView.findViewById(R.id.tv_total_count);
                scoreDistributeView = (ScoreDistributeView) itemView.findViewById(R.id.sdv_area);
                knowledgePointAnalysis = (TextView) itemView.findViewById(R.id.tv_knowledge_point_analysys);
                allCorrectIcon = (ImageView) itemView.findViewById(R.id.iv_all_correct);
                applyTypeface();
            }
        }

        private void applyTypeface() {
            // The font is loaded from assets for each new summary holder.
            Typeface font = Typeface.createFromAsset(context.getAssets(), "time.otf");
            answerTime.setTypeface(font);
            correctCount.setTypeface(font);
        }

        @Override
        public void onClick(View v) {
        }
    }

    /**
     * The first argument is the marker object stored in the list, and it shows as an ad only when
     * it is a String at the end. The Advertisement applies to ad holders created later.
     */
    public void addAdvertisement(Object advertisement , int index , Advertisement advertisements) {
        this.advertisement = advertisements;
        items.add(index, advertisement);
        notifyItemInserted(index);
    }

    public void clearAdvertisements() {
        advertisement = null;
        thirdAdResult = null;
        // List.remove(Object) drops only the first matching marker of each kind; a full refresh
        // follows because positions may shift.
        if (items.contains("AD_BANNER")){
            items.remove("AD_BANNER");
        }
        if (items.contains("THIRD_AD_BANNER")){
            items.remove("THIRD_AD_BANNER");
        }
        notifyDataSetChanged();
    }
}
