/*
 * Runs a checkout dialog for buying a course or a book. It reads a CoursePayInfo from its
 * arguments, works out the total price, lists the chapters through PayCatalogAdapter, and asks
 * PayPresenter for the delivery address and the account info. The account balance and coupon
 * values lower the amount still owed, which is worked out again whenever the balance toggle or a
 * coupon event changes it. The confirm button builds an OrderInfoRequest, locks the controls
 * through setSubmitting and passes the order to the presenter; presenter callbacks then report
 * success or failure, or ask for the order status to be polled with retries. Event-bus messages
 * bring coupon choices, address edits and WeChat pay results back into the dialog.
 */
package com.nd.android.lesson.view.pay;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nd.android.lesson.R;
import com.nd.android.lesson.coupon.CouponRefreshable;
import com.nd.android.lesson.model.AddressInfo;
import com.nd.android.lesson.model.AddressWrapper;
import com.nd.android.lesson.model.Chapter;
import com.nd.android.lesson.model.Coupon;
import com.nd.android.lesson.model.CoursePayInfo;
import com.nd.android.lesson.model.OrderInfoRequest;
import com.nd.android.lesson.model.PriceStrategy;
import com.nd.android.lesson.model.UserAccountInfo;
import com.nd.android.lesson.view.activity.CouponActivity;
import com.nd.android.lesson.view.activity.CourseBuyActivity;
import com.nd.android.lesson.view.activity.PlaceOfReceiptActivity;
import com.nd.android.lesson.view.adapter.PayCatalogAdapter;
import com.nd.hy.android.commons.ui.dialog.DialogHelper;
import com.nd.hy.android.commons.bus.EventBus2;
import com.nd.hy.android.commons.bus.ann.ReceiveEvents;
import com.nd.hy.android.hermes.assist.util.CommonUtils;
import com.nd.hy.android.hermes.assist.view.base.TrackAssistDialogFragment;
import com.nd.hy.android.hermes.assist.view.fragment.CommonDialogFragment;
import com.nd.hy.android.hermes.assist.view.widget.ProgressBarCircularIndeterminate;
import com.nd.hy.android.hermes.frame.base.AppContextHolder;
import com.nd.paysdk.CallBack;
import com.nd.paysdk.Pay;
import com.nd.smartcan.frame.util.AppContextUtils;

import java.util.ArrayList;
import java.util.List;

public class PayDialogFragment extends TrackAssistDialogFragment implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener, CouponRefreshable, PayContract.View {

    private static final String EVENT_UPDATA_PLACE_OF_RECEIPT = "UPDATE_PLACE_OF_RECEIPT";
    /**
     * Key used both for the Bundle passed to PlaceOfReceiptActivity and for the intent extra that
     * wraps that Bundle.
     */
    private static final String ADDRESS_BUNDLE_KEY = "ADDRESS_INFO";
    private static final String EVENT_PAY_WECHAT_RESULT = "WECHAT_PAY_RESULT";

    /**
     * Argument key under which showPayDialog stores the serialized CoursePayInfo and loadArguments
     * reads it back.
     */
    private static final String COURSE_DATA_KEY = "COURSE_PAY_INFO";
    private static final String PAY_DIALOG_TAG = "PayDialogFragment";

    private ImageView backButton;
    private TextView headerTitle;
    private RecyclerView recyclerView;
    private PayCatalogAdapter adapter;
    private RecyclerView.LayoutManager layoutManager;
    private Button ensureButton;
    private TextView courseName;
    private TextView needToPayPrice;
    private ProgressBarCircularIndeterminate loadingProgress;
    private TextView totalPriceText;
    private PayPresenter presenter;
    private RelativeLayout consigneeInfoLayout;
    private View addressDivider;
    private LinearLayout packageAddressLayout;
    private TextView addAddressText;
    private TextView consigneeName;
    private TextView consigneeTel;
    private TextView consigneeAddress;
    private RelativeLayout rootConsigneeLayout;
    private TextView salePriceText;
    private TextView buyCountText;

