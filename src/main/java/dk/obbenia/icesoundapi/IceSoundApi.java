package dk.obbenia.icesoundapi;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import dk.obbenia.icesound.IIceSoundRemoteService;

/**
 * IceSoundApi class for the IceSound service
 * <p/>
 * This class connects to and disconnects from the IceSound Service.
 * <p/>
 * To retrieve current status and send instructions to the service this class
 * uses the AIDL interface created for communication between a service and an
 * activity.
 */

public class IceSoundApi {

    /**
     * Status codes returned in place of a service result. Errors are negative so they differ from
     * ERROR_OK. Float getters return them as floats, e.g. -1002.0.
     */
    public static int ERROR_OK = 0;
    public static int ERROR_BROADCAST = -1000;
    public static int ERROR_NORESULT = -1001;
    public static int ERROR_NOCONNECTION = -1002;
    public static int ERROR_REMOTEEXCEPTION = -1003;

    /**
     * Non-null only between onServiceConnected and a disconnect. Every call checks it and returns
     * ERROR_NOCONNECTION when it is null.
     */
    private IIceSoundRemoteService iceSoundRemoteService;
    /**
     * Non-null while a bind is held, so disconnectService knows whether unbindService must be
     * called.
     */
    private IceSoundServiceConnection iceSoundServiceConnection;
    private Context context;
    private IIceSoundApiListener iceSoundApiListener;

    /**
     * Without a listener, connection changes are not reported, so callers must poll isConnected.
     */
    public IceSoundApi(Context context) {
        this.context = context;
    }

    public IceSoundApi(Context context, IIceSoundApiListener iceSoundApiListener) {
        this(context);
        this.iceSoundApiListener = iceSoundApiListener;
    }


