/*
 * Defines a Binder callback with three one-way-looking but synchronous notifications. Stub runs on
 * the receiving side: it checks the interface token, decodes each transaction code and calls the
 * matching abstract method. Proxy runs on the sending side and marshals the same codes, so both
 * sides must share DESCRIPTOR and the code numbers. asInterface returns the local Stub when the
 * binder lives in the same process, and otherwise wraps the binder in a Proxy.
 */
package com.teltario.maxxaudio.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ICallback extends IInterface {
    public void closeAudioWizardView()
        throws RemoteException;

    public void updateAudioWizardView()
        throws RemoteException;

    public void updateHiResCover(boolean hires)
        throws RemoteException;

    public static abstract class Stub extends Binder implements ICallback
    {
        /**
         * Written as the interface token by Proxy and checked by enforceInterface in Stub; a
         * different string on either side makes every call fail.
         */
        private static final String DESCRIPTOR = "com.teltario.maxxaudio.aidl.ICallback";
        /**
         * The codes do not follow declaration order, so both ends must be built from these same
         * constants.
         */
        static final int TRANSACTION_updateAudioWizardView = 1;
        static final int TRANSACTION_closeAudioWizardView = 2;
        static final int TRANSACTION_updateHiResCover = 3;

        public Stub()
        {
            // Registers this object so that queryLocalInterface in asInterface finds it within the
            // same process and skips the Proxy.
            attachInterface(this, DESCRIPTOR);
        }

        public static ICallback asInterface(IBinder iBinder)
        {
            if(iBinder == null)
                return null;
            IInterface iInterface;
            iInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            if(iInterface == null || !(iInterface instanceof ICallback))
                return new Proxy(iBinder);
            else
                return (ICallback)iInterface;
        }

        public IBinder asBinder()
        {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
            throws RemoteException
        {
            // Every case this class handles returns true, and unknown codes go to Binder's default
            // handling.
            boolean handled = true;
            switch(code)
            {
                default:
                    return super.onTransact(code, data, reply, flags);

                // interface descriptor query
                case 1598968902:
                    reply.writeString(DESCRIPTOR);
                    return handled;

                case TRANSACTION_updateAudioWizardView:
                {
                    // Rejects a parcel whose token does not match DESCRIPTOR before any argument
                    // is read.
                    data.enforceInterface(DESCRIPTOR);
                    updateAudioWizardView();
                    reply.writeNoException();
                    return handled;
                }

                case TRANSACTION_closeAudioWizardView:
                {
                    data.enforceInterface(DESCRIPTOR);
                    closeAudioWizardView();
                    reply.writeNoException();
                    return handled;
                }

                case TRANSACTION_updateHiResCover:
                {
                    data.enforceInterface(DESCRIPTOR);
                    // The boolean travels as an int, and any non-zero value reads as true,
                    // matching the 1 or 0 that Proxy writes.
                    updateHiResCover(data.readInt() != 0);
                    reply.writeNoException();
                    return handled;
                }
            }
        }

        private static class Proxy
            implements ICallback
        {

            private IBinder mRemote;

            public IBinder asBinder() {
                return this.mRemote;
            }

            /**
             * The -1 tells call to write no argument, which is valid because this transaction
             * carries none.
             */
            public void updateAudioWizardView() throws RemoteException {
                call(TRANSACTION_updateAudioWizardView, -1);
            }

            public void closeAudioWizardView() throws RemoteException {
                call(TRANSACTION_closeAudioWizardView, -1);
            }

            public void updateHiResCover(boolean hires) throws RemoteException {
                call(TRANSACTION_updateHiResCover, hires ? 1 : 0);
            }

            // Sends one transaction, with an int argument when arg is not negative
            private void call(int code, int arg) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    // The token goes first because Stub's enforceInterface reads it before any
                    // argument.
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (arg >= 0)
                        data.writeInt(arg);
                    // Flags 0 make the call synchronous, so it waits for the receiver to finish
                    // and fill the reply.
                    this.mRemote.transact(code, data, reply, 0);
                    // Rethrows any exception the receiving side wrote into the reply.
                    reply.readException();
                } finally {
                    // Both parcels are recycled even when the transaction or readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }
        }
    }
}