    /**
     * payInfo and chapters are set once in loadArguments; address comes from the presenter or from
     * the address-edit event, and it must be present at confirm time whenever hasPackage is true.
     */
    private CoursePayInfo payInfo;
    private List<Chapter> chapters;
    private AddressInfo address;

    /**
     * Amounts are plain ints in the same unit as the chapter and sale prices; payAmount is derived
     * by updatePayAmount from totalPrice, balance and couponPrice.
     */
    private int balance = 0;
    private int totalPrice = 0;
    private int payAmount = 0;
    private int couponPrice = 0;

    /**
     * Zero when no coupon is applied; the NO_USE_COUPON_PAY handler resets it to zero, and
     * buildOrderRequest always sends it.
     */
    private int userCouponId;

    private int discount = 0;
    /**
     * Whether the account balance is deducted; it also decides whether buildOrderRequest sends the
     * balance as the coin amount.
     */
    private boolean amountCoinEnabled = true;
    /**
     * Counts order-status polls scheduled by retryOrderQuery; it is never reset in this class, so
     * its limit covers the whole life of the dialog.
     */
    private int retryCount = 0;
    /**
     * True when payInfo has a positive buy count; this switches pricing to sale price times
     * quantity and always requires a delivery address.
     */
    private boolean bookPurchased;


    /**
     * Builds the fragment inside the DialogHelper builder so payInfo travels as a fragment
     * argument and survives recreation; the fixed tag names the dialog in the fragment manager.
     */
    public static void showPayDialog(FragmentActivity activity, final CoursePayInfo payInfo) {
        DialogHelper.showDialog(activity.getSupportFragmentManager(), new DialogHelper.DialogBuilder<DialogFragment>() {
            @Override
            public DialogFragment build() {
                PayDialogFragment fragment = new PayDialogFragment();
                Bundle args = new Bundle();
                args.putSerializable(COURSE_DATA_KEY, payInfo);
                fragment.setArguments(args);
                return fragment;
            }
        }, PAY_DIALOG_TAG);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_course_pay;
    }

    @Override
    protected int getThemeResId() {
        return 0;
    }

    @Override
    protected void onBaseCreate(Bundle savedInstanceState) {
        // Order matters here. Arguments must load before anything reads payInfo. The presenter
        // must exist before loadAddress and before fillData, which calls loadAccountInfo.
        // bindViews must precede fillData, which writes into the views. Without a CoursePayInfo or
        // without chapters the dialog dismisses itself and returns, so nothing touches a null
        // payInfo.
        if (!loadArguments()) {
            dismissAllowingStateLoss();
            return;
        }
        // the presenter hands itself back through setPresenter
        new PayPresenter(this, payInfo.getCourseId());
        if (hasPackage()) {
            presenter.loadAddress();
        }
        bindViews();
        bindListeners();
        fillData();
        initPaySdk();
    }

    private void initPaySdk() {
        // Starts the payment SDK with the application context; the callback only logs the SDK
        // version on success and ignores a failure.
        Pay.initSdk(AppContextUtils.getContext(), new CallBack() {
            @Override
            public void callback(boolean isSuccess) {
                if (isSuccess) {
                    Log.d(PAY_DIALOG_TAG, Pay.getSdkVersion());
                }
            }
        });

    }


