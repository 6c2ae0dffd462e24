/*
 * Declares the service's binder contract and its hand-written stub and proxy, using the same
 * scheme as UcCallback under its own descriptor. Transaction 1 refreshes the token and 2 updates
 * it, each carrying a callback binder, and 3 returns the current user as a JSON string. The proxy
 * writes arguments in a fixed order and the stub reads them back in that order, so both sides must
 * change together.
 */
package com.nd.uc.authentication.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface UcServiceInterface extends IInterface {

    void refreshToken(UcCallback callback) throws RemoteException;

    void updateToken(UcCallback callback) throws RemoteException;

    String getCurrentUserJson() throws RemoteException;

    public static abstract class UcServiceStub extends Binder implements UcServiceInterface {

        public UcServiceStub() {
            // Lets a client in the same process get this object back from asInterface and call it
            // without parcels.
            attachInterface(this, "com.nd.uc.authentication.service.IUcService");
        }

        public static UcServiceInterface asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }

            IInterface iInterface = binder.queryLocalInterface("com.nd.uc.authentication.service.IUcService");

            if ((iInterface != null) && (iInterface instanceof UcServiceInterface)) {
                return (UcServiceInterface) iInterface;
            }
            // Remote binders are wrapped in a proxy that turns each method into a transact call.
            return new UcServiceProxy(binder);
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {

                case INTERFACE_TRANSACTION:
                    reply.writeString("com.nd.uc.authentication.service.IUcService");
                    return true;

                case 1:
                    data.enforceInterface("com.nd.uc.authentication.service.IUcService");
                    // The callback arrives as a raw binder and is rewrapped; a null binder from
                    // the client becomes a null callback.
                    refreshToken(UcCallback.UcCallbackStub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    // The stub replies as soon as the method returns, which for UcService means
                    // once the work is queued, not finished.
                    return true;

                case 2:
                    data.enforceInterface("com.nd.uc.authentication.service.IUcService");
                    updateToken(UcCallback.UcCallbackStub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;

                case 3:
                    data.enforceInterface("com.nd.uc.authentication.service.IUcService");
                    String userJson = getCurrentUserJson();
                    // Exception status precedes the payload; getCurrentUserJson below reads them
                    // in this same order.
                    reply.writeNoException();
                    reply.writeString(userJson);
                    return  true;

            }
            return super.onTransact(code, data, reply, flags);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static class UcServiceProxy implements UcServiceInterface {

            private IBinder remote;

            UcServiceProxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void refreshToken(UcCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.nd.uc.authentication.service.IUcService");
                    // A null callback is sent as a null binder rather than throwing here.
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    // Flags 0 make this a blocking two-way call that waits for the stub's reply.
                    remote.transact(1, data, reply, 0);

                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void updateToken(UcCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.nd.uc.authentication.service.IUcService");
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    remote.transact(2, data, reply, 0);

                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public String getCurrentUserJson() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.nd.uc.authentication.service.IUcService");
                    // Carries no arguments beyond the interface token; the reply holds the status,
                    // then the JSON string.
                    remote.transact(3, data, reply, 0);

                    // Rethrows any exception the stub recorded before the string is read.
                    reply.readException();
                    String userJson = reply.readString();
                    return userJson;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
