/*
 * Carries a set of getters, setters and state queries, named for audio settings such as surround,
 * bass, treble, band gain, tuning strings and connected devices, between processes over Binder. A
 * caller gets an implementation through Stub.asInterface. Inside the service's own process that is
 * the Stub subclass itself; elsewhere it is a Proxy wrapping the remote IBinder. Each Proxy method
 * writes the interface token and its arguments into a Parcel, sends one numbered transaction and
 * decodes the reply. Stub.onTransact reads the same fields in the same order, calls the abstract
 * method and writes the result back. The TRANSACTION_ codes and the descriptor string are the
 * shared state both halves must agree on.
 */
package com.teltario.maxxaudio.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Any method reached through the Proxy can throw RemoteException, for example when the remote
 * process has died; a same-process call on a Stub subclass is a plain Java call. Booleans cross
 * the boundary as ints, written as 1 for true and 0 for false, and read back with any nonzero int
 * taken as true.
 */
public interface IMaxxAudioService extends IInterface {
    public String getDeviceTuning()
        throws RemoteException;

    /**
     * Returns a boolean despite the Level in its name, and its setter below likewise takes only an
     * on/off flag, so on the wire it is encoded exactly like the is... queries.
     */
    public boolean getDialogEnhancerLevel()
        throws RemoteException;

    public int getEffectMediaType()
        throws RemoteException;

    /**
     * The int argument is sent as is, with no range check in either half. The result crosses as a
     * string array whose length travels in the reply, so the caller learns the size only from what
     * comes back.
     */
    public String[] getFeaturedNameList(int router)
        throws RemoteException;

    /**
     * Returns an int, while setFreqBandandGain sends the gain as a float; the two do not share one
     * wire type.
     */
    public int getFreqBandandGain(int band)
        throws RemoteException;

    public int getLoudnessLevel()
        throws RemoteException;

    /**
     * The length of the returned array is chosen by the implementation, not the caller. The Proxy
     * allocates a fresh array of that length from the reply.
     */
    public int[] getRange(int settingType)
        throws RemoteException;

    public int getSmartBassLevel()
        throws RemoteException;

    public int getSmartTrebleLevel()
        throws RemoteException;

    public int getStereoMode()
        throws RemoteException;

    public int getVirtualSurroundAngle()
        throws RemoteException;

    public int getVirtualSurroundDistance()
        throws RemoteException;

    public boolean hiresPlayback()
        throws RemoteException;

    public boolean isA2dpBTDeviceConnected()
        throws RemoteException;

    public boolean isEffectEnabled()
        throws RemoteException;

    public boolean isExternalDeviceConntectd()
        throws RemoteException;

    public boolean isSupportWiredHeadset()
        throws RemoteException;

    public boolean isUnsupportUsbAudio()
        throws RemoteException;

    public boolean isUnsupportedBTHeadsetOn()
        throws RemoteException;

    public boolean isUsbDeviceOn()
        throws RemoteException;

    public boolean isVirtualSurroundEnabled()
        throws RemoteException;

    public boolean isWiredHeadSetConnected()
        throws RemoteException;

    /**
     * The callback is sent as a strong binder, followed by the name string. The Stub side rebuilds
     * it with ICallback.Stub.asInterface before calling the implementation.
     */
    public void registerCallback(ICallback callback, String name)
        throws RemoteException;

    /**
     * Returns nothing, so the only outcome a caller can observe is whether an exception comes back
     * through readException.
     */
    public void resetAdvancedSettings(int type)
        throws RemoteException;

    /**
     * The tuning string travels as a nullable Parcel string, so null is carried through to the
     * implementation rather than rejected here.
     */
    public boolean setDeviceTuning(String tuning)
        throws RemoteException;

    public boolean setDialogEnhancerLevel(boolean enable)
        throws RemoteException;

    public boolean setEffectEnabled(boolean enabled)
        throws RemoteException;

    public boolean setEffectMediaType(int mode)
        throws RemoteException;

    /**
     * The enable argument is a float, not a boolean. It goes over the wire after the int band and
     * the float gain, in that order.
     */
    public boolean setFreqBandandGain(int band, float gain, float enable)
        throws RemoteException;

    /**
     * Both arguments travel as floats, level first and enable second. Because they share one type,
     * swapping the order in only one half would silently exchange the values instead of failing.
     */
    public boolean setSmartBassLevel(float levelDB, float enable)
        throws RemoteException;

    public boolean setSmartTrebleLevel(float levelDB, float enable)
        throws RemoteException;

    public boolean setStereoPreference(int pref)
        throws RemoteException;

    public boolean setVirtualSurroundAngle(int angle)
        throws RemoteException;

    public boolean setVirtualSurroundDistance(int distance)
        throws RemoteException;

    public boolean setVirtualSurroundEnabled(boolean enabled)
        throws RemoteException;

    /**
     * Only the callback is sent, not the name given to registerCallback, so any lookup of an
     * earlier registration can go only by the callback.
     */
    public void unregisterCallback(ICallback callback)
        throws RemoteException;