    /**
     * Receives binding callbacks from the system. onServiceDisconnected fires when the bound
     * service is lost, not after unbindService.
     */
    private class IceSoundServiceConnection implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName className, IBinder boundService) {
            // Assigned before onConnect so the listener already sees isConnected() as true.
            iceSoundRemoteService = IIceSoundRemoteService.Stub.asInterface(boundService);
            onConnect();
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            Log.d("ICEexample", "IceSoundService disconnect");
            // Cleared before connectService so that its call to disconnectService unbinds the
            // stale binding without firing onDisconnect a second time.
            iceSoundRemoteService = null;
            onDisconnect();
            // Rebinds at once; BIND_AUTO_CREATE lets the system create the service again if it is
            // not running.
            connectService();
        }
    }

    private void onConnect() {
        if (iceSoundApiListener != null) {
            iceSoundApiListener.onIceApiConnect();
        }
    }

    private void onDisconnect() {
        if (iceSoundApiListener != null) {
            iceSoundApiListener.onIceApiDisconnect();
        }
    }

    /**
     * Connects to the ICESound Service
     */
    public void connectService() {
        // Drops any earlier binding so at most one connection is held at a time.
        if (iceSoundServiceConnection != null) {
            disconnectService();
        }
        iceSoundServiceConnection = new IceSoundServiceConnection();
        Intent intent = new Intent();
        intent.setAction("dk.obbenia.icesound.ICESOUNDSERVICE");
        // The explicit package and class make the intent reach that one service only.
        intent.setClassName("dk.obbenia.icesound", "dk.obbenia.icesound.IceSoundService");

        // A true result does not yet mean isConnected(); the remote interface arrives later
        // through onServiceConnected.
        boolean retval = context.bindService(intent, iceSoundServiceConnection, Context.BIND_AUTO_CREATE);
        if (!retval) {
            Log.e("ICEexample", "Failed to bind to service");
            // The connection is released even though binding failed. The field is reset so a later
            // connectService starts without a stale binding.
            context.unbindService(iceSoundServiceConnection);
            iceSoundServiceConnection = null;
        }
    }

    /**
     * Disconnects from the ICESound Service
     */
    public void disconnectService() {
        // Can be called repeatedly; unbindService runs only while a binding is held.
        if (iceSoundServiceConnection != null) {
            context.unbindService(iceSoundServiceConnection);
        }
        iceSoundServiceConnection = null;
        // unbindService does not trigger onServiceDisconnected, so the listener is notified here,
        // and only if it had been connected.
        if (iceSoundRemoteService != null) {
            iceSoundRemoteService = null;
            onDisconnect();
        }
    }

    /**
     * Returns whether or not the service is connected
     *
     * @return True if the application is connected to the service.
     */
    public boolean isConnected() {
        // Stays false from connectService until the system calls onServiceConnected.
        return (iceSoundRemoteService != null);
    }


    /**
     * Returns the ICESound mode.
     *
     * @return Mode of the IceSoundService
     */
    public int getMode() {
        // Every call below follows this pattern: the service's result, ERROR_REMOTEEXCEPTION if
        // the remote call throws, or ERROR_NOCONNECTION if not connected.
        int retval;

        if (iceSoundRemoteService != null) {
            try {
                // Get the app mode
                retval = iceSoundRemoteService.getMode();
            } catch (RemoteException e) {
                retval = ERROR_REMOTEEXCEPTION;
            }

        } else {
            retval = ERROR_NOCONNECTION;
        }
        return retval;

    }

    /**
     * Returns the ICESound path for the active mode.
     *
     * @return Path of the IceSoundService
     */
    public int getPath() {
        int retval;

        if (iceSoundRemoteService != null) {
            try {
                // Get the app path
                retval = iceSoundRemoteService.getPath();
            } catch (RemoteException e) {
                retval = ERROR_REMOTEEXCEPTION;
            }

        } else {
            retval = ERROR_NOCONNECTION;
        }
        return retval;
    }

    /**
     * Sets the mode to be used
     *
     * @param mode An integer representing the mode to be activated
     * @return returns 0 if the mode was set OK
     */
    public int setMode(int mode) {
        int retval;

        if (iceSoundRemoteService != null) {
            try {
                retval = iceSoundRemoteService.setMode(mode);

            } catch (RemoteException e) {
                retval = ERROR_REMOTEEXCEPTION;
            }

        } else {
            retval = ERROR_NOCONNECTION;
        }

        return retval;
    }

    /**
     * Sets the path to be used
     *
     * @param path An integer representing the path to be activated
     * @return returns 0 if the path was set OK
     */
    public int setPath(int path) {
        int retval;

        if (iceSoundRemoteService != null) {
            try {
                retval = iceSoundRemoteService.setPath(path);
            } catch (RemoteException e) {
                retval = ERROR_REMOTEEXCEPTION;
            }
        } else {
            retval = ERROR_NOCONNECTION;
        }
        return retval;
    }

    /**
     * Sets the mode and path to be used
     *
     * @param mode An integer representing the mode to be activated
     * @param path An integer representing the path to be activated
     * @return returns 0 if the mode and path were set OK
     */
    public int setModeAndPath(int mode, int path) {
        int retval;

        if (iceSoundRemoteService != null) {
            try {
                retval = iceSoundRemoteService.setModeAndPath(mode, path);
            } catch (RemoteException e) {
                retval = ERROR_REMOTEEXCEPTION;
            }
        } else {
            retval = ERROR_NOCONNECTION;
        }
        return retval;
    }

    /**
     * Sets the dB level for given band.
     * The enable can be used for disabling a band without changing the level setting.
     *
     * @param freqBand An integer representing the frequency band
     * @param levelDB  A float representing the new dB level to be set for the band
     * @param enable   A float used for disabling band (0 = zero gain, 1 = normal gain)
     * @param q        A float forwarded to the service with the band setting
     * @return returns 0 if the band was set OK
     */
    public int setFreqBandandGain(int freqBand, float levelDB, float enable, float q) {
        int retval;

        if (iceSoundRemoteService != null) {
            try {
                // levelDB is passed in dB, while getFreqBandandGain reads the band back as a
                // linear gain and converts it.
                retval = iceSoundRemoteService.setFreqBandandGain(freqBand, levelDB, enable, q);
            } catch (RemoteException e) {
                retval = ERROR_REMOTEEXCEPTION;
            }
        } else {
            retval = ERROR_NOCONNECTION;
        }
        return retval;
    }

    /**
     * Sets the DialogEnhancer level for the active path and mode.
     * The enable can be used for disabling without changing the level setting.
     *
     * @param levelDB A float representing the new DialogEnhancer level in dB to be set
     * @param enable  A float used for disabling (0 = zero gain, 1 = normal gain)
     * @return returns 0 if the level was set OK
     */
    public int setDialogEnhancerLevel(float levelDB, float enable) {
        int retval;

        if (iceSoundRemoteService != null) {
            try {
                retval = iceSoundRemoteService.setDialogEnhancerLevel(levelDB, enable);
            } catch (RemoteException e) {
                retval = ERROR_REMOTEEXCEPTION;
            }
        } else {
            retval = ERROR_NOCONNECTION;
        }
        return retval;
    }

    /**
     * Sets the SmartBass level for the active path and mode.
     * The enable can be used for disabling without changing the level setting.
     *
     * @param levelDB A float representing the new SmartBass level in dB to be set
     * @param enable  A float used for disabling (0 = zero gain, 1 = normal gain)
     * @return returns 0 if the level was set OK
     */
    public int setSmartBassLevel(float levelDB, float enable) {
        int retval;

        if (iceSoundRemoteService != null) {
            try {
                retval = iceSoundRemoteService.setSmartBassLevel(levelDB, enable);
            } catch (RemoteException e) {
                retval = ERROR_REMOTEEXCEPTION;
            }
        } else {
            retval = ERROR_NOCONNECTION;
        }
        return retval;
    }

    /**
     * Sets the SmartTreble level for the active path and mode.
     * The enable can be used for disabling without changing the level setting.
     *
     * @param levelDB A float representing the new SmartTreble level in dB to be set
     * @param enable  A float used for disabling (0 = zero gain, 1 = normal gain)
     * @return returns 0 if the level was set OK
     */
    public int setSmartTrebleLevel(float levelDB, float enable) {
        int retval;

        if (iceSoundRemoteService != null) {
            try {
                retval = iceSoundRemoteService.setSmartTrebleLevel(levelDB, enable);
            } catch (RemoteException e) {
                retval = ERROR_REMOTEEXCEPTION;
            }
        } else {
            retval = ERROR_NOCONNECTION;
        }
        return retval;
    }

    /**
     * Sets the smart loudness for the active path and mode.
     *
     * @param enable A float used for disabling (0 = zero gain, 1 = normal gain)
     * @return returns 0 if the loudness was set OK
     */
    public int setLoudnessLevel(float enable) {
        int retval;

        if (iceSoundRemoteService != null) {
            try {
                retval = iceSoundRemoteService.setLoudnessLevel(enable);
            } catch (RemoteException e) {
                retval = ERROR_REMOTEEXCEPTION;
            }
        } else {
            retval = ERROR_NOCONNECTION;
        }
        return retval;
    }

    /**
     * Get the current volume for a certain frequency band.
     *
     * @param freqBand An integer representing the frequency band.
     * @return A float representing the current dB level for the given frequency band
     */
    public float getFreqBandandGain(int freqBand) {
        float retval;

        if (iceSoundRemoteService != null) {
            try {
                float temp = iceSoundRemoteService.getFreqBandandGain(freqBand);
                // Converts linear gain to whole dB. For example, 2.0 gives 20*log10(2)=6.02,
                // rounded to 6; 0.5 gives -6; 1.0 gives 0. A gain of 0 gives -Infinity, which
                // Math.round turns into Long.MIN_VALUE. A negative gain gives NaN, which rounds to
                // 0.
                retval = Math.round(20 * Math.log10((temp)));
            } catch (RemoteException e) {
                retval = ERROR_REMOTEEXCEPTION;
            }
        } else {
            retval = ERROR_NOCONNECTION;
        }
        return retval;
    }

    /**
     * Get the current volume level of the DialogEnhancer for the active mode and path
     *
     * @return A float representing the current dB level for the active Path
     */
    public float getDialogEnhancerLevel() {
        float retval;

        if (iceSoundRemoteService != null) {
            try {
                // Returned as the service reports it, without the dB conversion used for bands.
                retval = iceSoundRemoteService.getDialogEnhancerLevel();
            } catch (RemoteException e) {
                retval = ERROR_REMOTEEXCEPTION;
            }
        } else {
            retval = ERROR_NOCONNECTION;
        }
        return retval;
    }

    /**
     * Get the current volume level of the SmartBass for the active mode and path
     *
     * @return A float representing the current dB level for the active Path
     */
    public float getSmartBassLevel() {
        float retval;

        if (iceSoundRemoteService != null) {
            try {
                retval = iceSoundRemoteService.getSmartBassLevel();
            } catch (RemoteException e) {
                retval = ERROR_REMOTEEXCEPTION;
            }
        } else {
            retval = ERROR_NOCONNECTION;
        }
        return retval;
    }

    /**
     * Get the current volume level of the SmartTreble for the active mode and path
     *
     * @return A float representing the current dB level for the active Path
     */
    public float getSmartTrebleLevel() {
        float retval;

        if (iceSoundRemoteService != null) {
            try {
                retval = iceSoundRemoteService.getSmartTrebleLevel();
            } catch (RemoteException e) {
                retval = ERROR_REMOTEEXCEPTION;
            }
        } else {
            retval = ERROR_NOCONNECTION;
        }
        return retval;
    }

    /**
     * Get the current value of the smart loudness for the active mode and path
     *
     * @return A float representing the current smart loudness value for the active Path
     */
    public float getLoudnessLevel() {
        float retval;

        if (iceSoundRemoteService != null) {
            try {
                retval = iceSoundRemoteService.getLoudnessLevel();
            } catch (RemoteException e) {
                retval = ERROR_REMOTEEXCEPTION;
            }
        } else {
            retval = ERROR_NOCONNECTION;
        }
        return retval;
    }


}
