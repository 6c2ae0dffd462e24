/*
 * Shows a paper's evaluation result in a ViewPager whose pages come from EvaluationPagerAdapter,
 * built from the activity's intent extras, under a radio-button header. Page 0 is tied to the
 * ability-analysis tab and page 1 to the rank tab. The title comes from a restored Paper or,
 * failing that, a restored SimulateExam. onBaseCreate binds the views before setting the title.
 * From then on the two listeners mirror each other: checking a tab moves the pager, and selecting
 * a page checks the matching tab.
 */
package com.up91.android.exercise.view.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.torsavio.smartbaseutils.utils.StringUtils;
import com.nd.hy.android.commons.data.Restore;
import com.nd.hy.android.hermes.assist.model.SimulateExam;
import com.nd.hy.android.hermes.assist.view.base.BaseActivity;
import com.nd.hy.android.hermes.assist.view.widget.ProgressBarCircularIndeterminate;
import com.up91.android.exercise.R;
import com.up91.android.exercise.service.model.paper.Paper;
import com.up91.android.exercise.view.adapter.EvaluationPagerAdapter;

/**
 * 试卷评测结果页
 */
public class PaperEvaluationResultActivity extends BaseActivity implements
        ViewPager.OnPageChangeListener, RadioGroup.OnCheckedChangeListener {

    public RadioGroup headerTabGroup;
    public ViewPager contentPager;
    public LinearLayout raceFinishLayout;
    public EvaluationPagerAdapter pagerAdapter;
    public ProgressBarCircularIndeterminate loadingBar;
    public View headerBottomLine;

    /**
     * Restored under key paper_has_finish; when non-null, its title is used and mSimulateExam is
     * not consulted.
     */
    @Restore("paper_has_finish")
    private Paper mPaper;

    @Restore("SIMULATE_EXAM")
    private SimulateExam mSimulateExam;
    @Override
    protected int getLayoutId() {
        return R.layout.activity_paper_evaluation_result;
    }

    @Override
    protected void onBaseCreate(Bundle arguments) {
        super.onBaseCreate(arguments);
        // Views must be bound before updateTitle or any listener callback runs, since the
        // callbacks use contentPager and headerTabGroup directly.
        initViews(getIntent().getExtras());
        initHeader();

        updateTitle();
    }

    /**
     * Only mPaper is read when it is non-null, even if its title is empty. A non-empty title is
     * shown with a trailing space; otherwise the evaluation_result string is shown.
     */
    private void updateTitle() {
        String title = "";
        if(mPaper!=null){
            title = mPaper.getTitle();
        }else if(mSimulateExam!=null){
            title = mSimulateExam.getTitle();
        }

        if (!StringUtils.isEmpty(title)) {
            setTitleText(title + " ");
        }else {
            setTitleText(getResources().getString(R.string.evaluation_result));
        }
    }

    private void initViews(Bundle arguments) {
        headerTabGroup = (RadioGroup) findViewById(R.id.rg_header_tab);
        contentPager = (ViewPager) findViewById(R.id.vp_evaluation_content);
        raceFinishLayout = (LinearLayout) findViewById(R.id.ll_race_finish);
        loadingBar = (ProgressBarCircularIndeterminate) findViewById(R.id.pb_loading);
        headerBottomLine = findViewById(R.id.header_bottom_line);
        headerBottomLine.setVisibility(View.GONE);

        headerTabGroup.setOnCheckedChangeListener(this);
        pagerAdapter = new EvaluationPagerAdapter(
                getSupportFragmentManager(), arguments);
        contentPager.setAdapter(pagerAdapter);
        contentPager.setOnPageChangeListener(this);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Any id other than these two leaves the pager where it is.
        if (R.id.rb_ability_analysys == checkedId) {
            contentPager.setCurrentItem(0);
        } else if (R.id.rb_rank == checkedId) {
            contentPager.setCurrentItem(1);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Lets swiping update the header. The resulting check fires onCheckedChanged, which asks
        // the pager for the page it already shows.
        switch (position) {
            case 0:
                headerTabGroup.check(R.id.rb_ability_analysys);
                break;
            case 1:
                headerTabGroup.check(R.id.rb_rank);
                break;
            default:
                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
