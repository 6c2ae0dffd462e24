/*
 * Defines a binder callback with two methods, onSuccess and onError, that carry no data and can be
 * called across processes. Stub is the receiving side: asInterface returns the local object when
 * the binder lives in the same process and otherwise wraps it in Proxy. Proxy writes the interface
 * token, sends the matching transaction code and waits for the reply. Stub.onTransact checks that
 * token and passes the call to the implementing subclass.
 */
package com.nd.smartcan.accountclient.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IUcCallback extends IInterface {
    void onSuccess() throws RemoteException;

    void onError() throws RemoteException;

    public static abstract class Stub extends Binder implements IUcCallback {
        private static final String DESCRIPTOR = "com.nd.smartcan.accountclient.service.IUcCallback";
        /**
         * onTransact matches on these values, so a code changed on one side only breaks dispatch.
         */
        static final int TRANSACTION_onSuccess = 1;
        static final int TRANSACTION_onError = 2;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IUcCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // queryLocalInterface finds the object registered by attachInterface in the
            // constructor, so a caller in the same process gets the implementation directly with
            // no parceling.
            IInterface iface = obj.queryLocalInterface(DESCRIPTOR);
            if (iface != null && iface instanceof IUcCallback) {
                return (IUcCallback) iface;
            }
            return new IUcCallback.Stub.Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // Answers the binder framework's descriptor query.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_onSuccess: {
                    // enforceInterface rejects a parcel whose leading token is not DESCRIPTOR, the
                    // token Proxy writes first.
                    data.enforceInterface(DESCRIPTOR);
                    this.onSuccess();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onError: {
                    data.enforceInterface(DESCRIPTOR);
                    this.onError();
                    reply.writeNoException();
                    return true;
                }
            }
            // Any other code falls through to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IUcCallback {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            public void onSuccess() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Flag 0 makes this a blocking call; readException rethrows an exception the
                    // remote side wrote in place of writeNoException.
                    mRemote.transact(Stub.TRANSACTION_onSuccess, data, reply, 0);
                    reply.readException();
                } finally {
                    // Parcels are recycled in finally so they go back to the pool even when
                    // transact throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            public void onError() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_onError, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
