/*
 * Lets the user pick how many copies of one CoursePayInfo item to buy, then starts a counsel chat
 * and hands the updated pay info to PayDialogFragment. newInstance stores the info under
 * "COURSE_PAY_INFO". onBaseCreate reads it back and dismisses if it is absent, and only then binds
 * views, data and listeners, since those steps read payInfo and salePrice. buyCount starts at 1
 * and stays between 1 and the sellable stock, and the total shown is salePrice times buyCount.
 */
package com.nd.android.lesson.view.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.xiaoneng.model.TrailParams;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.nd.android.lesson.R;
import com.nd.android.lesson.model.Chapter;
import com.nd.android.lesson.model.CoursePayInfo;
import com.nd.android.lesson.model.PriceStrategy;
import com.nd.android.lesson.view.pay.PayDialogFragment;
import com.nd.hy.android.hermes.assist.base.BaseConfig;
import com.nd.hy.android.hermes.assist.util.CommonUtils;
import com.nd.hy.android.hermes.assist.util.CounselChatUtils;
import com.nd.hy.android.hermes.assist.view.base.AssistDialogFragment;
import com.nd.hy.android.hermes.assist.view.d.ThemeManager;
import com.nd.hy.android.hermes.frame.base.AppContextHolder;

import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.glide.transformations.ColorFilterTransformation;
import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

