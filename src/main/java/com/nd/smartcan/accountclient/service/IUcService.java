/*
 * Defines the binder interface of the account service: two requests that take an IUcCallback to
 * report their outcome, and one that returns the current user as a string. Proxy writes each call
 * into a Parcel, passes the callback as a binder object and blocks on transact. Stub.onTransact
 * reads the parcel in the same order, rebuilds the callback with IUcCallback.Stub.asInterface and
 * calls the implementation. The transaction codes and the read and write order on both sides must
 * stay in step.
 */
package com.nd.smartcan.accountclient.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IUcService extends IInterface {
    void refreshToken(IUcCallback ucCallback) throws RemoteException;

    void updateServerTime(IUcCallback ucCallback) throws RemoteException;

    String getCurrentUser() throws RemoteException;

    public static abstract class Stub extends Binder implements IUcService {
        private static final String DESCRIPTOR = "com.nd.smartcan.accountclient.service.IUcService";
        static final int TRANSACTION_refreshToken = 1;
        static final int TRANSACTION_updateServerTime = 2;
        /**
         * These codes must match what Proxy sends; they start at 1 as in IUcCallback, and each
         * interface's onTransact only sees its own codes.
         */
        static final int TRANSACTION_getCurrentUser = 3;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder yields null, and a binder in the same process yields the local
         * implementation instead of a Proxy.
         */
        public static IUcService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iface = obj.queryLocalInterface(DESCRIPTOR);
            if (iface != null && iface instanceof IUcService) {
                return (IUcService) iface;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_refreshToken: {
                    data.enforceInterface(DESCRIPTOR);
                    IUcCallback callback;
                    // A null binder sent by Proxy comes back here as a null callback, because
                    // asInterface returns null for null, and it is passed on to the implementation
                    // as is.
                    callback = IUcCallback.Stub.asInterface(data.readStrongBinder());
                    this.refreshToken(callback);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_updateServerTime: {
                    data.enforceInterface(DESCRIPTOR);
                    IUcCallback callback;
                    callback = IUcCallback.Stub.asInterface(data.readStrongBinder());
                    this.updateServerTime(callback);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getCurrentUser: {
                    data.enforceInterface(DESCRIPTOR);
                    String jsonCurrentUser = getCurrentUser();
                    // writeNoException must come before the string, since Proxy reads the
                    // exception header before it reads the result.
                    reply.writeNoException();
                    reply.writeString(jsonCurrentUser);
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IUcService {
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

            public void refreshToken(IUcCallback ucCallback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // A null callback is sent as a null binder rather than failing on the calling
                    // side.
                    data.writeStrongBinder(ucCallback != null ? ucCallback.asBinder() : null);
                    mRemote.transact(Stub.TRANSACTION_refreshToken, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void updateServerTime(IUcCallback ucCallback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeStrongBinder(ucCallback != null ? ucCallback.asBinder() : null);
                    mRemote.transact(Stub.TRANSACTION_updateServerTime, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public String getCurrentUser() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                String result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getCurrentUser, data, reply, 0);
                    reply.readException();
                    // The string is read only after readException confirms the remote call did not
                    // fail, and it is returned after both parcels are recycled.
                    result = reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }
        }
    }
}
