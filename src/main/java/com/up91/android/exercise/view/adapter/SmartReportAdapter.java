/*
 * Feeds a RecyclerView with a smart practice report. Position 0 is the overall statistics card,
 * and each later position maps to entry position - 1 of the catalog list taken from the
 * statistics. An advertisement slot is made by appending a null entry to that list;
 * getItemViewType turns the null into an ad row when showAd is set, or into an empty row
 * otherwise. setStatistics must run before the list is counted, since getItemCount and
 * getItemViewType read the catalog list directly.
 */
package com.up91.android.exercise.view.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nd.hy.android.hermes.assist.ad.AdView;
import com.nd.hy.android.hermes.assist.callback.AdvertisementListener;
import com.nd.hy.android.hermes.assist.model.Advertisement;
import com.nd.hy.android.hermes.assist.util.CommonUtils;
import com.up91.android.exercise.R;
import com.up91.android.exercise.customview.AdWebView;
import com.up91.android.exercise.service.model.ad.AdResDealResult;
import com.up91.android.exercise.service.model.smart.SmartCatalogs;
import com.up91.android.exercise.service.model.smart.SmartStatistics;
import com.up91.android.exercise.view.widget.CircleProgressView;

import java.util.List;

public class SmartReportAdapter extends RecyclerView.Adapter {

    /**
     * View type codes returned by getItemViewType and matched in onCreateViewHolder; -1 marks a
     * row with no content.
     */
    private final int TYPE_STATISTICS = 1;
    private final int TYPE_CATALOG = 2;
    private final int TYPE_AD = 3;

    private List<SmartCatalogs> catalogs;
    private Context context;
    private SmartStatistics statistics;
    private boolean showAd = false;
    /**
     * Advertisement shown through the AdView once its listener reports it loaded.
     */
    private Advertisement advertisement;
    /**
     * Third-party ad data. When set, the ad row shows the AdWebView instead of the AdView.
     */
    private AdResDealResult adResult;
    private int adPosition = 3;
    private int maxCount = 16;


    public SmartReportAdapter(Context context) {
        this.context = context;
    }



    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // View types are compared against the constants returned by getItemViewType; a type of -1
        // falls through and gets an empty placeholder holder.
        if (viewType == TYPE_CATALOG) {
            View itemView = LayoutInflater.from(context).inflate(R.layout.smart_knowledge_point_item, parent, false);
            return new KnowledgePointViewHolder(itemView);
        } else if (viewType == TYPE_STATISTICS) {
            View itemView = LayoutInflater.from(context).inflate(R.layout.smart_right_rate_result_item, parent, false);
            return new CorrectRateViewHolder(itemView);
        } else if (viewType == TYPE_AD) {
            View itemView = LayoutInflater.from(context).inflate(R.layout.ad_banner, parent, false);
            final AdView adView = (AdView) itemView.findViewById(R.id.ad_bander);
            final AdWebView thirdAdView = (AdWebView) itemView.findViewById(R.id.third_ad_banner);
            if (advertisement != null) {
                advertisement.setiLoadAdListener(new AdvertisementListener() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onAdLoaded(Advertisement advertisement) {
                        adView.loadAds(advertisement.getItems(), 4);
                        thirdAdView.setVisibility(View.GONE);
                        adView.setVisibility(View.VISIBLE);
                    }
                });
            }

