package com.nd.android.lesson.view.pay;

import android.content.Context;

import com.nd.android.lesson.model.AddressWrapper;
import com.nd.android.lesson.model.UserAccountInfo;

/**
 * The pay page's view as PayPresenter drives it (PayDialogFragment implements it).
 */
public interface PayContract {

    interface View {

        void setPresenter(PayPresenter presenter);

        Context getContext();

        void showLoading();

        void hideLoading();

        void showToast(String message);

        void close();

        void onAddressLoaded(AddressWrapper addressWrapper);

        void onAccountLoaded(UserAccountInfo userAccountInfo);

        /** The account could not be loaded: the amount is worked out without balance or coupon. */
        void useCoinPrice();

        void setSubmitting(boolean submitting);

        /** The payment SDK reported success: the order status is checked with the server. */
        void queryPayResult();

        void onPayFailed();

        void onPayUnconfirmed();

        void onReload();

        /** The order is paid. */
        void onPaySuccess(String orderNo);

        /** The order is not paid yet: ask again a little later. */
        void retryOrderQuery();

        void showOrderError();
    }
}
