/*
 * Shows a course's chapters for purchase, tracks which ones the user has checked, and opens a
 * payment dialog for them. onBaseCreate first calls parseIntentExtras, which reads a CoursePayInfo
 * and an audition flag from the intent and reshapes its chapter list. It then fills the header
 * views and adds a ChapterBuyListFragment whose callback rebuilds checkedChapters and the price
 * labels each time chapters are reported. The ensure button uses the shared checkedChapters and
 * payInfo to start a counsel chat and the payment dialog. Every finish posts an
 * UPDATE_COURSE_PROGRESS event.
 */
package com.nd.android.lesson.view.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.xiaoneng.model.TrailParams;

import com.nd.android.lesson.R;
import com.nd.android.lesson.model.Chapter;
import com.nd.android.lesson.model.CoursePayInfo;
import com.nd.android.lesson.model.PriceStrategy;
import com.nd.android.lesson.view.chapter.ChapterCallback;
import com.nd.android.lesson.view.fragment.ChapterBuyListFragment;
import com.nd.android.lesson.view.pay.PayDialogFragment;
import com.nd.hy.android.commons.bus.EventBus2;
import com.nd.hy.android.hermes.assist.base.BaseConfig;
import com.nd.hy.android.hermes.assist.util.CommonUtils;
import com.nd.hy.android.hermes.assist.util.CounselChatUtils;
import com.nd.hy.android.hermes.assist.util.ImageLoaderHelper;
import com.nd.hy.android.hermes.assist.view.base.SingleActivity;
import com.nd.hy.android.hermes.assist.view.widget.CustomRectImageView;
import com.nd.hy.android.hermes.assist.view.widget.ProgressBarCircularIndeterminate;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class CourseBuyActivity extends SingleActivity implements View.OnClickListener {

    /**
     * Intent extra keys read by parseIntentExtras, one for the serialized pay info and one for the
     * audition boolean.
     */
    public static final String FLAG_COUSE_PAY_INFO = "COURSE_PAY_INFO";
    public static final String FLAG_COUSE_AUDITION = "IS_OPEN_AUDITION_COURSE";
    private TextView lessonPrice;
    private TextView checkedHint;
    private Button ensureButton;
    private TextView headerTitle;
    private ImageView backButton;
    private CustomRectImageView courseIcon;
    private TextView courseName;
    private TextView needToPayPrice;
    private ProgressBarCircularIndeterminate loadingBar;
    /**
     * Stays null until the fragment first reports chapters; after that the same list is cleared
     * and refilled on each callback.
     */
    private List<Chapter> checkedChapters;
    private CoursePayInfo payInfo;
    /**
     * Set by parseIntentExtras to the whole-course price or the matching chapter's price; keeps
     * the int default 0 if neither is set.
     */
    private int displayPrice;
    public boolean auditionOpen;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_course_buy;
    }

    @Override
    protected void onBaseCreate(Bundle savedInstanceState) {

    	// parseIntentExtras must run before initViews, because initViews reads payInfo and
    	// displayPrice.
    	if (!parseIntentExtras()) {
    		finish();
            return;
        }

        initViews();

        ChapterBuyListFragment fragment = new ChapterBuyListFragment();
        fragment.setPayInfo(payInfo);
        fragment.setPresenter(new ChapterCallback() {

            @Override
            public void onChaptersLoaded(List<Chapter> chapters) {

                if (checkedChapters == null) {
                    checkedChapters = new ArrayList<Chapter>();
                }
                // Clearing the list each time means it mirrors only the current checked state,
                // never earlier callbacks.
                checkedChapters.clear();
                for (Chapter chapter : chapters) {
                    if (chapter.isChecked()) {
                        checkedChapters.add(chapter);
                    }
                }
                // The ensure button is disabled whenever nothing is checked.
                ensureButton.setEnabled(checkedChapters.size() > 0);
                if (checkedChapters.size() > 0) {
                    // Sums the checked prices; for example, entries of 100 and 250 give 350, shown
                    // both as lesson price and amount to pay.
                    int totalPrice = 0;
                    for (Chapter chapter : checkedChapters) {
                        totalPrice += chapter.getPrice();
                    }
                    lessonPrice.setText(CommonUtils.getFormatPrice(totalPrice));
                    needToPayPrice.setText(CommonUtils.getFormatPrice(totalPrice));
                    // 已选择上课（或者已全勾选）
                    if (checkedChapters.size() == 0 || (checkedChapters.size() == 1 && checkedChapters.get(0).isAll())) {
                        checkedHint.setText(R.string.has_check_all_chapter);
                    } else {
                        // Any other selection formats the count into the hint; three checked
                        // chapters give 3.
                        checkedHint.setText(String.format(getString(R.string.has_checked_chapter), checkedChapters.size()));
                    }
                } else {
                    checkedHint.setText(R.string.no_checked_chapter);
                    // With nothing checked, a single price is shown when min equals max, otherwise
                    // a "min-max" range, and the amount to pay drops to 0.
                    if (payInfo.getPriceStrategy().getMinPrice() == payInfo.getPriceStrategy().getMaxPrice()) {
                        lessonPrice.setText(CommonUtils.getFormatPrice(payInfo.getPriceStrategy().getMaxPrice()));
                    } else {
                        StringBuilder priceBuilder = new StringBuilder();
                        priceBuilder.append(CommonUtils.getFormatPrice(payInfo.getPriceStrategy().getMinPrice()));
                        priceBuilder.append("-");
                        priceBuilder.append(CommonUtils.getFormatPrice(payInfo.getPriceStrategy().getMaxPrice()));
                        lessonPrice.setText(priceBuilder.toString());

                    }
                    needToPayPrice.setText(CommonUtils.getFormatPrice(0));
                }
            }
        });
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(R.id.rl_chapter_list_container, fragment, "");
        // commitAllowingStateLoss lets the transaction go through even after state has been saved,
        // where plain commit would throw.
        ft.commitAllowingStateLoss();
    }


    private void initViews() {
        lessonPrice = (TextView) findViewById(R.id.lesson_price);
        checkedHint = (TextView) findViewById(R.id.tv_has_checked);
        ensureButton = (Button) findViewById(R.id.btn_ensure);
        backButton = (ImageView) findViewById(R.id.btn_back);
        headerTitle = (TextView) findViewById(R.id.tv_header_title);
        courseIcon = (CustomRectImageView) findViewById(R.id.iv_course_icon);
        courseName = (TextView) findViewById(R.id.tv_course_name);
        needToPayPrice = (TextView) findViewById(R.id.tv_need_to_pay_price);
        loadingBar = (ProgressBarCircularIndeterminate) findViewById(R.id.pb_loading);

        // displayPrice comes from parseIntentExtras, so this is the pre-selected entry's price
        // before any fragment callback.
        lessonPrice.setText(CommonUtils.getFormatPrice(displayPrice));
        courseName.setText(payInfo.getCourseTitle());
        ImageLoader.getInstance().displayImage(payInfo.getCourseUrl(), courseIcon, ImageLoaderHelper.USER_FACE.getOptions());

        headerTitle.setText(getResources().getString(R.string.open_course));

        backButton.setOnClickListener(this);
        ensureButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (R.id.btn_back == v.getId()) {
            finish();

        } else if (R.id.btn_ensure == v.getId()) {
            // The chat is started before the payment dialog is shown.
            startCounselChat();
            startPayment();
        }
    }

    private void startCounselChat() {
        TrailParams param = new TrailParams();
        param.ttl = getString(R.string.bug_cut_page);
        param.url = BaseConfig.BASE_URL + "/course/" + payInfo.getCourseId() + "order";
        CounselChatUtils.startAction(param);
    }

    private void startPayment() {
        // When audition is open, the flag is cleared unless the current buy id is among the
        // checked chapters.
        if (auditionOpen) {
            resetAuditionFlag();
        }
        // Hands the checked chapters to payInfo so the payment dialog charges for exactly the
        // current selection.
        payInfo.setChapters(checkedChapters);
        payInfo.setAuditionCourse(true);
        PayDialogFragment.showPayDialog(this, payInfo);
    }

    private void resetAuditionFlag() {
        for (Chapter chapter : checkedChapters) {
            // Finding the current buy id among the checked chapters returns early, keeping
            // auditionOpen true.
            if (chapter.getCatalogId() == payInfo.getCurrentBuyId()) {
                return;
            }
        }
        auditionOpen = false;
    }

	/**
	 * Returns false when extras are missing, or when the pay info or its chapter list is null;
	 * onBaseCreate then finishes.
	 */
	private boolean parseIntentExtras() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			payInfo = (CoursePayInfo) bundle.getSerializable(FLAG_COUSE_PAY_INFO);
            auditionOpen = bundle.getBoolean(FLAG_COUSE_AUDITION);
			if (payInfo == null || payInfo.getChapters() == null) {
				return false;
			}
            // 价格
            PriceStrategy strategy = payInfo.getPriceStrategy();
            // A missing strategy is replaced by a default one and stored back, so later
            // getPriceStrategy calls return non-null.
            if(strategy == null) {
            	strategy = new PriceStrategy();
            	payInfo.setPriceStrategy(strategy);
            }
            
            // For any sale type other than 2, a whole-course row is prepended. Type 1 first
            // empties the chapter list so that row is the only entry. Other types mark the first
            // real chapter.
            if (strategy.getSaleType() != 2) { // 2表示单章
            	
            	if (1 == strategy.getSaleType()) { // 1表示整课
            		payInfo.getChapters().clear();
            	} else {
            		List<Chapter> tmpData = payInfo.getChapters();
            		if (tmpData != null && !tmpData.isEmpty()) {
            			Chapter tmpChapter = tmpData.get(0);
            			tmpChapter.setFirstChapter(true);
            		}
            	}
            	
                Chapter tmp = new Chapter();
                tmp.setIsAll(true);
                tmp.setTitle(getString(R.string.all_course));
                int salePrice = strategy.getSalePrice();
                tmp.setPrice(salePrice);
                tmp.setIsChecked(true);
                int originalPrice = strategy.getOriginalPrice();
                // Favorable pricing example: sale 80 against original 100 marks the row favorable
                // with original 100. Sale 100 against original 100 instead compares with the total
                // chapter price, so a total of 150 marks it favorable with original 150.
                if (salePrice < originalPrice) {
                    tmp.setFavorable(true);
                    tmp.setOriginalPrice(originalPrice);
                } else {
                    int totalPrice = payInfo.getTotalChapterPrice();
                    if (salePrice < totalPrice) {
                        tmp.setFavorable(true);
                        tmp.setOriginalPrice(totalPrice);
                    }
                }
                // Inserted at index 0, which is why later code checks chapters.get(0).isAll() to
                // find this row.
                payInfo.getChapters().add(0, tmp);
                // The whole-course price becomes the default display price unless a chapter
                // matching the current buy id overrides it below.
                displayPrice = tmp.getPrice();
            } else {
            	Chapter tmpChapter = payInfo.getChapters().get(0);
                tmpChapter.setFirstChapter(true);
            }

            List<Chapter> chapters = payInfo.getChapters();
            // Only the first chapter whose catalog id equals the current buy id is pre-checked.
            // The whole-course row is unchecked so just that chapter is selected, and its price
            // becomes displayPrice.
            for (Chapter chapter : chapters) {
                if (payInfo.getCurrentBuyId() == chapter.getCatalogId()) {
                    displayPrice = chapter.getPrice();
                    if (chapters.get(0).isAll()) {
                        chapters.get(0).setIsChecked(false);
                    }
                    chapter.setIsChecked(true);
                    break;
                }
            }

            return true;

		}
		return false;
	}

    @Override
    public void finish() {
        super.finish();
        // Posted after super.finish on every exit, including the early finish when extras fail to
        // parse.
        EventBus2.postEvent("UPDATE_COURSE_PROGRESS");
    }

}