    /**
     * Service-side base class. A subclass supplies the 36 interface methods, and this class turns
     * each incoming transaction into a call on one of them. Being a Binder, an instance can itself
     * be written into a Parcel and reach other processes.
     */
    public static abstract class Stub extends Binder implements IMaxxAudioService
    {
        /**
         * Interface token both halves must agree on. The Proxy writes this exact text first in
         * each request, and each method case in onTransact calls enforceInterface, which throws
         * when the token differs. The Proxy repeats the text as a literal, so a change here has to
         * be made there too.
         */
        private static final String DESCRIPTOR = "com.teltario.maxxaudio.aidl.IMaxxAudioService";
        /**
         * Transaction codes, one per interface method, together covering 1 through 36 with no gaps
         * or repeats. The Proxy sends these values and onTransact switches on them. Renumbering
         * one side alone would route a call to the wrong method and misread its arguments.
         */
        static final int TRANSACTION_getDeviceTuning = 17;
        static final int TRANSACTION_getDialogEnhancerLevel = 21;
        static final int TRANSACTION_getEffectMediaType = 25;
        static final int TRANSACTION_getFeaturedNameList = 35;
        static final int TRANSACTION_getFreqBandandGain = 20;
        static final int TRANSACTION_getLoudnessLevel = 24;
        static final int TRANSACTION_getRange = 19;
        static final int TRANSACTION_getSmartBassLevel = 22;
        static final int TRANSACTION_getSmartTrebleLevel = 23;
        static final int TRANSACTION_getStereoMode = 16;
        static final int TRANSACTION_getVirtualSurroundAngle = 6;
        static final int TRANSACTION_getVirtualSurroundDistance = 5;
        static final int TRANSACTION_hiresPlayback = 34;
        static final int TRANSACTION_isA2dpBTDeviceConnected = 30;
        static final int TRANSACTION_isEffectEnabled = 26;
        static final int TRANSACTION_isExternalDeviceConntectd = 29;
        static final int TRANSACTION_isSupportWiredHeadset = 28;
        static final int TRANSACTION_isUnsupportUsbAudio = 36;
        static final int TRANSACTION_isUnsupportedBTHeadsetOn = 27;
        static final int TRANSACTION_isUsbDeviceOn = 1;
        static final int TRANSACTION_isVirtualSurroundEnabled = 7;
        static final int TRANSACTION_isWiredHeadSetConnected = 31;
        static final int TRANSACTION_registerCallback = 32;
        static final int TRANSACTION_resetAdvancedSettings = 18;
        static final int TRANSACTION_setDeviceTuning = 15;
        static final int TRANSACTION_setDialogEnhancerLevel = 11;
        static final int TRANSACTION_setEffectEnabled = 8;
        static final int TRANSACTION_setEffectMediaType = 9;
        static final int TRANSACTION_setFreqBandandGain = 10;
        static final int TRANSACTION_setSmartBassLevel = 12;
        static final int TRANSACTION_setSmartTrebleLevel = 13;
        static final int TRANSACTION_setStereoPreference = 14;
        static final int TRANSACTION_setVirtualSurroundAngle = 3;
        static final int TRANSACTION_setVirtualSurroundDistance = 4;
        static final int TRANSACTION_setVirtualSurroundEnabled = 2;
        static final int TRANSACTION_unregisterCallback = 33;

