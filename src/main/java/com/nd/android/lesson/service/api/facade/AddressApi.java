/*
 * Exposes the payment address list as an Observable by delegating straight to the shared client's
 * reactive API.
 */
package com.nd.android.lesson.service.api.facade;

import com.nd.android.lesson.model.AddressWrapper;
import com.nd.android.lesson.service.api.AppClient;

import rx.Observable;

public class AddressApi {

    public static Observable<AddressWrapper> getAddresses() {
        return AppClient.INSTANCE.getRxApi().getPayAddressList();
    }
}
