package com.nd.android.lesson.view.pay;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import cn.xiaoneng.model.TrailParams;

import com.nd.android.lesson.R;
import com.nd.android.lesson.model.AddressWrapper;
import com.nd.android.lesson.model.OrderInfoRequest;
import com.nd.android.lesson.model.OrderInfoResponse;
import com.nd.android.lesson.model.UserAccountInfo;
import com.nd.android.lesson.service.api.AppClient;
import com.nd.android.lesson.service.api.facade.AddressApi;
import com.nd.android.lesson.service.api.facade.OrderApi;
import com.nd.hy.android.commons.bus.EventBus2;
import com.nd.hy.android.hermes.assist.base.BizException;
import com.nd.hy.android.hermes.assist.base.BaseConfig;
import com.nd.hy.android.hermes.assist.util.CounselChatUtils;
import com.nd.hy.android.hermes.frame.base.AppContextHolder;
import com.nd.paysdk.Pay;
import com.nd.paysdk.PayCallBack;
import com.nd.paysdk.model.ChargeInfo;
import com.nd.paysdk.model.PayState;
import com.nd.smartcan.commons.util.language.StringUtils;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func0;
import rx.schedulers.Schedulers;

/**
 * Drives the pay page: loads addresses and account info, creates an order, hands the pay string to
 * the payment SDK and maps its result back onto the view. All view calls happen on the main
 * thread.
 */
public class PayPresenter {

    private final int initialState = -1;
    private PayContract.View view;
    /**
     * Set only when createOrder succeeds with a non-null response; queryOrderStatus dereferences
     * it, so it must not be called before that.
     */
    private OrderInfoResponse orderInfo;
    private long courseId;

    public PayPresenter(PayContract.View view, long courseId) {
        this.view = view;
        this.courseId = courseId;
        view.setPresenter(this);
    }

    public void release() {
    }

