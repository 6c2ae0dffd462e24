/*
 * Binder IPC callback through which a push server sends events to a client: the device token,
 * messages, upstream receipts, shadow updates, service status and shutdown. It follows the AIDL
 * Stub/Proxy pattern. The client extends Stub and implements the callbacks. A caller turns the
 * IBinder it receives into the interface with asInterface, which returns the object itself when it
 * lives in the same process and a Proxy otherwise. Proxy writes the interface token and the
 * arguments into a Parcel and calls transact with a fixed code. Stub.onTransact checks the token,
 * reads the arguments in the same order, runs the method and writes the reply. Codes and argument
 * order must match on both sides. onPushMessage is the only call that returns a value and also
 * sends its arrays back to the caller.
 */
package com.nd.sdp.adhoc.push;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Server 端往Client端推送消息的回调方法。
 */

public interface IPushSdkCallback extends IInterface {

    /** 获取设备的DeviceToken */
    void onPushDeviceToken(String sDeviceToken) throws RemoteException;

    /**
     * 处理消息
     *
     * @param sMessageId   消息ID
     * @param nHeader1     消息头
     * @param bMessage1    消息体
     * @param vMetaKeys    Meta信息的键
     * @param vMetaVals    Meta信息的值
     */

    byte[] onPushMessage(String sMessageId,int nHeader1, byte[] bMessage1, long nHeader2, long bMessage2, byte[] bReserved, String[] vMetaKeys, String[] vMetaVals) throws RemoteException;

    /**
     * 上行消息回执
     *
     * @param sMessageId    消息回执的消息ID
     * @param nCode         回执码
     */
    void onPushUpstreamSent(String sMessageId, int nCode) throws RemoteException;

    /**
     * Shadow更新消息
     *
     * @param sProperties  Shadow列表
     */
    void onPushShadowUpdated(String sProperties) throws RemoteException;

    /**
     * 服务运行状态
     *
     * @param bStatus  运行状态
     */
    void onPushStatus(boolean bStatus) throws RemoteException;

    /**
     * 收到Server端的操作下线消息
     */
    void onPushShutdown() throws RemoteException;