        public Stub()
        {
            // Ties this object to DESCRIPTOR, so that queryLocalInterface on the same binder
            // inside this process finds it and asInterface can return it directly.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Turns a raw binder into the interface, and null in gives null out. If
         * queryLocalInterface yields an IMaxxAudioService, the caller shares the process and gets
         * that object, so calls skip Parcel marshalling. Otherwise a new Proxy wraps the binder
         * and every call becomes a transaction. Each call with a remote binder builds a separate
         * Proxy.
         */
        public static IMaxxAudioService asInterface(IBinder iBinder)
        {
            if(iBinder == null)
                return null;
            IInterface iInterface;
            iInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            // The instanceof test covers a local interface registered under this descriptor that
            // is not an IMaxxAudioService. Such an object is wrapped in a Proxy rather than cast,
            // so the cast below cannot fail.
            if(iInterface == null || !(iInterface instanceof IMaxxAudioService))
                return new Proxy(iBinder);
            else
                return (IMaxxAudioService)iInterface;
        }

        public IBinder asBinder()
        {
            // The Stub is its own binder, unlike Proxy, whose asBinder returns the remote one.
            return this;
        }

        /**
         * Dispatches one incoming transaction. For each method code, the arguments are read from
         * data in exactly the order the matching Proxy method wrote them. The abstract method then
         * runs, and writeNoException plus the result go into reply, which is the layout the Proxy
         * reads back.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
            throws RemoteException
        {
            // This value is never reassigned, so each listed case reports the transaction as
            // handled even when the method returned false; that result travels inside reply
            // instead.
            boolean handled = true;
            switch(code)
            {
                default:
                    // Codes not listed in this switch are left to Binder.onTransact, and its
                    // return value is passed through unchanged.
                    return super.onTransact(code, data, reply, flags);

                // interface descriptor query
                case 1598968902:
                    // Answers with the descriptor alone. Unlike the method cases, there is no
                    // enforceInterface on the request and no writeNoException header in the reply.
                    reply.writeString(DESCRIPTOR);
                    return handled;

                case 1:
                {
                    // enforceInterface reads the token the Proxy wrote first and throws if it is
                    // not DESCRIPTOR, so a request under another token never reaches
                    // isUsbDeviceOn. It also moves data past the token, which is why it comes
                    // before any argument read in every case.
                    data.enforceInterface(DESCRIPTOR);
                    boolean result = isUsbDeviceOn();
                    reply.writeNoException();
                    // Encodes the boolean as 0 or 1. The Proxy maps any nonzero int back to true,
                    // so the value arrives unchanged.
                    int resultValue = 0;
                    if(result)
                        resultValue = 1;
                    reply.writeInt(resultValue);
                    return handled;
                }

                // Labels 1 to 12 are written as numbers rather than constants. Each one equals the
                // TRANSACTION_ constant of the method it calls; for example, 2 is
                // TRANSACTION_setVirtualSurroundEnabled. The two must stay equal for Proxy calls
                // to land here.
                case 2:
                {
                    data.enforceInterface(DESCRIPTOR);
                    int enabledValue = data.readInt();
                    boolean enabled;
                    boolean result;
                    // Any nonzero int counts as true, so a sender writing 2 or -1 still enables.
                    // The Proxy itself writes only 1 or 0.
                    if(enabledValue != 0)
                        enabled = true;
                    else
                        enabled = false;
                    result = setVirtualSurroundEnabled(enabled);
                    reply.writeNoException();
                    int resultValue = 0;
                    if(result)
                        resultValue = 1;
                    reply.writeInt(resultValue);
                    return handled;
                }

                case 3:
                {
                    data.enforceInterface(DESCRIPTOR);
                    // The angle is passed on without any range check in this class; limits, if
                    // any, belong to the implementation.
                    int angle = data.readInt();
                    boolean result = setVirtualSurroundAngle(angle);
                    reply.writeNoException();
                    int resultValue = 0;
                    if(result)
                        resultValue = 1;
                    reply.writeInt(resultValue);
                    return handled;
                }

                case 4:
                {
                    data.enforceInterface(DESCRIPTOR);
                    int distance = data.readInt();
                    boolean result = setVirtualSurroundDistance(distance);
                    reply.writeNoException();
                    int resultValue = 0;
                    if(result)
                        resultValue = 1;
                    reply.writeInt(resultValue);
                    return handled;
                }

                case 5:
                {
                    // Argument-free getters still call enforceInterface, because the request still
                    // carries the token and this is the only check on it.
                    data.enforceInterface(DESCRIPTOR);
                    int distance = getVirtualSurroundDistance();
                    reply.writeNoException();
                    reply.writeInt(distance);
                    return handled;
                }

                case 6:
                {
                    data.enforceInterface(DESCRIPTOR);
                    int angle = getVirtualSurroundAngle();
                    reply.writeNoException();
                    reply.writeInt(angle);
                    return handled;
                }

                case 7:
                {
                    data.enforceInterface(DESCRIPTOR);
                    boolean result = isVirtualSurroundEnabled();
                    reply.writeNoException();
                    int resultValue = 0;
                    if(result)
                        resultValue = 1;
                    reply.writeInt(resultValue);
                    return handled;
                }

                case 8:
                {
                    data.enforceInterface(DESCRIPTOR);
                    int enabledValue = data.readInt();
                    boolean enabled;
                    boolean result;
                    if(enabledValue != 0)
                        enabled = true;
                    else
                        enabled = false;
                    // Same 0/1 decoding as case 2; the boolean returned by setEffectEnabled is
                    // then encoded back as 0 or 1.
                    result = setEffectEnabled(enabled);
                    reply.writeNoException();
                    int resultValue = 0;
                    if(result)
                        resultValue = 1;
                    reply.writeInt(resultValue);
                    return handled;
                }

                case 9:
                {
                    data.enforceInterface(DESCRIPTOR);
                    int mode = data.readInt();
                    // The mode int is handed over unchanged. The matching getter, case 25, returns
                    // whatever int the implementation reports.
                    boolean result = setEffectMediaType(mode);
                    reply.writeNoException();
                    int resultValue = 0;
                    if(result)
                        resultValue = 1;
                    reply.writeInt(resultValue);
                    return handled;
                }

                case 10:
                {
                    data.enforceInterface(DESCRIPTOR);
                    // Java evaluates the three reads left to right, so the band int, the gain and
                    // the enable value come off data in the order the Proxy wrote them. Splitting
                    // this into local variables must keep that order.
                    boolean result = setFreqBandandGain(data.readInt(), data.readFloat(), data.readFloat());
                    reply.writeNoException();
                    int resultValue = 0;
                    if(result)
                        resultValue = 1;
                    reply.writeInt(resultValue);
                    return handled;
                }

                case 11:
                {
                    data.enforceInterface(DESCRIPTOR);
                    int enableValue = data.readInt();
                    boolean enable;
                    boolean result;
                    if(enableValue != 0)
                        enable = true;
                    else
                        enable = false;
                    result = setDialogEnhancerLevel(enable);
                    reply.writeNoException();
                    int resultValue = 0;
                    if(result)
                        resultValue = 1;
                    reply.writeInt(resultValue);
                    return handled;
                }

                case 12:
                {
                    data.enforceInterface(DESCRIPTOR);
                    // Level is read first and enable second, matching the Proxy. Both are floats,
                    // so an order mix-up would not fail; it would just swap the values.
                    boolean result = setSmartBassLevel(data.readFloat(), data.readFloat());
                    reply.writeNoException();
                    int resultValue = 0;
                    if(result)
                        resultValue = 1;
                    reply.writeInt(resultValue);
                    return handled;
                }

                // From here on the labels use the named constants; this one is 13.
                case TRANSACTION_setSmartTrebleLevel:
                {
                    data.enforceInterface(DESCRIPTOR);
                    boolean result = setSmartTrebleLevel(data.readFloat(), data.readFloat());
                    reply.writeNoException();
                    int resultValue = 0;
                    if(result)
                        resultValue = 1;
                    reply.writeInt(resultValue);
                    return handled;
                }

                case TRANSACTION_setStereoPreference:
                {
                    data.enforceInterface(DESCRIPTOR);
                    boolean result = setStereoPreference(data.readInt());
                    reply.writeNoException();
                    int resultValue = 0;
                    if(result)
                        resultValue = 1;
                    reply.writeInt(resultValue);
                    return handled;
                }

                case TRANSACTION_setDeviceTuning:
                {
                    data.enforceInterface(DESCRIPTOR);
                    // readString yields null when the caller wrote null, and that null is passed
                    // to setDeviceTuning unchanged.
                    boolean result = setDeviceTuning(data.readString());
                    reply.writeNoException();
                    int resultValue = 0;
                    if(result)
                        resultValue = 1;
                    reply.writeInt(resultValue);
                    return handled;
                }

                case TRANSACTION_getStereoMode:
                {
                    data.enforceInterface(DESCRIPTOR);
                    int stereoMode = getStereoMode();
                    reply.writeNoException();
                    reply.writeInt(stereoMode);
                    return handled;
                }

                case TRANSACTION_getDeviceTuning:
                {
                    data.enforceInterface(DESCRIPTOR);
                    String tuning = getDeviceTuning();
                    reply.writeNoException();
                    // writeString accepts a null tuning, and the Proxy's readString then returns
                    // null, so getDeviceTuning callers may receive null.
                    reply.writeString(tuning);
                    return handled;
                }

                case TRANSACTION_resetAdvancedSettings:
                {
                    data.enforceInterface(DESCRIPTOR);
                    // The reply gets only the exception header after this call, because the Proxy
                    // reads nothing beyond readException for a void method.
                    resetAdvancedSettings(data.readInt());
                    reply.writeNoException();
                    return handled;
                }

                case TRANSACTION_getRange:
                {
                    data.enforceInterface(DESCRIPTOR);
                    int range[] = getRange(data.readInt());
                    reply.writeNoException();
                    // writeIntArray stores the length before the elements and writes a null array
                    // as length -1. createIntArray on the Proxy side turns -1 back into null.
                    reply.writeIntArray(range);
                    return handled;
                }

                case TRANSACTION_getFreqBandandGain:
                {
                    data.enforceInterface(DESCRIPTOR);
                    // The band argument selects which value comes back. The reply is a single int.
                    int gain = getFreqBandandGain(data.readInt());
                    reply.writeNoException();
                    reply.writeInt(gain);
                    return handled;
                }

                case TRANSACTION_getDialogEnhancerLevel:
                {
                    data.enforceInterface(DESCRIPTOR);
                    // Although named as a level, the value is encoded as a 0/1 boolean like the
                    // is... queries.
                    boolean result = getDialogEnhancerLevel();
                    reply.writeNoException();
                    int resultValue = 0;
                    if(result)
                        resultValue = 1;
                    reply.writeInt(resultValue);
                    return handled;
                }

                case TRANSACTION_getSmartBassLevel:
                {
                    data.enforceInterface(DESCRIPTOR);
                    int bassLevel = getSmartBassLevel();
                    reply.writeNoException();
                    reply.writeInt(bassLevel);
                    return handled;
                }

                case TRANSACTION_getSmartTrebleLevel:
                {
                    data.enforceInterface(DESCRIPTOR);
                    int trebleLevel = getSmartTrebleLevel();
                    reply.writeNoException();
                    reply.writeInt(trebleLevel);
                    return handled;
                }

                case TRANSACTION_getLoudnessLevel:
                {
                    data.enforceInterface(DESCRIPTOR);
                    int loudnessLevel = getLoudnessLevel();
                    reply.writeNoException();
                    reply.writeInt(loudnessLevel);
                    return handled;
                }

                case TRANSACTION_getEffectMediaType:
                {
                    data.enforceInterface(DESCRIPTOR);
                    int mediaType = getEffectMediaType();
                    reply.writeNoException();
                    reply.writeInt(mediaType);
                    return handled;
                }

                case TRANSACTION_isEffectEnabled:
                {
                    data.enforceInterface(DESCRIPTOR);
                    boolean result = isEffectEnabled();
                    reply.writeNoException();
                    int resultValue = 0;
                    if(result)
                        resultValue = 1;
                    reply.writeInt(resultValue);
                    return handled;
                }

                case TRANSACTION_isUnsupportedBTHeadsetOn:
                {
                    data.enforceInterface(DESCRIPTOR);
                    boolean result = isUnsupportedBTHeadsetOn();
                    reply.writeNoException();
                    int resultValue = 0;
                    if(result)
                        resultValue = 1;
                    reply.writeInt(resultValue);
                    return handled;
                }

                case TRANSACTION_isSupportWiredHeadset:
                {
                    data.enforceInterface(DESCRIPTOR);
                    boolean result = isSupportWiredHeadset();
                    reply.writeNoException();
                    int resultValue = 0;
                    if(result)
                        resultValue = 1;
                    reply.writeInt(resultValue);
                    return handled;
                }

                case TRANSACTION_isExternalDeviceConntectd:
                {
                    data.enforceInterface(DESCRIPTOR);
                    boolean result = isExternalDeviceConntectd();
                    reply.writeNoException();
                    int resultValue = 0;
                    if(result)
                        resultValue = 1;
                    reply.writeInt(resultValue);
                    return handled;
                }

                case TRANSACTION_isA2dpBTDeviceConnected:
                {
                    data.enforceInterface(DESCRIPTOR);
                    boolean result = isA2dpBTDeviceConnected();
                    reply.writeNoException();
                    int resultValue = 0;
                    if(result)
                        resultValue = 1;
                    reply.writeInt(resultValue);
                    return handled;
                }

                case TRANSACTION_isWiredHeadSetConnected:
                {
                    data.enforceInterface(DESCRIPTOR);
                    boolean result = isWiredHeadSetConnected();
                    reply.writeNoException();
                    int resultValue = 0;
                    if(result)
                        resultValue = 1;
                    reply.writeInt(resultValue);
                    return handled;
                }

                case TRANSACTION_registerCallback:
                {
                    data.enforceInterface(DESCRIPTOR);
                    // The binder is read first and the name second, because the Proxy writes them
                    // in that order. The binder is rebuilt into an ICallback before
                    // registerCallback sees it.
                    ICallback callback = ICallback.Stub.asInterface(data.readStrongBinder());
                    String name = data.readString();
                    registerCallback(callback, name);
                    reply.writeNoException();
                    return handled;
                }

                case TRANSACTION_unregisterCallback:
                {
                    data.enforceInterface(DESCRIPTOR);
                    // Only the binder is read, matching the Proxy's unregisterCallback, which
                    // sends no name.
                    ICallback callback = ICallback.Stub.asInterface(data.readStrongBinder());
                    unregisterCallback(callback);
                    reply.writeNoException();
                    return handled;
                }

                case TRANSACTION_hiresPlayback:
                {
                    data.enforceInterface(DESCRIPTOR);
                    boolean result = hiresPlayback();
                    reply.writeNoException();
                    int resultValue = 0;
                    if(result)
                        resultValue = 1;
                    reply.writeInt(resultValue);
                    return handled;
                }

                case TRANSACTION_getFeaturedNameList:
                {
                    data.enforceInterface(DESCRIPTOR);
                    // The int chooses which list is returned. writeStringArray stores the count
                    // first and writes a null array as -1, which the Proxy's createStringArray
                    // turns back into null.
                    String names[] = getFeaturedNameList(data.readInt());
                    reply.writeNoException();
                    reply.writeStringArray(names);
                    return handled;
                }

                case TRANSACTION_isUnsupportUsbAudio:
                {
                    data.enforceInterface(DESCRIPTOR);
                    boolean result = isUnsupportUsbAudio();
                    reply.writeNoException();
                    int resultValue = 0;
                    if(result)
                        resultValue = 1;
                    reply.writeInt(resultValue);
                    return handled;
                }
            }
        }

        /**
         * Caller-side implementation used when the service lives in another process. Each method
         * obtains two pooled Parcels and writes the token and arguments. It then transacts
         * synchronously with flags 0, calls readException so that an exception written on the
         * service side is rethrown here, and decodes the result. Both Parcels are recycled in
         * finally, so they return to the pool even when transact or readException throws.
         */
        private static class Proxy
            implements IMaxxAudioService
        {

            /**
             * Binder that every transaction goes to. It is set once in the constructor and
             * returned by asBinder.
             */
            private IBinder mRemote;

            public IBinder asBinder() {
                // Returns the remote binder, not this, so writing a Proxy into a Parcel sends the
                // service's binder.
                return this.mRemote;
            }

            /**
             * Token only in, one int out. The int becomes a boolean with any nonzero value meaning
             * true.
             */
            public boolean getDialogEnhancerLevel() throws RemoteException {
                boolean result = false;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    // The token must equal Stub.DESCRIPTOR, or enforceInterface on the service
                    // side throws and the call fails.
                    data.writeInterfaceToken("com.teltario.maxxaudio.aidl.IMaxxAudioService");
                    // Flags 0 make this a blocking two-way call: the thread waits until the
                    // service has filled reply.
                    this.mRemote.transact(TRANSACTION_getDialogEnhancerLevel, data, reply, 0);
                    // Must run before the result is read. It consumes the header written by
                    // writeNoException, and if an exception was written instead, it throws that
                    // exception here.
                    reply.readException();
                    int value = reply.readInt();
                    if (value != 0) {
                        result = true;
                    }
                    return result;
                } finally {
                    // Recycling in finally returns both Parcels to the pool on every path,
                    // including when transact throws. The result has already been read out of
                    // reply by this point.
                    reply.recycle();
                    data.recycle();
                }
            }

            public String getDeviceTuning() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.teltario.maxxaudio.aidl.IMaxxAudioService");
                    this.mRemote.transact(TRANSACTION_getDeviceTuning, data, reply, 0);
                    reply.readException();
                    // Can return null when the service wrote a null tuning.
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public int getEffectMediaType() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.teltario.maxxaudio.aidl.IMaxxAudioService");
                    this.mRemote.transact(TRANSACTION_getEffectMediaType, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public String[] getFeaturedNameList(int router) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.teltario.maxxaudio.aidl.IMaxxAudioService");
                    // The router value is the only argument and follows the token, matching the
                    // single readInt in the Stub case.
                    data.writeInt(router);
                    this.mRemote.transact(TRANSACTION_getFeaturedNameList, data, reply, 0);
                    reply.readException();
                    // createStringArray builds a new array sized by the count in reply, and a
                    // count of -1 gives null.
                    return reply.createStringArray();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public int getFreqBandandGain(int band) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.teltario.maxxaudio.aidl.IMaxxAudioService");
                    data.writeInt(band);
                    this.mRemote.transact(TRANSACTION_getFreqBandandGain, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public int getLoudnessLevel() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.teltario.maxxaudio.aidl.IMaxxAudioService");
                    this.mRemote.transact(TRANSACTION_getLoudnessLevel, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public int[] getRange(int settingType) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.teltario.maxxaudio.aidl.IMaxxAudioService");
                    data.writeInt(settingType);
                    this.mRemote.transact(TRANSACTION_getRange, data, reply, 0);
                    reply.readException();
                    // The returned array is newly allocated from reply, so the caller can modify
                    // it without touching anything held by the service.
                    return reply.createIntArray();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public int getSmartBassLevel() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.teltario.maxxaudio.aidl.IMaxxAudioService");
                    this.mRemote.transact(TRANSACTION_getSmartBassLevel, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public int getSmartTrebleLevel() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.teltario.maxxaudio.aidl.IMaxxAudioService");
                    this.mRemote.transact(TRANSACTION_getSmartTrebleLevel, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public int getStereoMode() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.teltario.maxxaudio.aidl.IMaxxAudioService");
                    this.mRemote.transact(TRANSACTION_getStereoMode, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public int getVirtualSurroundAngle() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.teltario.maxxaudio.aidl.IMaxxAudioService");
                    this.mRemote.transact(TRANSACTION_getVirtualSurroundAngle, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public int getVirtualSurroundDistance() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.teltario.maxxaudio.aidl.IMaxxAudioService");
                    this.mRemote.transact(TRANSACTION_getVirtualSurroundDistance, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Not declared in IMaxxAudioService. It returns the same text as Stub.DESCRIPTOR, so
             * the two strings must be changed together.
             */
            public String getInterfaceDescriptor() {
                return "com.teltario.maxxaudio.aidl.IMaxxAudioService";
            }

            public boolean hiresPlayback() throws RemoteException {
                boolean result = false;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.teltario.maxxaudio.aidl.IMaxxAudioService");
                    this.mRemote.transact(TRANSACTION_hiresPlayback, data, reply, 0);
                    reply.readException();
                    int value = reply.readInt();
                    if (value != 0) {
                        result = true;
                    }
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public boolean isA2dpBTDeviceConnected() throws RemoteException {
                boolean result = false;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.teltario.maxxaudio.aidl.IMaxxAudioService");
                    this.mRemote.transact(TRANSACTION_isA2dpBTDeviceConnected, data, reply, 0);
                    reply.readException();
                    int value = reply.readInt();
                    if (value != 0) {
                        result = true;
                    }
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public boolean isEffectEnabled() throws RemoteException {
                boolean result = false;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.teltario.maxxaudio.aidl.IMaxxAudioService");
                    this.mRemote.transact(TRANSACTION_isEffectEnabled, data, reply, 0);
                    reply.readException();
                    int value = reply.readInt();
                    if (value != 0) {
                        result = true;
                    }
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public boolean isExternalDeviceConntectd() throws RemoteException {
                boolean result = false;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.teltario.maxxaudio.aidl.IMaxxAudioService");
                    this.mRemote.transact(TRANSACTION_isExternalDeviceConntectd, data, reply, 0);
                    reply.readException();
                    int value = reply.readInt();
                    if (value != 0) {
                        result = true;
                    }
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public boolean isSupportWiredHeadset() throws RemoteException {
                boolean result = false;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.teltario.maxxaudio.aidl.IMaxxAudioService");
                    this.mRemote.transact(TRANSACTION_isSupportWiredHeadset, data, reply, 0);
                    reply.readException();
                    int value = reply.readInt();
                    if (value != 0) {
                        result = true;
                    }
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public boolean isUnsupportUsbAudio() throws RemoteException {
                boolean result = false;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.teltario.maxxaudio.aidl.IMaxxAudioService");
                    this.mRemote.transact(TRANSACTION_isUnsupportUsbAudio, data, reply, 0);
                    reply.readException();
                    int value = reply.readInt();
                    if (value != 0) {
                        result = true;
                    }
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public boolean isUnsupportedBTHeadsetOn() throws RemoteException {
                boolean result = false;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.teltario.maxxaudio.aidl.IMaxxAudioService");
                    this.mRemote.transact(TRANSACTION_isUnsupportedBTHeadsetOn, data, reply, 0);
                    reply.readException();
                    int value = reply.readInt();
                    if (value != 0) {
                        result = true;
                    }
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public boolean isUsbDeviceOn() throws RemoteException {
                boolean result = false;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.teltario.maxxaudio.aidl.IMaxxAudioService");
                    this.mRemote.transact(TRANSACTION_isUsbDeviceOn, data, reply, 0);
                    reply.readException();
                    // Reads and tests in one step, with the same rule as the other boolean
                    // queries: 0 means false and anything else means true.
                    if (reply.readInt() != 0) {
                        result = true;
                    }
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public boolean isVirtualSurroundEnabled() throws RemoteException {
                boolean result = false;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.teltario.maxxaudio.aidl.IMaxxAudioService");
                    this.mRemote.transact(TRANSACTION_isVirtualSurroundEnabled, data, reply, 0);
                    reply.readException();
                    int value = reply.readInt();
                    if (value != 0) {
                        result = true;
                    }
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public boolean isWiredHeadSetConnected() throws RemoteException {
                boolean result = false;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.teltario.maxxaudio.aidl.IMaxxAudioService");
                    this.mRemote.transact(TRANSACTION_isWiredHeadSetConnected, data, reply, 0);
                    reply.readException();
                    int value = reply.readInt();
                    if (value != 0) {
                        result = true;
                    }
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void registerCallback(ICallback callback, String name) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.teltario.maxxaudio.aidl.IMaxxAudioService");
                    // A null callback is sent as a null binder rather than dereferenced. Otherwise
                    // the callback's own binder goes over, which gives the service a binder it can
                    // call into.
                    IBinder binder = (callback != null) ? callback.asBinder() : null;
                    data.writeStrongBinder(binder);
                    // The name follows the binder, which is the order the Stub case reads them.
                    data.writeString(name);
                    this.mRemote.transact(TRANSACTION_registerCallback, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Even a void call waits for the reply and runs readException, so an error on the
             * service side still reaches the caller.
             */
            public void resetAdvancedSettings(int type) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.teltario.maxxaudio.aidl.IMaxxAudioService");
                    data.writeInt(type);
                    this.mRemote.transact(TRANSACTION_resetAdvancedSettings, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public boolean setDeviceTuning(String tuning) throws RemoteException {
                boolean result = false;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.teltario.maxxaudio.aidl.IMaxxAudioService");
                    data.writeString(tuning);
                    this.mRemote.transact(TRANSACTION_setDeviceTuning, data, reply, 0);
                    reply.readException();
                    int value = reply.readInt();
                    if (value != 0) {
                        result = true;
                    }
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public boolean setDialogEnhancerLevel(boolean enable) throws RemoteException {
                // Starts at true and drops to false on 0. This gives the same mapping as the
                // methods that start at false: 0 gives false, and 1 or any other int gives true.
                boolean result = true;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.teltario.maxxaudio.aidl.IMaxxAudioService");
                    // The flag goes out as 1 or 0, which the Stub case turns back into a boolean
                    // with a nonzero test.
                    data.writeInt((enable) ? 1 : 0);
                    this.mRemote.transact(TRANSACTION_setDialogEnhancerLevel, data, reply, 0);
                    reply.readException();
                    int value = reply.readInt();
                    if (value == 0) {
                        result = false;
                    }
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public boolean setEffectEnabled(boolean enabled) throws RemoteException {
                boolean result = true;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.teltario.maxxaudio.aidl.IMaxxAudioService");
                    data.writeInt((enabled) ? 1 : 0);
                    this.mRemote.transact(TRANSACTION_setEffectEnabled, data, reply, 0);
                    reply.readException();
                    int value = reply.readInt();
                    if (value == 0) {
                        result = false;
                    }
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public boolean setEffectMediaType(int mode) throws RemoteException {
                boolean result = false;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.teltario.maxxaudio.aidl.IMaxxAudioService");
                    data.writeInt(mode);
                    this.mRemote.transact(TRANSACTION_setEffectMediaType, data, reply, 0);
                    reply.readException();
                    int value = reply.readInt();
                    if (value != 0) {
                        result = true;
                    }
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Writes the int band, the float gain and the float enable in that order, and the Stub
             * reads them inline with readInt, readFloat, readFloat. Reordering the writes here
             * alone would swap gain and enable with no error.
             */
            public boolean setFreqBandandGain(int band, float gain, float enable) throws RemoteException {
                boolean result = false;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.teltario.maxxaudio.aidl.IMaxxAudioService");
                    data.writeInt(band);
                    data.writeFloat(gain);
                    data.writeFloat(enable);
                    this.mRemote.transact(TRANSACTION_setFreqBandandGain, data, reply, 0);
                    reply.readException();
                    int value = reply.readInt();
                    if (value != 0) {
                        result = true;
                    }
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public boolean setSmartBassLevel(float levelDB, float enable) throws RemoteException {
                boolean result = false;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.teltario.maxxaudio.aidl.IMaxxAudioService");
                    // levelDB, then enable, both floats, matching the two readFloat calls in the
                    // Stub.
                    data.writeFloat(levelDB);
                    data.writeFloat(enable);
                    this.mRemote.transact(TRANSACTION_setSmartBassLevel, data, reply, 0);
                    reply.readException();
                    int value = reply.readInt();
                    if (value != 0) {
                        result = true;
                    }
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public boolean setSmartTrebleLevel(float levelDB, float enable) throws RemoteException {
                boolean result = false;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.teltario.maxxaudio.aidl.IMaxxAudioService");
                    data.writeFloat(levelDB);
                    data.writeFloat(enable);
                    this.mRemote.transact(TRANSACTION_setSmartTrebleLevel, data, reply, 0);
                    reply.readException();
                    int value = reply.readInt();
                    if (value != 0) {
                        result = true;
                    }
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public boolean setStereoPreference(int pref) throws RemoteException {
                boolean result = false;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.teltario.maxxaudio.aidl.IMaxxAudioService");
                    // pref is the sole int argument. The Stub hands it to setStereoPreference,
                    // while the value read back comes from getStereoMode.
                    data.writeInt(pref);
                    this.mRemote.transact(TRANSACTION_setStereoPreference, data, reply, 0);
                    reply.readException();
                    int value = reply.readInt();
                    if (value != 0) {
                        result = true;
                    }
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public boolean setVirtualSurroundAngle(int angle) throws RemoteException {
                boolean result = false;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.teltario.maxxaudio.aidl.IMaxxAudioService");
                    // The angle is written as a raw int with no range check before sending.
                    data.writeInt(angle);
                    this.mRemote.transact(TRANSACTION_setVirtualSurroundAngle, data, reply, 0);
                    reply.readException();
                    int value = reply.readInt();
                    if (value != 0) {
                        result = true;
                    }
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public boolean setVirtualSurroundDistance(int distance) throws RemoteException {
                boolean result = false;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.teltario.maxxaudio.aidl.IMaxxAudioService");
                    data.writeInt(distance);
                    this.mRemote.transact(TRANSACTION_setVirtualSurroundDistance, data, reply, 0);
                    reply.readException();
                    int value = reply.readInt();
                    if (value != 0) {
                        result = true;
                    }
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public boolean setVirtualSurroundEnabled(boolean enabled) throws RemoteException {
                // Uses the same start-at-true pattern as setDialogEnhancerLevel: the result is
                // false only when the reply int is 0.
                boolean result = true;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.teltario.maxxaudio.aidl.IMaxxAudioService");
                    data.writeInt((enabled) ? 1 : 0);
                    this.mRemote.transact(TRANSACTION_setVirtualSurroundEnabled, data, reply, 0);
                    reply.readException();
                    int value = reply.readInt();
                    if (value == 0)
                        result = false;
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void unregisterCallback(ICallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.teltario.maxxaudio.aidl.IMaxxAudioService");
                    IBinder binder = (callback != null) ? callback.asBinder() : null;
                    // Sends only the binder, without the name given at registration, matching the
                    // Stub case that reads just the binder.
                    data.writeStrongBinder(binder);
                    this.mRemote.transact(TRANSACTION_unregisterCallback, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Reached from asInterface. The binder is stored without any check; nothing about it
             * is tested until the first transaction.
             */
            Proxy(IBinder remote) {
                this.mRemote = remote;
            }
        }
    }
}
