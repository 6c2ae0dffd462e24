/*
 * MainActivity holds two tabs in one RadioGroup and swaps the fragment in the content frame
 * whenever the check changes. start puts the wanted tab into the intent, onCreateContent checks
 * the matching button after registering the listener, and that check fires onCheckedChanged, which
 * sets the title and installs the first fragment.
 */
package com.hy.up91.android.edu.view.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.RadioGroup;

import com.hy.up91.android.edu.view.competition.DailyCompetitionFragment;
import com.hy.up91.android.edu.view.fragment.PaperListFragment;
import com.nd.hy.android.hermes.assist.view.base.BaseActivity;
import com.up591.android.R;

/**
 * The race and paper screen of the home entries: tab 0 the daily races (DailyCompetitionFragment),
 * tab 1 the paper list (PaperListFragment).
 */
public class MainActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {

    private static final String KEY_TAB = "tab";

    public static void start(Context context, int tab) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra(KEY_TAB, tab);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main_tabs;
    }

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        initHeader();
        RadioGroup tabs = findView(R.id.rg_main_tabs);
        tabs.setOnCheckedChangeListener(this);
        // Any value other than 1, including a missing extra (default 0), opens the race tab; e.g.
        // 2 also opens races. The check must come after setOnCheckedChangeListener, or no fragment
        // would be shown at first.
        tabs.check(getIntent().getIntExtra(KEY_TAB, 0) == 1 ? R.id.rb_tab_paper : R.id.rb_tab_race);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        boolean paper = checkedId == R.id.rb_tab_paper;
        setHeaderTitle(getString(paper ? R.string.beikao_home_entry_paper : R.string.beikao_home_entry_race));
        // A new fragment on every switch, so a tab does not keep its state when the user leaves it
        // and comes back.
        Fragment fragment = paper ? new PaperListFragment() : new DailyCompetitionFragment();
        // commitAllowingStateLoss lets the swap run even after the activity's state was saved, at
        // the cost of that change being lost on restore.
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_main_content, fragment).commitAllowingStateLoss();
    }
}