    /** Local-side Binder implementation */
    abstract class Stub extends Binder implements IPushSdkCallback {
        /**
         * Must equal the literal used in attachInterface, in every writeInterfaceToken and in
         * every enforceInterface. If the token does not match, enforceInterface throws
         * SecurityException.
         */
        private static final java.lang.String DESCRIPTOR = "com.nd.sdp.adhoc.push.IPushSdkCallback";
        /**
         * Each code is FIRST_CALL_TRANSACTION plus the method's index. Proxy and Stub share these
         * constants, so renumbering one breaks communication with any peer still using the present
         * numbers.
         */
        static final int TRANSACTION_onPushDeviceToken = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_onPushMessage = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_onPushUpstreamSent = (IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_onPushShadowUpdated = (IBinder.FIRST_CALL_TRANSACTION + 3);
        static final int TRANSACTION_onPushStatus = (IBinder.FIRST_CALL_TRANSACTION + 4);
        static final int TRANSACTION_onPushShutdown = (IBinder.FIRST_CALL_TRANSACTION + 5);

        public Stub() {
            // Registers this object as the local interface under the descriptor, so
            // queryLocalInterface in asInterface finds it for callers in the same process.
            this.attachInterface(this, "com.nd.sdp.adhoc.push.IPushSdkCallback");
        }

        public static IPushSdkCallback asInterface(IBinder obj) {
            // A null binder yields null rather than a Proxy.
            if(obj == null) {
                return null;
            } else {
                IInterface iin = obj.queryLocalInterface("com.nd.sdp.adhoc.push.IPushSdkCallback");
                // In the same process the object is called directly with no Parcels. A remote
                // binder is wrapped in a Proxy that marshals each call.
                return iin != null && iin instanceof IPushSdkCallback?(IPushSdkCallback)iin:new Proxy(obj);
            }
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            byte[] message1;
            String[] metaKeys;
            String[] metaVals;

            switch(code) {
                case TRANSACTION_onPushDeviceToken:
                    // Rejects a parcel whose leading token differs from the descriptor before any
                    // argument is read.
                    data.enforceInterface("com.nd.sdp.adhoc.push.IPushSdkCallback");
                    this.onPushDeviceToken(data.readString());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onPushMessage:
                    data.enforceInterface("com.nd.sdp.adhoc.push.IPushSdkCallback");
                    // Reads must follow Proxy.onPushMessage's write order exactly: string, int,
                    // byte array, long, long, byte array, string array, string array. One step out
                    // of order shifts every value after it.
                    String messageId = data.readString();
                    int header1 = data.readInt();
                    message1 = data.createByteArray();
                    long header2 = data.readLong();
                    long message2 = data.readLong();
                    byte[] reserved = data.createByteArray();
                    metaKeys = data.createStringArray();
                    metaVals = data.createStringArray();
                    byte[] result = this.onPushMessage(messageId, header1, message1, header2, message2, reserved, metaKeys, metaVals);
                    // After the no-exception marker come the result and then the four arrays, so
                    // changes the implementation makes to those arrays reach the caller. Proxy
                    // reads them back in this same order.
                    reply.writeNoException();
                    reply.writeByteArray(result);
                    reply.writeByteArray(message1);
                    reply.writeByteArray(reserved);
                    reply.writeStringArray(metaKeys);
                    reply.writeStringArray(metaVals);
                    return true;
                case TRANSACTION_onPushUpstreamSent:
                    data.enforceInterface("com.nd.sdp.adhoc.push.IPushSdkCallback");
                    this.onPushUpstreamSent(data.readString(), data.readInt());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onPushShadowUpdated:
                    data.enforceInterface("com.nd.sdp.adhoc.push.IPushSdkCallback");
                    this.onPushShadowUpdated(data.readString());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onPushStatus:
                    data.enforceInterface("com.nd.sdp.adhoc.push.IPushSdkCallback");
                    // The boolean travels as an int: Proxy writes 1 or 0, and any nonzero value
                    // reads as true.
                    boolean status = 0 != data.readInt();
                    this.onPushStatus(status);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onPushShutdown:
                    data.enforceInterface("com.nd.sdp.adhoc.push.IPushSdkCallback");
                    this.onPushShutdown();
                    reply.writeNoException();
                    return true;
                // Answers the standard descriptor query with the interface name, and no token
                // check is needed here.
                case IBinder.INTERFACE_TRANSACTION:
                    reply.writeString("com.nd.sdp.adhoc.push.IPushSdkCallback");
                    return true;
            }
            // Codes not handled above go to Binder's default handling, which returns false for
            // codes it does not know.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IPushSdkCallback {
            /**
             * The remote binder that every call below is sent to.
             */
            private IBinder mRemote;

            Proxy(IBinder obj) {
                this.mRemote = obj;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return "com.nd.sdp.adhoc.push.IPushSdkCallback";
            }

            public void onPushDeviceToken(String sDeviceToken) throws RemoteException {
                // Each call takes two pooled Parcels and recycles both in finally, even when
                // transact or readException throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken("com.nd.sdp.adhoc.push.IPushSdkCallback");
                    _data.writeString(sDeviceToken);
                    // Flags of 0 make this a blocking two-way call, so it returns only after the
                    // remote onTransact has written its reply.
                    this.mRemote.transact(TRANSACTION_onPushDeviceToken, _data, _reply, 0);
                    // Rethrows any exception the remote side wrote into the reply. After
                    // writeNoException it returns without throwing.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }

            public byte[] onPushMessage(String sMessageId,int nHeader1, byte[] bMessage1, long nHeader2, long bMessage2, byte[] bReserved,
                                        String[] vMetaKeys, String[] vMetaVals) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                byte[] _result;
                try {
                    _data.writeInterfaceToken("com.nd.sdp.adhoc.push.IPushSdkCallback");
                    _data.writeString(sMessageId);
                    _data.writeInt(nHeader1);
                    _data.writeByteArray(bMessage1);
                    _data.writeLong(nHeader2);
                    _data.writeLong(bMessage2);
                    _data.writeByteArray(bReserved);
                    _data.writeStringArray(vMetaKeys);
                    _data.writeStringArray(vMetaVals);
                    // Blocking call; the reply parcel is filled before the reads below run.
                    this.mRemote.transact(TRANSACTION_onPushMessage, _data, _reply, 0);
                    _reply.readException();
                    // The result is read first, then the four returned arrays are copied into the
                    // caller's arrays in place. These reads require the returned lengths to equal
                    // the lengths of the passed arrays.
                    _result = _reply.createByteArray();
                    _reply.readByteArray(bMessage1);
                    _reply.readByteArray(bReserved);
                    _reply.readStringArray(vMetaKeys);
                    _reply.readStringArray(vMetaVals);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return _result;
            }

            public void onPushUpstreamSent(String sMessageId, int nCode) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken("com.nd.sdp.adhoc.push.IPushSdkCallback");
                    _data.writeString(sMessageId);
                    _data.writeInt(nCode);
                    this.mRemote.transact(TRANSACTION_onPushUpstreamSent, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }

            public void onPushShadowUpdated(String sProperties) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken("com.nd.sdp.adhoc.push.IPushSdkCallback");
                    _data.writeString(sProperties);
                    this.mRemote.transact(TRANSACTION_onPushShadowUpdated, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }

            public void onPushStatus(boolean bStatus) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken("com.nd.sdp.adhoc.push.IPushSdkCallback");
                    // Written as 1 or 0 to match the nonzero test in Stub.onTransact.
                    _data.writeInt(bStatus ? 1 : 0);
                    this.mRemote.transact(TRANSACTION_onPushStatus, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }

            public void onPushShutdown() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken("com.nd.sdp.adhoc.push.IPushSdkCallback");
                    // Only the interface token is sent, because the call takes no arguments.
                    this.mRemote.transact(TRANSACTION_onPushShutdown, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }
        }
    }
}