            if (adResult != null) {
                thirdAdView.setAdData(adResult, 4);
                adView.setVisibility(View.GONE);
                thirdAdView.setVisibility(View.VISIBLE);
            }
            return new AdViewHolder(itemView);
        }
        return new AdViewHolder(new View(context));
    }

    /**
     * A null argument is ignored and keeps the previous data. Later ad insertions and removals act
     * on whatever list getCatalogses returned.
     */
    public void setStatistics(SmartStatistics statistics) {
        if (statistics == null) {
            return;
        }
        this.catalogs = statistics.getCatalogses();
        this.statistics = statistics;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof CorrectRateViewHolder) {
            bindStatisticsItem(holder, position);


        } else if (holder instanceof KnowledgePointViewHolder) {
            bindCatalogItem(holder, position);
        }
    }

    private void bindCatalogItem(RecyclerView.ViewHolder holder, int position) {
        KnowledgePointViewHolder knowledgePointHolder = (KnowledgePointViewHolder) holder;
        SmartCatalogs catalog = null;
        // Skips the statistics header, so row 1 shows catalogs.get(0).
        catalog = catalogs.get(position - 1);
        // Each text comes from a resource format string; the rate gets a literal percent sign
        // appended before formatting.
        knowledgePointHolder.correctCountView.setText(String.format(context.getString(R.string.answer_correct_count),catalog.getAnswerRightCount()));
        knowledgePointHolder.knowledgePointNameView.setText(catalog.getCatalogTitle());
        knowledgePointHolder.subjectCountView.setText(String.format(context.getString(R.string.total_question),catalog.getTotalCount()));
        knowledgePointHolder.myCorrectRateView.setText(String.format(context.getString(R.string.correct_rate_space),catalog.getCorrectRate()+"%"));
    }

    private void bindStatisticsItem(RecyclerView.ViewHolder holder, int position) {
        final CorrectRateViewHolder correctRateHolder = (CorrectRateViewHolder) holder;
        // The time.otf asset is loaded again on every bind of the header.
        Typeface typeface = Typeface.createFromAsset(this.context.getAssets(), "time.otf");
        correctRateHolder.totalCorrectRateView.setTypeface(typeface);
        // Example: a rate of 85 gives "85%", length 3. The large style covers 0..2, the digits,
        // and the small style covers 2..3, the percent sign.
        final SpannableString spannableString = new SpannableString(statistics.getCorrectRate() + "%");
        spannableString.setSpan(new TextAppearanceSpan(this.context, R.style.LargeSize), 0, spannableString.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new TextAppearanceSpan(this.context, R.style.SmallSize), spannableString.length() - 1, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        correctRateHolder.totalCorrectRateView.setText(spannableString, TextView.BufferType.SPANNABLE);
        // A zero rate leaves the progress view untouched; otherwise the value is set 50 ms later
        // through the view's message queue.
        if (statistics.getCorrectRate() != 0) {
            correctRateHolder.progressView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    correctRateHolder.progressView.setProgress(statistics.getCorrectRate());
                }
            }, 50);
        }
        correctRateHolder.questionCountView.setText(String.format(this.context.getString(R.string.has_answer_total) ,statistics.getCorrectCount(),statistics.getTotalCount()));

        // The time row shows the cost in seconds as formatted by CommonUtils.formatUseTime.
        correctRateHolder.refreshTimeView.setText(CommonUtils.formatUseTime(statistics.getCostSeconds()));
    }

    @Override
    public int getItemCount() {
        // Adds one row for the statistics header; null ad entries count as rows. Example: four
        // catalogs plus one ad slot give 6.
        return catalogs.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return TYPE_STATISTICS;
        } else if (catalogs.get(position - 1) instanceof SmartCatalogs) {
            return TYPE_CATALOG;
        } else if (showAd) {
            return TYPE_AD;
        } else {
            return -1;
        }
    }

    public void setShowAd(boolean showAd) {
        this.showAd = showAd;
    }

    /**
     * Appends a null slot at the end of the catalog list and refreshes. Each call adds another
     * slot, and setShowAd(true) is needed for the slot to render as an ad.
     */
    public void setAdvertisement(Advertisement advertisement) {
        this.advertisement = advertisement;
        catalogs.add(null);
        this.notifyDataSetChanged();
    }

    public void clearAd() {
        advertisement = null;
        adResult = null;
        showAd = false;
        // List.remove(null) takes out only the first null entry. With showAd reset, any remaining
        // null renders as an empty row.
        catalogs.remove(null);
        this.notifyDataSetChanged();
    }

    /**
     * Holder for both ad rows and the empty -1 row. For the empty row adView is null, since its
     * plain View has no such child.
     */
    public class AdViewHolder extends RecyclerView.ViewHolder {
        public AdView adView;

        public AdViewHolder(View v) {
            super(v);
            adView = (AdView) v.findViewById(R.id.ad_bander);
        }
    }

    /**
     * Holds the four text views of one knowledge-point row, filled by bindCatalogItem.
     */
    public class KnowledgePointViewHolder extends RecyclerView.ViewHolder {

        TextView knowledgePointNameView;
        TextView subjectCountView;
        TextView correctCountView;
        TextView myCorrectRateView;

        public KnowledgePointViewHolder(View itemView) {
            super(itemView);
            knowledgePointNameView = (TextView) itemView.findViewById(R.id.tv_knowledge_point_name);
            subjectCountView = (TextView) itemView.findViewById(R.id.tv_subject_count);
            correctCountView = (TextView) itemView.findViewById(R.id.tv_correct_count);
            myCorrectRateView = (TextView) itemView.findViewById(R.id.tv_my_correct_rate);
        }
    }


    /**
     * Holds the statistics card's views, filled by bindStatisticsItem.
     */
    public class CorrectRateViewHolder extends RecyclerView.ViewHolder {

        public TextView questionCountView;
        public TextView totalCorrectRateView;
        public TextView refreshTimeView;
        public CircleProgressView progressView;

        public CorrectRateViewHolder(View itemView) {
            super(itemView);
            questionCountView = (TextView) itemView.findViewById(R.id.tv_correct_question_count);
            totalCorrectRateView = (TextView) itemView.findViewById(R.id.tv_total_correct_rate);
            refreshTimeView = (TextView) itemView.findViewById(R.id.tv_refresh_question_time);
            progressView = (CircleProgressView) itemView.findViewById(R.id.cpv_correct_rate);
        }
    }
}
