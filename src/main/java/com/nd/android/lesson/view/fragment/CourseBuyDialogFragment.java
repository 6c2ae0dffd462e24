package com.nd.android.lesson.view.fragment;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.xiaoneng.model.TrailParams;

import com.nd.android.lesson.R;
import com.nd.android.lesson.model.Chapter;
import com.nd.android.lesson.model.CoursePayInfo;
import com.nd.android.lesson.model.PriceStrategy;
import com.nd.android.lesson.view.chapter.ChapterCallback;
import com.nd.android.lesson.view.pay.PayDialogFragment;
import com.nd.hy.android.hermes.assist.base.BaseConfig;
import com.nd.hy.android.hermes.assist.util.CommonUtils;
import com.nd.hy.android.hermes.assist.util.CounselChatUtils;
import com.nd.hy.android.hermes.assist.view.base.AssistDialogFragment;
import com.nd.hy.android.hermes.assist.view.widget.ProgressBarCircularIndeterminate;

import java.util.ArrayList;
import java.util.List;

/**
 * Bottom-sheet purchase dialog: the user picks chapters or the whole course, and the ensure button
 * opens counsel chat and then the pay dialog.
 */
public class CourseBuyDialogFragment extends AssistDialogFragment implements View.OnClickListener {

    private ProgressBarCircularIndeterminate loadingProgress;
    private ImageView closeButton;
    private TextView priceText, checkedHintText;

    private CoursePayInfo payInfo;
    private int selectedPrice;
    private List<Chapter> checkedChapters;

    private TextView payPriceText;
    private Button ensureButton;
    private RelativeLayout chapterBuyContainer;
    private LinearLayout chapterBuyLayout;
    private RelativeLayout payLayout;