    public void loadAddress() {
        view.showLoading();
        AddressApi.getAddresses()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<AddressWrapper>() {
                    @Override
                    public void call(AddressWrapper wrapper) {
                        view.hideLoading();
                        view.showAddress(wrapper);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        view.hideLoading();
                    }
                });
    }

    public void loadAccountInfo(final int type) {
        view.showLoading();
        // Deferred so the blocking getAccountInfo call runs on the io scheduler rather than on the
        // caller's thread.
        Observable.defer(new Func0<Observable<UserAccountInfo>>() {
            @Override
            public Observable<UserAccountInfo> call() {
                try {
                    return Observable.just(OrderApi.getAccountInfo(courseId, type));
                } catch (BizException e) {
                    e.printStackTrace();
                }
                // On BizException this returns null from defer, which RxJava reports as an error,
                // so the failure callback still hides loading and reports the failure.
                return null;
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<UserAccountInfo>() {
                    @Override
                    public void call(UserAccountInfo accountInfo) {
                        view.hideLoading();
                        view.showAccountInfo(accountInfo);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        view.hideLoading();
                        view.onLoadAccountInfoFailed();
                    }
                });
    }

    public void createOrder(OrderInfoRequest orderInfoRequest) {
        view.showLoading();
        // The paying flag stays true across the SDK round trip and is cleared on every terminal
        // path: already paid, empty pay info, success, failure, cancel or request error.
        view.setPaying(true);
        OrderApi.createOrderRx(orderInfoRequest)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<OrderInfoResponse>() {
                    @Override
                    public void call(OrderInfoResponse orderInfoResponse) {
                        if (orderInfoResponse != null) {
                            orderInfo = orderInfoResponse;
                            // Status 1 means the order is already paid, so the SDK step is skipped
                            // and the success page and order detail open directly.
                            if (orderInfoResponse.getOrderStatus() == 1) {
                                view.hideLoading();
                                view.setPaying(false);
                                openPaySuccessPage();
                                view.showMessage(AppContextHolder.getString(R.string.pay_success));
                                view.openOrderDetail(orderInfo.getOrderId());
                                return;
                            }
                            openWaitPayPage(orderInfoResponse);
                            // A null response falls through both branches, leaving loading shown
                            // and the paying flag set.
                            startPay(orderInfoResponse.getSimpleResult());
                        }
                    }

                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                    	view.setPaying(false);
                        view.hideLoading();
                        String msg = throwable.getMessage();
                        // Messages containing the network string are only shown; any other error
                        // also asks for the latest course info to be refreshed and reports order
                        // failure.
                        if (!StringUtils.isEmpty(msg) && msg.contains(AppContextHolder.getString(R.string.net))) {
                            view.showMessage(msg);
                        } else {
                        	view.showMessage(msg);
                            EventBus2.post("UPDATE_LATEST_COURSE_INFO");
                            view.onCreateOrderFailed();
                        }
                    }
                });
    }

    public void queryOrderStatus() {
        view.showLoading();
        // Status 0 leaves loading visible so the view can retry; 1 opens the detail, -1 reports a
        // closed order. Any other value leaves loading visible. A request error still opens the
        // order detail.
        AppClient.INSTANCE.getRxApi().queryOrder(orderInfo.getOrderId(), true)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<OrderInfoResponse>() {
                    @Override
                    public void call(OrderInfoResponse orderInfoResponse) {
                        int orderStatus = orderInfoResponse.getOrderStatus();
                        if (orderStatus == 0) {
                            view.onOrderUnpaid();
                        } else if (orderStatus == 1) {
                            view.hideLoading();
                            view.openOrderDetail(orderInfo.getOrderId());
                        } else if (orderStatus == -1) {
                            view.hideLoading();
                            view.onOrderClosed();
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        view.hideLoading();
                        view.openOrderDetail(orderInfo.getOrderId());
                    }
                });
    }


    private void startPay(final String payInfo) {

        // An empty pay string means the order cannot be paid, so the paying state is undone before
        // returning.
        if (TextUtils.isEmpty(payInfo)) {
            view.setPaying(false);
            view.hideLoading();
            view.showMessage("订单创建失败");
            return;
        }

        // doPay runs on a new thread; its callback may arrive off the main thread, so the result
        // is posted through messageHandler instead of touching the view.
        new Thread(new Runnable() {
            public void run() {

                Pay.doPay(view.getContext(), payInfo, new PayCallBack() {
                    @Override
                    public void onComplete(ChargeInfo chargeInfo, PayState payState, int code, String msg) {
                        Message message = Message.obtain();
                        // what = 1 is the only code messageHandler acts on; the SDK message text
                        // travels in the bundle under "msg".
                        message.what = 1;
                        message.obj = payState;
                        Bundle bundle = new Bundle();
                        bundle.putString("msg", msg);
                        message.setData(bundle);
                        messageHandler.sendMessage(message);
                    }
                });
            }
        }).start();
    }


    /**
     * Created when the presenter is constructed, so it binds to that thread's Looper; the
     * presenter must be built on the main thread for view updates to be legal.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Loading is hidden for every message, including the Paying state, which keeps the
            // paying flag set.
            view.hideLoading();
            if (msg.what == 1) {
                PayState state = (PayState) msg.obj;
                String message = msg.getData().getString("msg");

                if (state == PayState.Success) {
                    view.setPaying(false);
                    openPaySuccessPage();
                    view.showMessage(AppContextHolder.getString(R.string.pay_success));
                    view.onPaySuccess();
                } else if (state == PayState.Fail) {
                    Log.d("PayPresenter", "pay fail message =  " + message);
                    view.setPaying(false);
                    view.showMessage(message);
                    view.onPayFail();
                } else if (state == PayState.Cancel) {
                	view.setPaying(false);
                    view.showMessage("取消支付");
                    view.onPayCancel();
                } else if (state == PayState.Paying) {
                    view.showMessage(AppContextHolder.getString(R.string.is_paying));
                    view.onPaying();
                }
            }
        }
    };

    /**
     * @param response
     * 打开预支付页
     */
    private void openWaitPayPage(OrderInfoResponse response) {
        TrailParams trialParams = new TrailParams();
        trialParams.ttl = AppContextHolder.getString(R.string.wait_pay_page);
        // Example: with courseId 42 the path appended to WEB_URL is "/course/42/pay".
        trialParams.url = BaseConfig.WEB_URL + "/course/" + courseId +  "/pay";
        trialParams.orderId = response.getOrderId();
        trialParams.orderPrice = String.valueOf(response.getAmount());
        CounselChatUtils.startAction(trialParams);
    }

    /**
     *
     * 打开支付成功页
     */
    private void openPaySuccessPage() {
        TrailParams trialParams = new TrailParams();
        trialParams.ttl = AppContextHolder.getString(com.nd.hy.android.hermes.assist.R.string.pay_success_page);
        trialParams.url = BaseConfig.WEB_URL + "/course/" + courseId + "/paysuccess";
        CounselChatUtils.startAction(trialParams);
    }

}