    /**
     * Decides whether the order includes a physical package that needs a delivery address. Book
     * purchases always do. A single chapter whose title equals the all_course string uses the
     * course-level flag; any other single chapter uses its own flag; with several chapters one
     * flagged chapter is enough. A null chapter list gives false, and so does an empty one.
     * Example: chapters A(false) and B(true) return true from the loop.
     */
    private boolean hasPackage() {
        if (bookPurchased) {
            return true;
        }
        List<Chapter> chapters = new ArrayList<Chapter>();
        chapters = payInfo.getChapters();
        if (chapters == null)
            return false;
        int size = chapters.size();
        boolean hasPackage = false;
        if (size == 1 && getString(R.string.all_course).equals(chapters.get(0).getTitle())) {
            hasPackage = payInfo.isHasPackage();
        } else if (size == 1 && !getString(R.string.all_course).equals(chapters.get(0).getTitle())) {
            hasPackage = chapters.get(0).isHasPackage();
        } else if (size > 1) {
            for (final Chapter chapter : chapters) {
                if (chapter.isHasPackage()) {
                    return true;
                }
            }
        }
        return hasPackage;
    }

    /**
     * Returns true only when the arguments hold a CoursePayInfo with at least one chapter. As a
     * side effect it sets bookPurchased and caches chapters, so it must run before hasPackage and
     * fillData.
     */
    private boolean loadArguments() {
        Bundle bundle = getArguments();
        if (null != bundle) {
            payInfo = (CoursePayInfo) bundle.getSerializable(COURSE_DATA_KEY);
            if (payInfo != null) {
                if (payInfo.getBuyCount() > 0) {
                    bookPurchased = true;
                }
                chapters = payInfo.getChapters();
                if (null != chapters && chapters.size() > 0) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applies the dialog style in onCreate, before the dialog itself is created.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.appCompact_style);
    }

    private void bindViews() {
        // These lookups need the inflated layout, and every later UI method relies on the fields
        // filled here.
        backButton = (ImageView) getView().findViewById(R.id.btn_back);
        headerTitle = (TextView) getView().findViewById(R.id.tv_header_title);
        recyclerView = (RecyclerView) getView().findViewById(R.id.my_recycler_view);
        ensureButton = (Button) getView().findViewById(R.id.btn_ensure);
        courseName = (TextView) getView().findViewById(R.id.tv_course_name);
        needToPayPrice = (TextView) getView().findViewById(R.id.tv_need_to_pay_price);
        loadingProgress = (ProgressBarCircularIndeterminate) getView().findViewById(R.id.pb_loading);
        totalPriceText = (TextView) getView().findViewById(R.id.tv_total_price_text);
        consigneeInfoLayout = (RelativeLayout) getView().findViewById(R.id.rl_consignee_info);
        addressDivider = getView().findViewById(R.id.v_divider_address);
        packageAddressLayout = (LinearLayout) getView().findViewById(R.id.ll_package_address);
        addAddressText = (TextView) getView().findViewById(R.id.tv_add_address);
        consigneeName = (TextView) getView().findViewById(R.id.tv_consignee);
        consigneeTel = (TextView) getView().findViewById(R.id.tv_consignee_tel);
        consigneeAddress = (TextView) getView().findViewById(R.id.tv_consignee_address);
        rootConsigneeLayout = (RelativeLayout) getView().findViewById(R.id.rl_root_consignee);
        salePriceText = findView(R.id.tv_sale_price);
        buyCountText = findView(R.id.tv_buy_count);
    }

    @Override
    public void showLoading() {
        // The null checks let presenter callbacks arrive before bindViews has run without failing.
        if (loadingProgress == null) {
            return;
        }
        loadingProgress.show();
    }

    @Override
    public void hideLoading() {
        if (loadingProgress == null) {
            return;
        }
        loadingProgress.hide();
    }


    @Override
    public void setPresenter(PayPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showToast(String message) {
        showToast((CharSequence) message);
    }

    @Override
    public void close() {
        dismissAllowingStateLoss();
    }

    @Override
    public void queryPayResult() {
        // Polls the order status through the presenter and makes the dialog non-cancelable so it
        // stays open while the result is pending.
        presenter.queryOrderStatus();
        setCancelable(false);
    }

    @Override
    public void onPayFailed() {
        // isAdded keeps the fail prompt from being shown through getChildFragmentManager once the
        // fragment is detached.
        if (PayDialogFragment.this.isAdded()) {
            showPayFailDialog();
        }
    }

    @Override
    public void onPayUnconfirmed() {
        if (PayDialogFragment.this.isAdded()) {
            showPayFailDialog();
        }
    }

    @Override
    public void onReload() {

    }

    public void showAddress(AddressInfo addressInfo) {
        // The address block is shown in both cases: with an address the consignee fields are
        // filled and the add prompt is hidden; with null only the add prompt is made visible.
        packageAddressLayout.setVisibility(View.VISIBLE);
        if (addressInfo != null) {
            consigneeInfoLayout.setVisibility(View.VISIBLE);
            consigneeName.setText(addressInfo.getUserName());
            consigneeTel.setText(addressInfo.getMobile());
            consigneeAddress.setText(addressInfo.getDispalyAddress());
            addAddressText.setVisibility(View.GONE);
        } else {
            addAddressText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onAddressLoaded(AddressWrapper addressWrapper) {
        if (addressWrapper != null) {
            Log.i(PayDialogFragment.class.getSimpleName(), addressWrapper.toString());
        }
        // A null wrapper is shown the same way as an empty address list.
        List<AddressInfo> items = addressWrapper != null ? addressWrapper.getItems() : null;
        // Only the first address in the list becomes the delivery address.
        if (items != null && items.size() > 0) {
            this.address = items.get(0);
            showAddress(this.address);
        } else {
            showAddress(null);
        }
    }

    @Override
    public void onAccountLoaded(UserAccountInfo userAccountInfo) {
        // The balance always goes to the adapter. The coupon id is taken only when the coupon
        // price is positive, so a zero coupon keeps any earlier userCouponId. The owed amount is
        // then recomputed with the balance switched on.
        if (userAccountInfo != null) {
            balance = userAccountInfo.getBalance();
            adapter.setBalanceDeduction(balance);
            couponPrice = userAccountInfo.getCouponPrice();

            if (couponPrice > 0) {
                userCouponId = userAccountInfo.getUserCouponId();
                adapter.setCouponAmount(couponPrice);
            }

            adapter.notifyDataSetChanged();
            updatePayAmount(true);
        }
    }

    @Override
    public void useCoinPrice() {
        // Turns the balance deduction back on and recomputes the owed amount.
        updatePayAmount(true);
    }


    private void bindListeners() {
        backButton.setOnClickListener(this);
        ensureButton.setOnClickListener(this);
        packageAddressLayout.setOnClickListener(this);
    }


    /**
     * Computes totalPrice and sets up the list. For books the total is sale price times quantity:
     * price 500 and buy count 3 give 1500, and with no price strategy the total stays 0. Otherwise
     * chapter prices are summed: 200 + 300 give 500. totalPrice is not reset first, so fillData
     * must run only once per instance. The full total is shown until onAccountLoaded replaces it
     * with the owed amount.
     */
    private void fillData() {
        totalPriceText.setText(getString(R.string.still_need_to_pay));
        ensureButton.setText(getString(R.string.pay_now));
        headerTitle.setText(getResources().getString(R.string.waiting_for_payment));
        courseName.setText(payInfo.getCourseTitle());
        if (bookPurchased) {
            buyCountText.setText(getString(R.string.book_buy_count, payInfo.getBuyCount()));
            PriceStrategy priceStrategy = payInfo.getPriceStrategy();
            if (priceStrategy != null) {
                int price = priceStrategy.getSalePrice();
                totalPrice = price * payInfo.getBuyCount();
                salePriceText.setText(CommonUtils.getFormatPrice(price));
            }
            salePriceText.setVisibility(View.VISIBLE);
            buyCountText.setVisibility(View.VISIBLE);
        } else {
            for (final Chapter chapter : chapters) {
                totalPrice += chapter.getPrice();
            }
        }

        needToPayPrice.setText(CommonUtils.getFormatPrice(totalPrice));
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        adapter = new PayCatalogAdapter(getActivity(), chapters);
        adapter.setTotalOnly(payInfo.isOpenBank());
        recyclerView.setAdapter(adapter);
        adapter.setPayListener(this);
        adapter.setBalanceCheckListener(this);
        // Account info is requested with the computed total, so this call must follow the price
        // calculation.
        presenter.loadAccountInfo(totalPrice);
    }


    @Override
    public void onClick(View v) {
        // On confirm, books add their quantity to the order. When a package needs delivery, the
        // order is refused with a toast until an address exists.
        if (R.id.btn_back == v.getId()) {
            close();
        } else if (R.id.btn_ensure == v.getId()) {
            OrderInfoRequest request = buildOrderRequest();
            if (bookPurchased) {
                request.setNum(payInfo.getBuyCount());
            }
            if (hasPackage()) {
                if (address == null) {
                    showToast((CharSequence) getString(R.string.please_add_address));
                    return;
                }
                request.setAddressInfo(address);
            }
            submitOrder(request);
        } else if (R.id.ll_package_address == v.getId()) {
            // Any current address is nested as a Bundle inside the intent extra under the same
            // key. The edited address comes back through the UPDATE_PLACE_OF_RECEIPT event, not
            // through an activity result.
            Intent intent = new Intent(getActivity(), PlaceOfReceiptActivity.class);
            if (address != null) {
                Bundle args = new Bundle();
                args.putSerializable(ADDRESS_BUNDLE_KEY, address);
                intent.putExtra(ADDRESS_BUNDLE_KEY, args);
            }
            // Set before leaving for the address page; onResume clears it when the dialog comes
            // back.
            returningFromAddress = true;
            startActivity(intent);
        }
    }

    private boolean returningFromAddress;

    /**
     * 是否是购买试听课，结果返回上个页面
     */
    private void setAuditionResult() {
        // A result code is set on the host only when it is a CourseBuyActivity and the course is
        // an audition course.
        FragmentActivity activity = getActivity();
        if (activity != null && activity instanceof CourseBuyActivity) {
            CourseBuyActivity courseBuyActivity = (CourseBuyActivity) activity;
            if (payInfo.isAuditionCourse()) {
                courseBuyActivity.setResult(1001);
            }
        }
    }

    @NonNull
    private OrderInfoRequest buildOrderRequest() {
        OrderInfoRequest request = new OrderInfoRequest();
        List<Chapter> data = new ArrayList<Chapter>();

        List<Chapter> chapters = payInfo.getChapters();
        if (chapters != null) {
            data.addAll(chapters);
        }
        List<Chapter> freeChpters = payInfo.getFreeChpters();
        if (freeChpters != null) {
            data.addAll(freeChpters);
        }

        List<Long> childIds = new ArrayList<Long>();
        if (!payInfo.isBookShopping() && !chapters.get(0).isAll()) {
            for (final Chapter chapter : data) {
                childIds.add(chapter.getCatalogId());
            }
        }
        request.setResSubIds(childIds);
        request.setResId(payInfo.getCourseId());
        request.setResType(payInfo.getType());
        request.setAmount(totalPrice);
        request.setUserCouponId(userCouponId);
        if (amountCoinEnabled) {
            request.setAmountCoin(balance);
        }
        return request;
    }

    private void submitOrder(final OrderInfoRequest request) {
        // An Alipay selection in the adapter sends "alipay" and anything else sends "weixin". The
        // spinner and the submitting lock are set before createOrder, so options and the confirm
        // button stay locked while the order is in flight.
        request.setPayChannel(adapter.getAliSelected()?"alipay":"weixin");
        loadingProgress.show();
        setSubmitting(true);
        presenter.createOrder(request);
    }


    @Override
    public void onPause() {
        super.onPause();
        // Hides the spinner whenever the fragment pauses; nothing in onResume shows it again.
        hideLoading();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        updatePayAmount(isChecked);
    }

    @ReceiveEvents(name = {"USE_COUPON_PAY"})
    private void modifyCouponPrice(final Coupon coupon) {
        EventBus2.clearStickyEvents(new String[]{"USE_COUPON_PAY"});
        couponPrice = coupon.getPrice();
        userCouponId = coupon.getUserCouponId();
        adapter.setUseCoupon(true);
        adapter.setCouponAmount(couponPrice);
        adapter.notifyDataSetChanged();
        updatePayAmount(amountCoinEnabled);
    }

    @ReceiveEvents(name = {"NO_USE_COUPON_PAY"})
    private void modifyCouponUseStrategy() {
        EventBus2.clearStickyEvents(new String[]{"NO_USE_COUPON_PAY"});
        couponPrice = 0;
        userCouponId = 0;
        adapter.setUseCoupon(false);
        adapter.setCouponAmount(couponPrice);
        adapter.notifyDataSetChanged();
        updatePayAmount(amountCoinEnabled);
    }


    /**
     * Computes the owed amount, clamped at zero. With the balance on: total 1000, balance 300,
     * coupon 200 give 500, while total 1000, balance 900, coupon 200 give 0. With the balance off
     * only the coupon counts: 1000 − 200 = 800. The flag is also stored in amountCoinEnabled for
     * buildOrderRequest.
     */
    private void updatePayAmount(boolean enabled) {
        amountCoinEnabled = enabled;
        adapter.setBalanceUsed(enabled);
        if (enabled) {
            int customCoin = balance;
            if ((customCoin + couponPrice) >= totalPrice) {
                payAmount = 0;
            } else {
                payAmount = totalPrice - customCoin - couponPrice;
            }

        } else {
            if (couponPrice >= totalPrice) {
                payAmount = 0;
            } else {
                payAmount = totalPrice - couponPrice;
            }
        }
        needToPayPrice.setText(CommonUtils.getFormatPrice(payAmount));
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // When the host is CourseBuyActivity, dismissing the dialog finishes that activity as
        // well.
        if (isFromCourseBuy()) {
            getActivity().finish();
        }
    }

    private boolean isFromCourseBuy() {
        return getActivity() != null && getActivity() instanceof CourseBuyActivity;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Hosts other than CourseBuyActivity are told through PAY_DIALOG_RESUME; after that the
        // only work is clearing returningFromAddress.
        if (!isFromCourseBuy())
            EventBus2.postEvent("PAY_DIALOG_RESUME");
        if (returningFromAddress) {
            returningFromAddress = false;
        } else {
            return;
        }
    }

    /**
     * Prompts after a failed or unconfirmed payment, with different text for books and courses.
     * The left button only dismisses the prompt and leaves the payment dialog open; the right
     * button closes the payment dialog.
     */
    private void showPayFailDialog() {
        DialogHelper.showDialog(getChildFragmentManager(), new DialogHelper.DialogBuilder<DialogFragment>() {
            @Override
            public DialogFragment build() {
                final CommonDialogFragment dialog = CommonDialogFragment.newInstance(AppContextHolder
                                .getString(R.string.reminder),
                        AppContextHolder.getString(bookPurchased ? R.string.pay_no_success_book : R.string
                                .pay_no_success_course),
                        AppContextHolder.getString(R.string.yes),
                        AppContextHolder.getString(R.string.no));
                dialog.setCallback(new CommonDialogFragment.ButtonCallback() {
                    @Override
                    public void onLeftBtnCallBack() {
                        dialog.dismissAllowingStateLoss();
                    }

                    @Override
                    public void onRightBtnCallBack() {
                        close();
                    }
                });
                return dialog;
            }
        }, "PAY_NO_SUCESS_DIALOG");
    }

    @Override
    public void refresh() {
        // Ignored while an order is submitting. Otherwise it opens the coupon page with the course
        // id and the full total; the chosen coupon comes back as USE_COUPON_PAY or
        // NO_USE_COUPON_PAY.
        if (submitting)
            return;
        Intent intent = new Intent(getActivity(), CouponActivity.class);
        Bundle bundle = new Bundle();
        bundle.putLong("COURSE_ID", payInfo.getCourseId());
        bundle.putInt("PRICE", totalPrice);
        bundle.putBoolean("IS_FROM_PAY_PAGE", true);
        intent.putExtras(bundle);
        getActivity().startActivity(intent);
    }

    @ReceiveEvents(name = {EVENT_UPDATA_PLACE_OF_RECEIPT})
    private void updataPlaceOfReceipt(final AddressInfo addressInfo) {
        // Replaces the delivery address with the one edited on the address page and shows it.
        EventBus2.clearStickyEvents(new String[]{EVENT_UPDATA_PLACE_OF_RECEIPT});
        PayDialogFragment.this.address = addressInfo;
        showAddress(PayDialogFragment.this.address);
    }

    private boolean submitting;

    @Override
    public void setSubmitting(final boolean submitting) {
        // Locks or unlocks the adapter, the address row and the confirm button together; the null
        // checks allow calls before the views are bound.
        this.submitting = submitting;
        if (adapter != null)
            adapter.setLocked(this.submitting);
        if (packageAddressLayout != null)
            packageAddressLayout.setEnabled(!this.submitting);
        if (ensureButton != null)
            ensureButton.setEnabled(!this.submitting);
    }

    @Override
    public void onPaySuccess(final String orderNo) {
        // isPaySkipped returns false, so the sticky success events are always posted, the second
        // carrying the order number, and the audition result is set before closing.
        if (!isPaySkipped()) {
            EventBus2.postStickyEvent("PAY_SUCCESS");
            EventBus2.postStickyEvent("COURSE_OPEN_SUCCESS", new StringBuilder(orderNo));
            setAuditionResult();
        }
        close();
    }

    @Override
    public void retryOrderQuery() {
        // Polls again with a growing delay: the first retry waits 1000 ms and the second 2000 ms;
        // the third call shows the order error and closes instead. The Runnable is posted through
        // the loadingProgress view.
        retryCount++;
        if (retryCount < 3) {
            loadingProgress.postDelayed(new Runnable() {
                @Override
                public void run() {
                    presenter.queryOrderStatus();
                }
            }, retryCount * 1000);
        } else {
            showOrderError();
        }
    }

    @Override
    public void showOrderError() {
        // Shows a fixed support message and closes the dialog.
        showToast((CharSequence) "订单处理失败,请联系客服~");
        close();
    }


    @Override
    public void onDestroy() {
        // Hosts other than CourseBuyActivity get PAY_DIALOG_FINISH. The presenter null check
        // covers the early dismissal in onBaseCreate, which returns before any presenter is
        // created.
        if (!isFromCourseBuy())
            EventBus2.postEvent("PAY_DIALOG_FINISH");
        if (presenter != null)
            presenter.release();
        super.onDestroy();
    }

    @Override
    public Context getContext() {
        // Returns the host activity, so the result is null once the fragment is detached.
        return getActivity();
    }

    @ReceiveEvents(name = {EVENT_PAY_WECHAT_RESULT})
    private void onWechatPay(final boolean paySucess) {
        // Handles the WeChat payment outcome: it unlocks the controls and clears the sticky event,
        // then polls the order status on success or shows the fail prompt otherwise.
        setSubmitting(false);
        EventBus2.clearStickyEvents(new String[]{EVENT_PAY_WECHAT_RESULT});
        if (paySucess) {
            queryPayResult();
        } else {
            onPayFailed();
        }

    }
    private boolean isPaySkipped() {
        return false;
    }

}