    /**
     * Pay info travels in the arguments bundle so it survives re-creation; checkPayInfo reads it
     * back under the same key.
     */
    public static CourseBuyDialogFragment newInstance(CoursePayInfo payInfo) {
        CourseBuyDialogFragment fragment = new CourseBuyDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("COURSE_PAY_INFO", payInfo);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_course_buy;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.transparent_full_screen);
        setCancelable(true);
    }

    @Override
    protected void onBaseCreate(Bundle savedInstanceState) {
        // Missing arguments, pay info or chapter list close the dialog before any view is bound,
        // so nothing below runs without valid data.
        if (!checkPayInfo()) {
            dismissAllowingStateLoss();
            return;
        }
        bindViews();
        setClickListeners();
        // The child list reports every selection change through this callback, and the price texts
        // and ensure button are rebuilt from it each time.
        ChapterBuyListFragment chapterBuyFragment = new ChapterBuyListFragment();
        chapterBuyFragment.setPayInfo(payInfo);
        chapterBuyFragment.setPresenter(new ChapterCallback() {
            @Override
            public void onChaptersLoaded(List<Chapter> chapters) {
                //更新选中列表
                if (null == checkedChapters) {
                    checkedChapters = new ArrayList<>();
                }
                // The list is rebuilt from scratch on each callback, so chapters that were
                // unchecked drop out.
                checkedChapters.clear();
                for (Chapter excludeChapter : chapters) {
                    if (excludeChapter.isChecked()) {
                        checkedChapters.add(excludeChapter);
                    }
                }
                // An empty selection disables the ensure button, overriding the enabled state set
                // in bindViews.
                ensureButton.setEnabled(checkedChapters.size() > 0);

                // 总价格
                int price = 0;

                if (checkedChapters.size() > 0) {
                    for (Chapter chapter : checkedChapters) {
                        price += chapter.getPrice();
                    }
                    priceText.setText(CommonUtils.getFormatPrice(price));
                    payPriceText.setText(CommonUtils.getFormatPrice(price));

                    // A single checked entry flagged isAll means the whole-course item is
                    // selected, so the hint says so instead of a count.
                    if (checkedChapters.size() == 1 && checkedChapters.get(0).isAll()) {
                        checkedHintText.setText(R.string.has_check_all_chapter);
                    } else {
                        checkedHintText.setText(String.format(getString(R.string.has_checked_chapter), checkedChapters.size()));
                    }
                } else {
                    checkedHintText.setText(R.string.no_checked_chapter);
                    // With nothing checked the header shows the strategy's price range, for
                    // example min 100 and max 300 gives "100-300" after formatting, or a single
                    // price when both ends match.
                    if (payInfo.getPriceStrategy().getMinPrice() == payInfo.getPriceStrategy().getMaxPrice()) {
                        priceText.setText(CommonUtils.getFormatPrice(payInfo.getPriceStrategy().getMaxPrice()));
                    } else {
                        priceText.setText(CommonUtils.getFormatPrice(payInfo.getPriceStrategy().getMinPrice()) + "-" + CommonUtils.getFormatPrice(payInfo
                                .getPriceStrategy().getMaxPrice()));
                    }
                    payPriceText.setText(CommonUtils.getFormatPrice(0));
                }
            }
        });
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        // Added with an empty tag, so the child fragment cannot be found by tag later.
        ft.add(R.id.rl_chapter_list_container, chapterBuyFragment, "");
        ft.commitAllowingStateLoss();
    }

    private void bindViews() {
        priceText = (TextView) findView(R.id.lesson_price);
        checkedHintText = (TextView) findView(R.id.tv_has_checked);
        closeButton = (ImageView) findView(R.id.iv_close);
        ensureButton = (Button) findView(R.id.btn_ensure);
        payPriceText = (TextView) findView(R.id.tv_need_to_pay_price);
        chapterBuyLayout = (LinearLayout) findView(R.id.ll_chapter_buy);
        chapterBuyContainer = (RelativeLayout) findView(R.id.rl_chapter_buy);
        payLayout = (RelativeLayout) findView(R.id.rl_pay_layout);
        loadingProgress = (ProgressBarCircularIndeterminate) findView(R.id.pb_loading);
        ensureButton.setText(R.string.next_ont_step);
        // selectedPrice is set by checkPayInfo, which runs before bindViews in onBaseCreate, so
        // this shows the preselected price.
        priceText.setText(CommonUtils.getFormatPrice(selectedPrice));
        ensureButton.setEnabled(true);
    }

    private void setClickListeners() {
        closeButton.setOnClickListener(this);
        ensureButton.setOnClickListener(this);
        chapterBuyContainer.setOnClickListener(this);
        payLayout.setOnClickListener(this);
        chapterBuyLayout.setOnClickListener(this);
    }

    @Override
    protected int getThemeResId() {
        return R.style.DialogAnimFromBottom;
    }

    @Override
    public void onClick(View view) {
        // Taps on the content panels are caught here so they do not fall through to the dismissing
        // branch.
        if (view.getId() == R.id.rl_chapter_buy) {
            // 点击此区域不关闭对话框
        } else if (view.getId() == R.id.rl_pay_layout) {
            // 点击此区域不关闭对话框
        } else {
            // Any other registered view, including the outer layout and close icon, dismisses; the
            // ensure button also starts counsel and payment after dismissing.
            dismissAllowingStateLoss();
            if (view.getId() == R.id.btn_ensure) {
                startCounsel();
                goToPay();
            }
        }
    }

    /**
     * 启动咨询
     */
    private void startCounsel() {
        TrailParams params = new TrailParams();
        params.ttl = getString(R.string.bug_cut_page);
        // The order page address is built as base URL + "/course/" + courseId + "order", with no
        // separator before "order".
        params.url = BaseConfig.BASE_URL + "/course/" + payInfo.getCourseId() + "order";
        CounselChatUtils.startAction(params);
    }

    private void goToPay() {
        // The pay dialog receives this same payInfo with its chapter list replaced by the current
        // selection.
        payInfo.setChapters(checkedChapters);
        PayDialogFragment.show(getActivity(), payInfo);
    }

    /**
     * Reads and normalises pay info: fills in a default price strategy, inserts a whole-course
     * entry when the sale type is not 2, and pre-checks one chapter. Returns false when arguments,
     * pay info or chapters are missing.
     */
    private boolean checkPayInfo() {
        Bundle bundle = getArguments();
        if (null != bundle) {
            payInfo = (CoursePayInfo) bundle.getSerializable("COURSE_PAY_INFO");
            if (payInfo == null || payInfo.getChapters() == null) {
                return false;
            }
            PriceStrategy priceStrategy = payInfo.getPriceStrategy();
            if (priceStrategy == null) {
                priceStrategy = new PriceStrategy();
                payInfo.setPriceStrategy(priceStrategy);
            }
            // 如果有全课程购买
            if (priceStrategy.getSaleType() != 2) {
                if (priceStrategy.getSaleType() == 1) {
                    // Sale type 1 drops the individual chapters, leaving only the whole-course
                    // entry added below.
                    payInfo.getChapters().clear();
                } else {
                    List<Chapter> chapters = payInfo.getChapters();
                    if (null != chapters && !chapters.isEmpty()) {
                        chapters.get(0).setFirstChapter(true);
                    }
                }

                Chapter chapter = new Chapter();
                chapter.setIsAll(true);
                chapter.setTitle(getString(R.string.all_course));
                int price = priceStrategy.getSalePrice();
                chapter.setPrice(price);
                chapter.setIsChecked(true);
                int oldPrice = priceStrategy.getOriginalPrice();
                //折扣价与原价不相同
                if (price < oldPrice) {
                    chapter.setFavorable(true);
                    chapter.setOriginalPrice(oldPrice);
                } else {
                    //折扣价格与章节总价不相同
                    oldPrice = payInfo.getTotalChapterPrice();
                    if (price < oldPrice) {
                        chapter.setFavorable(true);
                        chapter.setOriginalPrice(oldPrice);
                    }
                }
                // The whole-course entry is always placed at index 0; later code relies on this
                // through chapters.get(0).isAll().
                payInfo.getChapters().add(0, chapter);
                selectedPrice = chapter.getPrice();
            } else {
                // Sale type 2 assumes a non-empty chapter list; an empty list throws here.
                payInfo.getChapters().get(0).setFirstChapter(true);
            }
            List<Chapter> chapters = payInfo.getChapters();
            long currentBuyId = this.payInfo.getCurrentBuyId();
            for (Chapter chapter1 : chapters) {
                // With no current buy id, the first chapter whose hasBuy is 0 is checked, and only
                // that one. The whole-course entry stays checked too if it exists.
                if (currentBuyId == 0 && chapter1.getHasBuy() == 0) {
                    chapter1.setIsChecked(true);
                    break;
                }
                if (currentBuyId == chapter1.getCatalogId()) {
                    selectedPrice = chapter1.getPrice();
                    // A matching catalog id replaces the whole-course preselection with that
                    // chapter, so only one item starts checked.
                    if (chapters.get(0).isAll()) {
                        chapters.get(0).setIsChecked(false);
                    }
                    chapter1.setIsChecked(true);
                    break;
                }
            }
        } else {
            return false;
        }

        return true;
    }

}
