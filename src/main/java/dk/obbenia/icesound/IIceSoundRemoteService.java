/*
 * Defines a Binder interface to the ICE sound service with fifteen operations: mode and path,
 * equalizer band gain, dialog, bass, treble and loudness settings, and their getters. Stub decodes
 * each transaction in one switch and calls the abstract method. Proxy encodes every call through a
 * single helper that writes int arguments before float ones. Codes 1 to 10 reply with an int
 * status or value, and codes 11 to 15 reply with a float; both Stub and callers rely on that
 * split.
 */
package dk.obbenia.icesound;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IIceSoundRemoteService extends IInterface {
    public int getMode()
        throws RemoteException;

    public int getPath()
        throws RemoteException;

    public int setMode(int mode)
        throws RemoteException;

    public int setPath(int path)
        throws RemoteException;

    public int setModeAndPath(int mode, int path)
        throws RemoteException;

    public int setFreqBandandGain(int freqBand, float levelDB, float enable, float q)
        throws RemoteException;

    public int setDialogEnhancerLevel(float levelDB, float enable)
        throws RemoteException;

    public int setSmartBassLevel(float levelDB, float enable)
        throws RemoteException;

    public int setSmartTrebleLevel(float levelDB, float enable)
        throws RemoteException;

    public int setLoudnessLevel(float enable)
        throws RemoteException;

    public float getFreqBandandGain(int freqBand)
        throws RemoteException;

    public float getDialogEnhancerLevel()
        throws RemoteException;

    public float getSmartBassLevel()
        throws RemoteException;

    public float getSmartTrebleLevel()
        throws RemoteException;

    public float getLoudnessLevel()
        throws RemoteException;

    public static abstract class Stub extends Binder implements IIceSoundRemoteService
    {
        private static final String DESCRIPTOR = "dk.obbenia.icesound.IIceSoundRemoteService";
        /**
         * The codes are contiguous from 1 to 15. onTransact's range check and its int-or-float
         * reply choice depend on this numbering, so a new method must keep int replies below 11
         * and float replies at 11 or above.
         */
        static final int TRANSACTION_getMode = 1;
        static final int TRANSACTION_getPath = 2;
        static final int TRANSACTION_setMode = 3;
        static final int TRANSACTION_setPath = 4;
        static final int TRANSACTION_setModeAndPath = 5;
        static final int TRANSACTION_setFreqBandandGain = 6;
        static final int TRANSACTION_setDialogEnhancerLevel = 7;
        static final int TRANSACTION_setSmartBassLevel = 8;
        static final int TRANSACTION_setSmartTrebleLevel = 9;
        static final int TRANSACTION_setLoudnessLevel = 10;
        static final int TRANSACTION_getFreqBandandGain = 11;
        static final int TRANSACTION_getDialogEnhancerLevel = 12;
        static final int TRANSACTION_getSmartBassLevel = 13;
        static final int TRANSACTION_getSmartTrebleLevel = 14;
        static final int TRANSACTION_getLoudnessLevel = 15;

        public Stub()
        {
            attachInterface(this, DESCRIPTOR);
        }

        public static IIceSoundRemoteService asInterface(IBinder iBinder)
        {
            if(iBinder == null)
                return null;
            IInterface iInterface;
            iInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            if(iInterface == null || !(iInterface instanceof IIceSoundRemoteService))
                return new Proxy(iBinder);
            else
                return (IIceSoundRemoteService)iInterface;
        }

        public IBinder asBinder()
        {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
            throws RemoteException
        {
            // The descriptor query is answered before the range check, since its code lies outside
            // 1 to 15.
            if(code == 1598968902)
            {
                // interface descriptor query
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // Codes outside this interface's range go to Binder's default handling without a token
            // check.
            if(code < TRANSACTION_getMode || code > TRANSACTION_getLoudnessLevel)
                return super.onTransact(code, data, reply, flags);

            data.enforceInterface(DESCRIPTOR);
            // Each case sets only one of these; the other stays 0 and is not written.
            int intResult = 0;
            float floatResult = 0;
            switch(code)
            {
                case TRANSACTION_getMode:
                    intResult = getMode();
                    break;
                case TRANSACTION_getPath:
                    intResult = getPath();
                    break;
                case TRANSACTION_setMode:
                    intResult = setMode(data.readInt());
                    break;
                case TRANSACTION_setPath:
                    intResult = setPath(data.readInt());
                    break;
                case TRANSACTION_setModeAndPath:
                    // Arguments are read in the order Proxy writes them, so mode comes before
                    // path.
                    intResult = setModeAndPath(data.readInt(), data.readInt());
                    break;
                case TRANSACTION_setFreqBandandGain:
                    // The int band precedes the three floats because Proxy writes all ints first,
                    // which here matches the parameter order.
                    intResult = setFreqBandandGain(data.readInt(), data.readFloat(), data.readFloat(), data.readFloat());
                    break;
                case TRANSACTION_setDialogEnhancerLevel:
                    intResult = setDialogEnhancerLevel(data.readFloat(), data.readFloat());
                    break;
                case TRANSACTION_setSmartBassLevel:
                    intResult = setSmartBassLevel(data.readFloat(), data.readFloat());
                    break;
                case TRANSACTION_setSmartTrebleLevel:
                    intResult = setSmartTrebleLevel(data.readFloat(), data.readFloat());
                    break;
                case TRANSACTION_setLoudnessLevel:
                    intResult = setLoudnessLevel(data.readFloat());
                    break;
                case TRANSACTION_getFreqBandandGain:
                    floatResult = getFreqBandandGain(data.readInt());
                    break;
                case TRANSACTION_getDialogEnhancerLevel:
                    floatResult = getDialogEnhancerLevel();
                    break;
                case TRANSACTION_getSmartBassLevel:
                    floatResult = getSmartBassLevel();
                    break;
                case TRANSACTION_getSmartTrebleLevel:
                    floatResult = getSmartTrebleLevel();
                    break;
                case TRANSACTION_getLoudnessLevel:
                    floatResult = getLoudnessLevel();
                    break;
            }
            reply.writeNoException();
            // For example, setLoudnessLevel (10) replies with an int, while getFreqBandandGain
            // (11) replies with a float.
            if(code >= TRANSACTION_getFreqBandandGain)
                reply.writeFloat(floatResult);
            else
                reply.writeInt(intResult);
            return true;
        }

        private static class Proxy
            implements IIceSoundRemoteService
        {

            private IBinder mRemote;

            public IBinder asBinder() {
                return this.mRemote;
            }

            public int getMode() throws RemoteException {
                // Empty arrays mean the parcel carries only the interface token.
                return transact(TRANSACTION_getMode, new int[0], new float[0]).readInt();
            }

            public int getPath() throws RemoteException {
                return transact(TRANSACTION_getPath, new int[0], new float[0]).readInt();
            }

            public int setMode(int mode) throws RemoteException {
                return transact(TRANSACTION_setMode, new int[]{mode}, new float[0]).readInt();
            }

            public int setPath(int path) throws RemoteException {
                return transact(TRANSACTION_setPath, new int[]{path}, new float[0]).readInt();
            }

            public int setModeAndPath(int mode, int path) throws RemoteException {
                return transact(TRANSACTION_setModeAndPath, new int[]{mode, path}, new float[0]).readInt();
            }

            public int setFreqBandandGain(int freqBand, float levelDB, float enable, float q) throws RemoteException {
                // The band goes in the int array and the rest in the float array. The wire order
                // equals the parameter order only because the int parameter comes first.
                return transact(TRANSACTION_setFreqBandandGain, new int[]{freqBand}, new float[]{levelDB, enable, q}).readInt();
            }

            public int setDialogEnhancerLevel(float levelDB, float enable) throws RemoteException {
                return transact(TRANSACTION_setDialogEnhancerLevel, new int[0], new float[]{levelDB, enable}).readInt();
            }

            public int setSmartBassLevel(float levelDB, float enable) throws RemoteException {
                return transact(TRANSACTION_setSmartBassLevel, new int[0], new float[]{levelDB, enable}).readInt();
            }

            public int setSmartTrebleLevel(float levelDB, float enable) throws RemoteException {
                return transact(TRANSACTION_setSmartTrebleLevel, new int[0], new float[]{levelDB, enable}).readInt();
            }

            public int setLoudnessLevel(float enable) throws RemoteException {
                return transact(TRANSACTION_setLoudnessLevel, new int[0], new float[]{enable}).readInt();
            }

            public float getFreqBandandGain(int freqBand) throws RemoteException {
                return transact(TRANSACTION_getFreqBandandGain, new int[]{freqBand}, new float[0]).readFloat();
            }

            public float getDialogEnhancerLevel() throws RemoteException {
                return transact(TRANSACTION_getDialogEnhancerLevel, new int[0], new float[0]).readFloat();
            }

            public float getSmartBassLevel() throws RemoteException {
                return transact(TRANSACTION_getSmartBassLevel, new int[0], new float[0]).readFloat();
            }

            public float getSmartTrebleLevel() throws RemoteException {
                return transact(TRANSACTION_getSmartTrebleLevel, new int[0], new float[0]).readFloat();
            }

            public float getLoudnessLevel() throws RemoteException {
                return transact(TRANSACTION_getLoudnessLevel, new int[0], new float[0]).readFloat();
            }

            // Writes the int arguments, then the float ones; returns the reply, positioned at the result
            private Parcel transact(int code, int[] ints, float[] floats) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    for (int value : ints)
                        data.writeInt(value);
                    for (float value : floats)
                        data.writeFloat(value);
                    // Flags 0 make the call synchronous, so the reply is filled by the time
                    // transact returns.
                    this.mRemote.transact(code, data, reply, 0);
                    reply.readException();
                    // The reply is handed back for the caller to read the result, so the finally
                    // block recycles only the data parcel.
                    return reply;
                } finally {
                    data.recycle();
                }
            }

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }
        }
    }
}
