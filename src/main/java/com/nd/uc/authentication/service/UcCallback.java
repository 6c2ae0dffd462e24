/*
 * Defines a two-method Binder callback interface by hand in the AIDL style. The stub receives
 * transactions in the process that implements the callback, and the proxy marshals calls from a
 * process that holds only an IBinder. Both sides must agree on the descriptor string and on
 * transaction codes 1 for onSuccess and 2 for onFailure. Calls are sent with flags 0, so the
 * caller blocks until the callee returns.
 */
package com.nd.uc.authentication.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface UcCallback extends IInterface {

    void onSuccess() throws RemoteException;

    void onFailure() throws RemoteException;

    public abstract static class UcCallbackStub extends Binder implements UcCallback {

        public UcCallbackStub() {
            // Registers this object under the descriptor so queryLocalInterface in the same
            // process returns it directly.
            attachInterface(this, "com.nd.uc.authentication.service.IUcCallback");
        }

        public static UcCallback asInterface(IBinder binder) {
            if(binder == null) {
                return null;
            }

            IInterface iInterface = binder.queryLocalInterface("com.nd.uc.authentication.service.IUcCallback");

            if(iInterface != null && iInterface instanceof UcCallback) {
                return (UcCallback)iInterface;
            }

            // A local match skips marshalling entirely; otherwise calls go through a proxy over
            // the remote binder.
            return new UcCallbackProxy(binder);
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {

                case INTERFACE_TRANSACTION:
                    reply.writeString("com.nd.uc.authentication.service.IUcCallback");
                    return true;

                case 1:
                    // Throws if the sender did not write the same descriptor as its interface
                    // token, rejecting calls meant for another interface.
                    data.enforceInterface("com.nd.uc.authentication.service.IUcCallback");
                    onSuccess();
                    // Marks the reply as clean so the proxy's readException returns normally.
                    reply.writeNoException();
                    return true;

                case 2:
                    data.enforceInterface("com.nd.uc.authentication.service.IUcCallback");
                    onFailure();
                    reply.writeNoException();
                    return true;
            }

            return super.onTransact(code, data, reply, flags);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static class UcCallbackProxy implements UcCallback {

            private IBinder remote;

            UcCallbackProxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void onSuccess() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.nd.uc.authentication.service.IUcCallback");
                    remote.transact(1, data, reply, 0);
                    reply.readException();
                } finally {
                    // Parcels come from a pool, so both are returned in finally even when transact
                    // throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onFailure() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.nd.uc.authentication.service.IUcCallback");
                    remote.transact(2, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