public class BookBuyDialogFragment extends AssistDialogFragment implements
		View.OnClickListener {

	private CoursePayInfo payInfo;
	private int price;
	private int salePrice;
	private int buyCount = 1;
	private ImageView bookIconView;
	private TextView titleView;
	private TextView priceView;
	private TextView checkedView;
	private ImageView closeView;
	private Button ensureButton;
	// 需支付
	private TextView needToPayView;
	// 购买的数量
	private TextView countView;
	// 减少的图标
	private ImageView minusView;
	// 增加的图标
	private ImageView addView;

	public static BookBuyDialogFragment newInstance(CoursePayInfo payInfo) {
		BookBuyDialogFragment fragment = new BookBuyDialogFragment();
		Bundle args = new Bundle();
		args.putSerializable("COURSE_PAY_INFO", payInfo);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_book_buy;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(STYLE_NORMAL, R.style.transparent_full_screen);
		setCancelable(true);
	}

	@Override
	protected void onBaseCreate(Bundle savedInstanceState) {
		// Without a pay info the dialog closes at once; returning skips the bind steps, which
		// would dereference the null payInfo.
		if (!readArguments()) {
			dismissAllowingStateLoss();
			return;
		}
		bindViews();
		bindData();
		bindListeners();
	}

	private void bindViews() {
		bookIconView = (ImageView) findView(R.id.iv_book_icon);
		titleView = (TextView) findView(R.id.tv_book_title);
		priceView = (TextView) findView(R.id.tv_sale_price);
		checkedView = (TextView) findView(R.id.tv_has_checked);
		closeView = (ImageView) findView(R.id.iv_close);
		minusView = (ImageView) findView(R.id.iv_minus);
		addView = (ImageView) findView(R.id.iv_add);
		ensureButton = (Button) findView(R.id.btn_ensure);
		needToPayView = (TextView) findView(R.id.tv_need_to_pay_price);
		countView = (TextView) findView(R.id.tv_buy_count);
		// The plus and minus icons get their listeners here, while close and ensure get theirs in
		// bindListeners.
		minusView.setOnClickListener(this);
		addView.setOnClickListener(this);
		priceView.setText(CommonUtils.getFormatPrice(price));
		ensureButton.setEnabled(true);
	}

	private void bindData() {
		// 设置课程封面
		loadCover(payInfo.getCourseUrl());
		priceView.setText(CommonUtils.getFormatPrice(salePrice));
		// 书籍标题
		titleView.setText(payInfo.getCourseTitle());
		updateTotalPrice();
	}

	private void bindListeners() {
		closeView.setOnClickListener(this);
		ensureButton.setOnClickListener(this);
	}

	@Override
	protected int getThemeResId() {
		return R.style.DialogAnimFromBottom;
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		if (R.id.iv_close == viewId) {
			dismissAllowingStateLoss();
		} else if (viewId == R.id.btn_ensure) {
			// 联系客服
			contactService();
			// 发起支付
			pay();
			// This dialog closes only after the chat has been started and the pay dialog shown
			// from this fragment's activity.
			dismissAllowingStateLoss();
		} else if (viewId == R.id.iv_minus) {
			changeCount(-1);
		} else if (viewId == R.id.iv_add) {
			changeCount(1);
		}
	}

	/**
	 * 增加或者减少购买数量
	 * 
	 * @param sum
	 *            增加或者减少的数量
	 */
	private void changeCount(int sum) {
		// 当数量已经不大于1并且继续减少时
		if (sum <= 0 && buyCount <= 1) {
			// Minus at a count of 1 is ignored: with buyCount 1 and sum -1 nothing changes, so the
			// count never drops below 1.
			return;
		}
		// 当数量已经达到该教材的可售库存时
		else if (sum > 0 && buyCount >= payInfo.getCanSaleCount()) {
			// Plus is refused once buyCount reaches getCanSaleCount(): with stock 3 and buyCount
			// 3, sum 1 only shows this toast; with stock 0 or 1 the count can never rise.
			showToast("该教材库存量已经不足咯~");
			return;
		}
		buyCount += sum;
		countView.setText(String.valueOf(buyCount));
		// The total is recomputed after every accepted change, e.g. salePrice 2500 and buyCount 3
		// give 7500.
		updateTotalPrice();
	}

	/**
	 * 更新总价
	 */
	private void updateTotalPrice() {
		needToPayView.setText(CommonUtils.getFormatPrice(salePrice * buyCount));
	}

	/**
	 * 联系客服
	 */
	private void contactService() {
		// The chat is given a page title and a course-specific URL built from BaseConfig.BASE_URL
		// and getCourseId().
		TrailParams trailParams = new TrailParams();
		trailParams.ttl = getString(R.string.bug_cut_page);
		trailParams.url = BaseConfig.BASE_URL + "/course/" + payInfo.getCourseId() + "order";
		CounselChatUtils.startAction(trailParams);
	}

	/**
	 * 发起支付
	 */
	private void pay() {
        // payInfo is updated in place before being handed on, so PayDialogFragment sees the chosen
        // count and chapters.
        fillPayInfo();
        PayDialogFragment.showPayDialog(getActivity(),payInfo);
	}

	/**
	 * 填充提交的支付信息
	 */
	private void fillPayInfo() {
		// 购买数量
		payInfo.setBuyCount(buyCount);
		payInfo.setHasPackage(true);
		// 按购买数量创建章节信息
		PriceStrategy priceStrategy = payInfo.getPriceStrategy();
		// Without a price strategy the chapters, openBank and productType keep the values payInfo
		// arrived with; only buyCount and hasPackage change.
		if (priceStrategy != null) {
			List<Chapter> chapters = new ArrayList<>();
			// One Chapter per copy, each titled with all_course and priced at the strategy's sale
			// price: buyCount 3 gives three identical chapters.
			for (int i = 0; i < buyCount; i++) {
				Chapter chapter = new Chapter();
				chapter.setTitle(getString(R.string.all_course));
				chapter.setPrice(priceStrategy.getSalePrice());
				chapters.add(chapter);
			}
			payInfo.setChapters(chapters);
			payInfo.setOpenBank(true);
			payInfo.setProductType(1);
		}
	}

	private boolean readArguments() {
		Bundle arguments = getArguments();
		// A missing Bundle or key makes onBaseCreate dismiss the dialog.
		if (arguments == null || !arguments.containsKey("COURSE_PAY_INFO")) {
			return false;
		}
		payInfo = (CoursePayInfo) arguments.getSerializable("COURSE_PAY_INFO");
		salePrice = payInfo.getsSalePrice();
		return true;
	}

	/**
	 * 加载课程封面
	 */
	private void loadCover(String courseUrl) {
		// A null or empty URL loads nothing, leaving bookIconView as the layout defines it.
		if (TextUtils.isEmpty(courseUrl)) {
			return;
		}
		// The cover is center-cropped, tinted with the theme's common_trans_black_40 color and
		// given rounded corners of radius 4 with margin 0; ALL caches both source and result on
		// disk.
		Glide.with(AppContextHolder.getContext())
				.load(courseUrl)
				.centerCrop()
				.placeholder(ThemeManager.getThemeResourceId(R.attr.ic_common_course))
				.diskCacheStrategy(DiskCacheStrategy.ALL)
				.crossFade()
				.bitmapTransform(
						new ColorFilterTransformation(AppContextHolder.getContext(),
								ThemeManager
										.getThemeColor(R.attr.common_trans_black_40)),
						new RoundedCornersTransformation(AppContextHolder.getContext(),
								4, 0, RoundedCornersTransformation.CornerType.ALL))
				.into(bookIconView);
	}
}
