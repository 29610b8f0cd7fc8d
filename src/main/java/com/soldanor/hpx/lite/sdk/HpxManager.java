/*
 * Wraps the native calls made through HpxComm and the tuning lookups of TuningManager behind one
 * shared HpxManager, turning raw integer replies into typed result objects. Most public calls
 * follow the same path: convert Java values (booleans, stereo modes, routes, dB gains) into the
 * service's integer form, time and log the native call, then map the reply to a result. A success
 * reply becomes an OK result, and each negative service code becomes a matching ResultCode with a
 * default value. Both helpers live in static fields that only the private constructor fills, so
 * getInstance must run before any other call. Tuning lookups also read a tuning config, and its
 * read and parse failures become TUNING_CONFIG_READ_FAIL results.
 */
package com.soldanor.hpx.lite.sdk;

import android.util.Log;

import com.soldanor.hpx.lite.sdk.result.HpxResult;
import com.soldanor.hpx.lite.sdk.result.HpxResultBoolean;
import com.soldanor.hpx.lite.sdk.result.HpxResultInt;
import com.soldanor.hpx.lite.sdk.result.HpxResultIntegerList;
import com.soldanor.hpx.lite.sdk.result.HpxResultStereoMode;
import com.soldanor.hpx.lite.sdk.result.HpxResultString;
import com.soldanor.hpx.lite.sdk.result.HpxResultTuningInfo;
import com.soldanor.hpx.lite.sdk.result.HpxResultTuningList;
import com.soldanor.hpx.lite.sdk.result.HpxResultVersions;
import com.soldanor.hpx.lite.sdk.util.HpxRouteInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class HpxManager {

    private static final String TAG = HpxManager.class.getSimpleName();
    /**
     * volatile so the double-checked locking in getInstance publishes a fully constructed instance
     * to other threads.
     */
    private static volatile HpxManager mInstance = null;
    /**
     * Static, but assigned only by the private constructor, so it stays null until getInstance has
     * created the instance; every instance method then shares it.
     */
    private static HpxComm mHpxComm;
    private static TuningManager mTuningManager;


    // Service codes returned by the Headphone:X service
    static final int SERVICE_CODE_SUCCESS = 0;
    /**
     * Setters treat only zero as success, while getters treat any non-negative reply as the
     * returned value. Every method maps these negatives to ResultCode values, and unlisted
     * negatives fall to UNKNOWN_ERROR.
     */
    static final int SERVICE_CODE_INVALID_ARGUMENT = -1;
    static final int SERVICE_CODE_FILE_NOT_PRESENT = -2;
    static final int SERVICE_CODE_TRANSACTION_ERROR = -3;
    static final int SERVICE_CODE_WRONG_FILE_SIZE = -4;

    // Stereo mode codes used by the Headphone:X service
    static final int STEREO_MODE_UNKNOWN = 0;
    /**
     * Integer forms exchanged with the service by toInt(StereoMode) and toStereoMode.
     * setStereoMode never sends 0, because it rejects UNKNOWN first.
     */
    static final int STEREO_MODE_FRONT = 1;
    static final int STEREO_MODE_WIDE = 2;
    static final int STEREO_MODE_TRADITIONAL = 3;


    /**
     * Runs at most once, under the class lock in getInstance, creating the shared comm and tuning
     * helpers.
     */
    private HpxManager() {
        mHpxComm = new HpxComm();
        mTuningManager = new TuningManager();
    }

    /**
     * Lazy double-checked creation. The unlocked null test avoids taking the lock once the
     * instance exists, and the second test inside the lock stops two threads that both saw null
     * from each building one.
     */
    public static HpxManager getInstance() {
        if (mInstance == null) {
            synchronized (HpxManager.class) {
                if (mInstance == null) {
                    mInstance = new HpxManager();
                }
            }
        }
        return mInstance;
    }

    /**
     * Enables or disables Dts Headphone:X.
     * @param enabled true to enable, false to disable
     * @return error code indicating process result
     */
    public HpxResult setHeadphoneXEnabled(boolean enabled) {
        // Wall-clock timing around the native call, logged in milliseconds. The values come from
        // currentTimeMillis, so the difference is a whole number of ms stored in a double.
        double t1 = System.currentTimeMillis();
        // true is sent as 1 and false as 0 via toInt(boolean).
        int returnCode = mHpxComm.setHpxEnabled(toInt(enabled));
        double t2 = System.currentTimeMillis();
        Log.d(TAG, "[Timer] setHpxEnabled() to JNI and back took " + (t2-t1) + "ms");
        Log.d(TAG, "setHpxEnabled from JNI returned: " + returnCode);

        HpxResult hr;
        // Only exactly zero counts as success here; a positive reply falls through to the default
        // branch and becomes UNKNOWN_ERROR.
        if (returnCode == SERVICE_CODE_SUCCESS) {
            hr = new HpxResult(HpxResult.ResultCode.OK, HpxConstants.MESSAGE_SET_SUCCESSFUL);
        } else {
            switch (returnCode) {
                case SERVICE_CODE_INVALID_ARGUMENT:
                    hr = new HpxResult(HpxResult.ResultCode.INVALID_ARGUMENT);
                    break;
                case SERVICE_CODE_FILE_NOT_PRESENT:
                    hr = new HpxResult(HpxResult.ResultCode.FILE_NOT_FOUND);
                    break;
                case SERVICE_CODE_TRANSACTION_ERROR:
                    hr = new HpxResult(HpxResult.ResultCode.TRANSACTION_ERROR);
                    break;
                case SERVICE_CODE_WRONG_FILE_SIZE:
                    hr = new HpxResult(HpxResult.ResultCode.WRONG_FILE_SIZE);
                    break;
                default:
                    hr = new HpxResult(HpxResult.ResultCode.UNKNOWN_ERROR, HpxConstants.MESSAGE_HPX_SERVICE_ERROR);
                    break;
            }
        }

        return hr;
    }

    /**
     * Gets enable status of Headphone:X.
     * @return If success, isEnabled is true or false. If failure, isEnabled is false.
     */
    public HpxResultBoolean getHeadphoneXEnabled() {
        double t1 = System.currentTimeMillis();
        int returnCode = mHpxComm.getHpxEnabled();
        double t2 = System.currentTimeMillis();
        Log.d(TAG, "[Timer] getHpxEnabled() to JNI and back took " + (t2-t1) + "ms");
        Log.d(TAG, "getHpxEnabled from JNI: " + returnCode);

        HpxResultBoolean hr;
        // Any non-negative reply is the flag itself, and toBoolean treats only 1 as true, so a
        // reply of 2 gives OK with false.
        if (returnCode >= 0) {
            // returnCode is isEnabled
            hr = new HpxResultBoolean(HpxResult.ResultCode.OK, toBoolean(returnCode));
        } else {
            // On failure the flag is always false, so callers must check the result code to tell a
            // real false from an error.
            switch (returnCode) {
                case SERVICE_CODE_INVALID_ARGUMENT:
                    hr = new HpxResultBoolean(HpxResult.ResultCode.INVALID_ARGUMENT, false);
                    break;
                case SERVICE_CODE_FILE_NOT_PRESENT:
                    hr = new HpxResultBoolean(HpxResult.ResultCode.FILE_NOT_FOUND, false);
                    break;
                case SERVICE_CODE_TRANSACTION_ERROR:
                    hr = new HpxResultBoolean(HpxResult.ResultCode.TRANSACTION_ERROR, false);
                    break;
                case SERVICE_CODE_WRONG_FILE_SIZE:
                    hr = new HpxResultBoolean(HpxResult.ResultCode.WRONG_FILE_SIZE, false);
                    break;
                default:
                    hr = new HpxResultBoolean(HpxResult.ResultCode.UNKNOWN_ERROR, HpxConstants.MESSAGE_HPX_SERVICE_ERROR, false);
                    break;
            }
        }
        return hr;
    }

    /**
     * Sets the active stereo mode. Do not use UNKNOWN as a valid mode.
     * @return error code indicating process result
     */
    public HpxResult setStereoMode(StereoMode mode) {
        HpxResult hr;

        // Rejected locally without contacting the service, since toInt would otherwise send
        // UNKNOWN as code 0.
        if (mode == StereoMode.UNKNOWN) {
            hr = new HpxResult(HpxResult.ResultCode.INVALID_ARGUMENT, HpxConstants.MESSAGE_STEREO_MODE_CANT_BE_UNKNOWN);

        } else {
            int returnCode = mHpxComm.setStereoMode(toInt(mode));
            if (returnCode == SERVICE_CODE_SUCCESS) {
                hr = new HpxResult(HpxResult.ResultCode.OK, HpxConstants.MESSAGE_SET_SUCCESSFUL);
            } else {
                switch (returnCode) {
                    case SERVICE_CODE_INVALID_ARGUMENT:
                        hr = new HpxResult(HpxResult.ResultCode.INVALID_ARGUMENT);
                        break;
                    case SERVICE_CODE_FILE_NOT_PRESENT:
                        hr = new HpxResult(HpxResult.ResultCode.FILE_NOT_FOUND);
                        break;
                    case SERVICE_CODE_TRANSACTION_ERROR:
                        hr = new HpxResult(HpxResult.ResultCode.TRANSACTION_ERROR);
                        break;
                    case SERVICE_CODE_WRONG_FILE_SIZE:
                        hr = new HpxResult(HpxResult.ResultCode.WRONG_FILE_SIZE);
                        break;
                    default:
                        hr = new HpxResult(HpxResult.ResultCode.UNKNOWN_ERROR, HpxConstants.MESSAGE_HPX_SERVICE_ERROR);
                        break;
                }
            }
        }

        return hr;
    }

    /**
     * Gets active stereo mode.
     * @return If success, StereoMode is a valid mode. If failure, StereoMode is UNKNOWN.
     */
    public HpxResultStereoMode getStereoMode() {
        double t1 = System.currentTimeMillis();
        int returnCode = mHpxComm.getStereoMode();
        double t2 = System.currentTimeMillis();
        Log.d(TAG, "[Timer] getStereoMode() to JNI and back took " + (t2-t1) + "ms");
        Log.d(TAG, "getStereoMode from JNI: " + returnCode);

        HpxResultStereoMode hr;
        // A non-negative code outside 1 to 3, for example 7, still yields OK, but with
        // StereoMode.UNKNOWN from toStereoMode's default branch.
        if (returnCode >= 0) { // non-negative value is the stereo mode code
            hr = new HpxResultStereoMode(HpxResult.ResultCode.OK, toStereoMode(returnCode));
        } else {
            switch (returnCode) {
                case SERVICE_CODE_INVALID_ARGUMENT:
                    hr = new HpxResultStereoMode(HpxResult.ResultCode.INVALID_ARGUMENT, StereoMode.UNKNOWN);
                    break;
                case SERVICE_CODE_FILE_NOT_PRESENT:
                    hr = new HpxResultStereoMode(HpxResult.ResultCode.FILE_NOT_FOUND, StereoMode.UNKNOWN);
                    break;
                case SERVICE_CODE_TRANSACTION_ERROR:
                    hr = new HpxResultStereoMode(HpxResult.ResultCode.TRANSACTION_ERROR, StereoMode.UNKNOWN);
                    break;
                case SERVICE_CODE_WRONG_FILE_SIZE:
                    hr = new HpxResultStereoMode(HpxResult.ResultCode.WRONG_FILE_SIZE, StereoMode.UNKNOWN);
                    break;
                default:
                    hr = new HpxResultStereoMode(HpxResult.ResultCode.UNKNOWN_ERROR, HpxConstants.MESSAGE_HPX_SERVICE_ERROR, StereoMode.UNKNOWN);
                    break;
            }
        }
        return hr;
    }

    /**
     * Queries a list of available generic tunings (does not include featured tunings).
     * @param route the output route
     * @return Tuning list
     */
    public HpxResultTuningList queryGenericTunings(HpxRouteInfo.Route route) {
        HpxResultTuningList hr;
        try {
            // The list comes from TuningManager alone, with no native call, so the only failures
            // are reading or parsing the tuning config.
            List<TuningInfo> list = mTuningManager.queryGenericTunings(route);
            hr = new HpxResultTuningList(HpxResult.ResultCode.OK, list);
        } catch (IOException e) {
            e.printStackTrace();
            Log.w(TAG, "Tuning config file failed to read");
            hr = new HpxResultTuningList(HpxResult.ResultCode.TUNING_CONFIG_READ_FAIL, e.toString(), null);
        } catch (GsonParseException e) {
            e.printStackTrace();
            Log.w(TAG, "Bad tuning config file format");
            hr = new HpxResultTuningList(HpxResult.ResultCode.TUNING_CONFIG_READ_FAIL, "Bad tuning config file format", null);
        }
        return hr;
    }

    /**
     * Queries a list of available featured tunings (does not include generic tunings).
     * @param route the output route
     * @return Tuning list
     */
    public HpxResultTuningList queryFeaturedTunings(HpxRouteInfo.Route route) {
        // Same flow and error handling as queryGenericTunings, only asking TuningManager for the
        // featured set.
        HpxResultTuningList hr;
        try {
            List<TuningInfo> list = mTuningManager.queryFeaturedTunings(route);
            hr = new HpxResultTuningList(HpxResult.ResultCode.OK, list);
        } catch (IOException e) {
            e.printStackTrace();
            Log.w(TAG, "Tuning config file failed to read");
            hr = new HpxResultTuningList(HpxResult.ResultCode.TUNING_CONFIG_READ_FAIL, e.toString(), null);
        } catch (GsonParseException e) {
            e.printStackTrace();
            Log.w(TAG, "Bad tuning config file format");
            hr = new HpxResultTuningList(HpxResult.ResultCode.TUNING_CONFIG_READ_FAIL, "Bad tuning config file format", null);
        }
        return hr;
    }

    /**
     * Sets the active tuning using the tuning's uid for the specified route.
     * @param route the output route
     * @return error code indicating process result
     */
    public HpxResult setTuning(HpxRouteInfo.Route route, TuningInfo tuning) {
        double t1 = System.currentTimeMillis();
        // The route becomes 0, 1 or 2 through toInt(Route), and the tuning is identified to the
        // service only by its uid. tuning must be non-null, or the getUid call throws a
        // NullPointerException.
        int returnCode = mHpxComm.setTuning(toInt(route), tuning.getUid());
        double t2 = System.currentTimeMillis();
        Log.d(TAG, "[Timer] setTuning() to JNI and back took " + (t2-t1) + "ms");
        Log.d(TAG, "setTuning from JNI returned: " + returnCode);
        HpxResult hr;
        if (returnCode == SERVICE_CODE_SUCCESS) {
            hr = new HpxResult(HpxResult.ResultCode.OK, HpxConstants.MESSAGE_SET_SUCCESSFUL);
        } else {
            switch (returnCode) {
                case SERVICE_CODE_INVALID_ARGUMENT:
                    hr = new HpxResult(HpxResult.ResultCode.INVALID_ARGUMENT);
                    break;
                case SERVICE_CODE_FILE_NOT_PRESENT:
                    // Here a missing file is reported with the tuning-not-found message rather
                    // than with a bare code.
                    hr = new HpxResult(HpxResult.ResultCode.FILE_NOT_FOUND, HpxConstants.MESSAGE_HPX_TUNING_NOT_FOUND);
                    break;
                case SERVICE_CODE_TRANSACTION_ERROR:
                    hr = new HpxResult(HpxResult.ResultCode.TRANSACTION_ERROR);
                    break;
                case SERVICE_CODE_WRONG_FILE_SIZE:
                    hr = new HpxResult(HpxResult.ResultCode.WRONG_FILE_SIZE);
                    break;
                default:
                    hr = new HpxResult(HpxResult.ResultCode.UNKNOWN_ERROR, HpxConstants.MESSAGE_HPX_SERVICE_ERROR);
                    break;
            }
        }
        return hr;
    }

    /**
     * Gets the active tuning for the specified route type.
     * @param route the output route
     * @return result holding the tuning info if successful, or a null tuning info if there was an error
     */
    public HpxResultTuningInfo getTuning(HpxRouteInfo.Route route) {
        double t1 = System.currentTimeMillis();
        // The same route object is used again at the config lookup below, so the service's answer
        // is resolved against that route's tunings.
        int returnCode = mHpxComm.getTuning(toInt(route));
        double t2 = System.currentTimeMillis();
        Log.d(TAG, "[Timer] getTuning() to JNI and back took " + (t2-t1) + "ms");
        Log.d(TAG, "getTuning from JNI returned: " + returnCode);
        HpxResultTuningInfo hr;

        // A non-negative reply is the active tuning's identifier, which is looked up in the tuning
        // config for the same route. For example, a reply of 5 on LINE_OUT asks TuningManager for
        // identifier 5 under LINE_OUT.
        if (returnCode >= 0) {
            TuningInfo tuningInfo;
            try {
                tuningInfo = mTuningManager.getTuningInfo(route, returnCode);
                // The service can name a tuning that the config does not list. That case gets
                // TUNING_NOT_FOUND, distinct from the FILE_NOT_FOUND used for service code -2.
                if (tuningInfo == null) {
                    hr = new HpxResultTuningInfo(HpxResult.ResultCode.TUNING_NOT_FOUND, HpxConstants.MESSAGE_HPX_TUNING_NOT_FOUND, null);
                } else {
                    hr = new HpxResultTuningInfo(HpxResult.ResultCode.OK, tuningInfo);
                }
            } catch (IOException e) {
                e.printStackTrace();
                Log.w(TAG, "Tuning config file failed to read");
                hr = new HpxResultTuningInfo(HpxResult.ResultCode.TUNING_CONFIG_READ_FAIL, e.toString(), null);
            } catch (GsonParseException e) {
                e.printStackTrace();
                Log.w(TAG, "Bad tuning config file format");
                hr = new HpxResultTuningInfo(HpxResult.ResultCode.TUNING_CONFIG_READ_FAIL, "Bad tuning config file format", null);
            }
        } else {
            switch (returnCode) {
                case SERVICE_CODE_INVALID_ARGUMENT:
                    // Every failure yields a null tuning info, so callers must check the code
                    // before reading it.
                    hr = new HpxResultTuningInfo(HpxResult.ResultCode.INVALID_ARGUMENT, null);
                    break;
                case SERVICE_CODE_FILE_NOT_PRESENT:
                    hr = new HpxResultTuningInfo(HpxResult.ResultCode.FILE_NOT_FOUND, HpxConstants.MESSAGE_HPX_TUNING_NOT_FOUND, null);
                    break;
                case SERVICE_CODE_TRANSACTION_ERROR:
                    hr = new HpxResultTuningInfo(HpxResult.ResultCode.TRANSACTION_ERROR, null);
                    break;
                case SERVICE_CODE_WRONG_FILE_SIZE:
                    hr = new HpxResultTuningInfo(HpxResult.ResultCode.WRONG_FILE_SIZE, null);
                    break;
                default:
                    hr = new HpxResultTuningInfo(HpxResult.ResultCode.UNKNOWN_ERROR, HpxConstants.MESSAGE_HPX_SERVICE_ERROR, null);
                    break;
            }
        }
        return hr;
    }

    /**
     * Sets the GEQ enabled status.
     * @param enable true to enable, false to disable
     * @return error code indicating process result
     */
    public HpxResult setGEQEnabled(boolean enable) {
        Log.d(TAG, "Setting GEQ enabled to: " + enable);
        double t1 = System.currentTimeMillis();
        // Same 1/0 encoding as setHeadphoneXEnabled, with the same rule that only a zero reply is
        // success.
        int returnCode = mHpxComm.setGEQEnabled(toInt(enable));
        double t2 = System.currentTimeMillis();
        Log.d(TAG, "[Timer] setGEQEnabled() to JNI and back took " + (t2-t1) + "ms");
        Log.d(TAG, "setGEQEnabled from JNI returned: " + returnCode);
        HpxResult hr;
        if (returnCode == SERVICE_CODE_SUCCESS) {
            hr = new HpxResult(HpxResult.ResultCode.OK, HpxConstants.MESSAGE_SET_SUCCESSFUL);
        } else {
            switch (returnCode) {
                case SERVICE_CODE_INVALID_ARGUMENT:
                    hr = new HpxResult(HpxResult.ResultCode.INVALID_ARGUMENT);
                    break;
                case SERVICE_CODE_FILE_NOT_PRESENT:
                    hr = new HpxResult(HpxResult.ResultCode.FILE_NOT_FOUND);
                    break;
                case SERVICE_CODE_TRANSACTION_ERROR:
                    hr = new HpxResult(HpxResult.ResultCode.TRANSACTION_ERROR);
                    break;
                case SERVICE_CODE_WRONG_FILE_SIZE:
                    hr = new HpxResult(HpxResult.ResultCode.WRONG_FILE_SIZE);
                    break;
                default:
                    hr = new HpxResult(HpxResult.ResultCode.UNKNOWN_ERROR, HpxConstants.MESSAGE_HPX_SERVICE_ERROR);
                    break;
            }
        }
        return hr;
    }

    /**
     * Gets the current GEQ enabled status.
     * @return If success, geqEnabled is true or false. If failure, geqEnabled is false.
     */
    public HpxResultBoolean getGEQEnabled() {
        double t1 = System.currentTimeMillis();
        int returnCode = mHpxComm.getGEQEnabled();
        double t2 = System.currentTimeMillis();
        Log.d(TAG, "[Timer] getGEQEnabled() to JNI and back took " + (t2-t1) + "ms");
        Log.d(TAG, "getGEQEnabled from JNI: " + returnCode);

        HpxResultBoolean hr;
        // As with getHeadphoneXEnabled, only a reply of 1 reads as enabled, and every error
        // reports false.
        if (returnCode >= 0) {
            // returnCode is isEnabled
            hr = new HpxResultBoolean(HpxResult.ResultCode.OK, toBoolean(returnCode));
        } else {
            switch (returnCode) {
                case SERVICE_CODE_INVALID_ARGUMENT:
                    hr = new HpxResultBoolean(HpxResult.ResultCode.INVALID_ARGUMENT, false);
                    break;
                case SERVICE_CODE_FILE_NOT_PRESENT:
                    hr = new HpxResultBoolean(HpxResult.ResultCode.FILE_NOT_FOUND, false);
                    break;
                case SERVICE_CODE_TRANSACTION_ERROR:
                    hr = new HpxResultBoolean(HpxResult.ResultCode.TRANSACTION_ERROR, false);
                    break;
                case SERVICE_CODE_WRONG_FILE_SIZE:
                    hr = new HpxResultBoolean(HpxResult.ResultCode.WRONG_FILE_SIZE, false);
                    break;
                default:
                    hr = new HpxResultBoolean(HpxResult.ResultCode.UNKNOWN_ERROR, HpxConstants.MESSAGE_HPX_SERVICE_ERROR, false);
                    break;
            }
        }
        return hr;
    }

    /**
     * Sets GEQ gain for a single frequency band.
     * @param bandIndex GEQ frequency band
     * @param gain GEQ gain
     * @return error code indicating process result
     */
    public HpxResult setGEQGain(int bandIndex, int gain) {
        // The caller's dB value is converted by toEagleGain before sending; for example, 0 dB
        // becomes 4096 and 6 dB becomes 8172.
        int eagleGain = toEagleGain(gain);
        Log.d(TAG, "Setting GEQ gain for band: " + bandIndex + " | gain: " + gain + " | eagle(gain): " + eagleGain);
        double t1 = System.currentTimeMillis();
        // bandIndex is not range-checked here, so an out-of-range band shows up only through
        // whatever code the service returns.
        int returnCode = mHpxComm.setGEQGain(bandIndex, eagleGain);
        double t2 = System.currentTimeMillis();
        Log.d(TAG, "[Timer] setGEQGain() to JNI and back took " + (t2-t1) + "ms");
        Log.d(TAG, "setGEQGain from JNI returned: " + returnCode);
        HpxResult hr;

        if (returnCode == SERVICE_CODE_SUCCESS) {
            hr = new HpxResult(HpxResult.ResultCode.OK, HpxConstants.MESSAGE_SET_SUCCESSFUL);
        } else {
            switch (returnCode) {
                case SERVICE_CODE_INVALID_ARGUMENT:
                    hr = new HpxResult(HpxResult.ResultCode.INVALID_ARGUMENT);
                    break;
                case SERVICE_CODE_FILE_NOT_PRESENT:
                    hr = new HpxResult(HpxResult.ResultCode.FILE_NOT_FOUND, HpxConstants.MESSAGE_HPX_TUNING_NOT_FOUND);
                    break;
                case SERVICE_CODE_TRANSACTION_ERROR:
                    hr = new HpxResult(HpxResult.ResultCode.TRANSACTION_ERROR);
                    break;
                case SERVICE_CODE_WRONG_FILE_SIZE:
                    hr = new HpxResult(HpxResult.ResultCode.WRONG_FILE_SIZE);
                    break;
                default:
                    hr = new HpxResult(HpxResult.ResultCode.UNKNOWN_ERROR, HpxConstants.MESSAGE_HPX_SERVICE_ERROR);
                    break;
            }
        }
        return hr;
    }

    /**
     * Gets GEQ gain for a single frequency band.
     * @param bandIndex GEQ frequency band
     * @return gain
     */
    public HpxResultInt getGEQGain(int bandIndex) {
        double t1 = System.currentTimeMillis();
        // The native call returns two values in one array: index 0 holds the service code and
        // index 1 the raw gain. Both are read before the code is checked, so the array must have
        // at least two elements even on failure.
        int[] outputs = mHpxComm.getGEQGain(bandIndex);
        double t2 = System.currentTimeMillis();
        Log.d(TAG, "[Timer] getGEQGain() to JNI and back took " + (t2-t1) + "ms");
        Log.d(TAG, "getGEQGain from JNI - result: " + outputs[0]);
        Log.d(TAG, "getGEQGain from JNI - GEQ value: " + outputs[1]);

        int returnCode = outputs[0];
        int eagleGain = outputs[1];
        HpxResultInt hr;

        if (returnCode >= 0) {
            // The raw value is turned back into whole dB by toDb; for example, 2052 gives
            // 20*log10(2052/4096) ≈ -6.002, rounded to -6.
            hr = new HpxResultInt(HpxResult.ResultCode.OK, toDb(eagleGain));
        } else {
            switch (returnCode) {
                case SERVICE_CODE_INVALID_ARGUMENT:
                    // Failures report -1 as the gain, but -1 is also a possible dB result on
                    // success, so only the result code separates the two.
                    hr = new HpxResultInt(HpxResult.ResultCode.INVALID_ARGUMENT, -1);
                    break;
                case SERVICE_CODE_FILE_NOT_PRESENT:
                    hr = new HpxResultInt(HpxResult.ResultCode.FILE_NOT_FOUND, -1);
                    break;
                case SERVICE_CODE_TRANSACTION_ERROR:
                    hr = new HpxResultInt(HpxResult.ResultCode.TRANSACTION_ERROR, -1);
                    break;
                case SERVICE_CODE_WRONG_FILE_SIZE:
                    hr = new HpxResultInt(HpxResult.ResultCode.WRONG_FILE_SIZE, -1);
                    break;
                default:
                    hr = new HpxResultInt(HpxResult.ResultCode.UNKNOWN_ERROR, HpxConstants.MESSAGE_HPX_SERVICE_ERROR, -1);
                    break;
            }
        }
        return hr;
    }

    /**
     * Sets all GEQ gains for all frequency bands.
     * @param gainList Integer array of GEQ gains for all frequency bands
     * @return error code indicating process result
     */
    public HpxResult setAllGEQGains(int[] gainList) {
        HpxResult hr;

        // Null and empty input are both rejected locally, before any conversion or native call.
        if (gainList == null || gainList.length == 0) {
            hr = new HpxResult(HpxResult.ResultCode.INVALID_ARGUMENT,
                    HpxConstants.MESSAGE_GEQ_LIST_CANT_BE_EMPTY);
        } else {
            // Cloned first, so that converting entries in place leaves the caller's array in dB.
            gainList = gainList.clone();
            for (int i = 0; i < gainList.length; i++) {
                // Each dB gain is converted by toEagleGain, so {0, 6} is sent as {4096, 8172}.
                gainList[i] = toEagleGain(gainList[i]);
            }
            double t1 = System.currentTimeMillis();
            // The whole converted array goes to the service in one call; its length is not checked
            // against any band count here.
            int returnCode = mHpxComm.setGEQGainAll(gainList);
            double t2 = System.currentTimeMillis();
            Log.d(TAG, "[Timer] setAllGEQGain() to JNI and back took " + (t2-t1) + "ms");
            Log.d(TAG, "setGEQGainAll from JNI returned: " + returnCode);

            if (returnCode == SERVICE_CODE_SUCCESS) {
                hr = new HpxResult(HpxResult.ResultCode.OK, HpxConstants.MESSAGE_SET_SUCCESSFUL);
            } else {
                switch (returnCode) {
                    case SERVICE_CODE_INVALID_ARGUMENT:
                        hr = new HpxResult(HpxResult.ResultCode.INVALID_ARGUMENT);
                        break;
                    case SERVICE_CODE_FILE_NOT_PRESENT:
                        hr = new HpxResult(HpxResult.ResultCode.FILE_NOT_FOUND, HpxConstants.MESSAGE_HPX_TUNING_NOT_FOUND);
                        break;
                    case SERVICE_CODE_TRANSACTION_ERROR:
                        hr = new HpxResult(HpxResult.ResultCode.TRANSACTION_ERROR);
                        break;
                    case SERVICE_CODE_WRONG_FILE_SIZE:
                        hr = new HpxResult(HpxResult.ResultCode.WRONG_FILE_SIZE);
                        break;
                    default:
                        hr = new HpxResult(HpxResult.ResultCode.UNKNOWN_ERROR, HpxConstants.MESSAGE_HPX_SERVICE_ERROR);
                        break;
                }
            }
        }

        return hr;
    }

    /**
     * Sets all GEQ gains for all frequency bands.
     * @param gainList A List of GEQ gains for all frequency bands
     * @return error code indicating process result
     */
    public HpxResult setAllGEQGains(List<Integer> gainList) {
        HpxResult hr;

        // Same empty check as the array overload. The boxed values are then copied into an int
        // array and handed to that overload, so conversion and error mapping happen only there.
        if (gainList == null || gainList.isEmpty()) {
            hr = new HpxResult(HpxResult.ResultCode.INVALID_ARGUMENT,
                    HpxConstants.MESSAGE_GEQ_LIST_CANT_BE_EMPTY);
        } else {
            int[] intArray = new int[gainList.size()];
            for (int i = 0; i < gainList.size(); i++) {
                // Auto-unboxing throws a NullPointerException for a null element, so every entry
                // must be non-null.
                intArray[i] = gainList.get(i);
            }
            hr = setAllGEQGains(intArray);
        }
        return hr;
    }

    /**
     * Gets all GEQ gains for all frequency bands.
     * @return result holding the list of gains, or a null list on failure
     */
    public HpxResultIntegerList getAllGEQGains() {
        double t1 = System.currentTimeMillis();
        // The returned array packs the service code at index 0 and the band gains after it, so it
        // must hold at least one element. The loop below logs every entry, including the code.
        int[] allGains = mHpxComm.getGEQGainAll();
        double t2 = System.currentTimeMillis();
        Log.d(TAG, "[Timer] getAllGEQGain() to JNI and back took " + (t2-t1) + "ms");
        for (int i = 0; i < allGains.length; i++) {
            Log.d(TAG, "getAllGEQGain from JNI [" + i + "]: " + allGains[i]);
        }

        int returnCode = allGains[0];
        HpxResultIntegerList hr;

        if (returnCode >= 0) {
            // Exclude the first element since it is the returnCode from JNI
            List<Integer> gainList = new ArrayList<>();
            // Starts at 1 to skip the code, so the list has one entry fewer than the array; for
            // example, {0, 4096, 8172} becomes [0, 6] after toDb.
            for (int i = 1; i < allGains.length; i++) {
                gainList.add(toDb(allGains[i]));
            }
            hr = new HpxResultIntegerList(HpxResult.ResultCode.OK, gainList);
        } else {
            switch (returnCode) {
                case SERVICE_CODE_INVALID_ARGUMENT:
                    // Every failure yields a null list rather than an empty one.
                    hr = new HpxResultIntegerList(HpxResult.ResultCode.INVALID_ARGUMENT, null);
                    break;
                case SERVICE_CODE_FILE_NOT_PRESENT:
                    hr = new HpxResultIntegerList(HpxResult.ResultCode.FILE_NOT_FOUND, null);
                    break;
                case SERVICE_CODE_TRANSACTION_ERROR:
                    hr = new HpxResultIntegerList(HpxResult.ResultCode.TRANSACTION_ERROR, null);
                    break;
                case SERVICE_CODE_WRONG_FILE_SIZE:
                    hr = new HpxResultIntegerList(HpxResult.ResultCode.WRONG_FILE_SIZE, null);
                    break;
                default:
                    hr = new HpxResultIntegerList(HpxResult.ResultCode.UNKNOWN_ERROR, HpxConstants.MESSAGE_HPX_SERVICE_ERROR, null);
                    break;
            }
        }
        return hr;
    }

    /**
     * Resets all Hpx audio algorithm settings to default. This method has not been implemented yet.
     * @return error code indicating process result
     */
    public HpxResult resetToDefaultSettings() {
        mHpxComm.resetHpx();
        // TODO: implement
        return new HpxResult(HpxResult.ResultCode.UNKNOWN_ERROR, HpxConstants.MESSAGE_LIBRARY_NOT_IMPLEMENTED);
    }

    /**
     * Gets the UI SDK version.
     * @return result holding the version string
     */
    public HpxResultString getUiSdkVersion() {
        // Answered from a constant without contacting the service, so this always returns OK.
        return new HpxResultString(HpxResult.ResultCode.OK, HpxVersions.SDK_VERSION);
    }

    /**
     * Gets all versions.
     * @return result holding the parsed versions, or null versions on a bad version string
     */
    public HpxResultVersions getAllVersions() {
        double t1 = System.currentTimeMillis();
        // The service returns all versions as one string, which the HpxVersions constructor parses
        // below.
        String versions = mHpxComm.getVersions();
        double t2 = System.currentTimeMillis();
        Log.d(TAG, "[Timer] setAllGEQGain() to JNI and back took " + (t2-t1) + "ms");
        Log.d(TAG, "setGEQGainAll from JNI returned: " + versions);

        HpxVersions hv;
        try {
            hv = new HpxVersions(versions);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            Log.w(TAG, "Bad versions String received from service");
            return new HpxResultVersions(HpxResult.ResultCode.UNKNOWN_ERROR, null);
        }
        HpxResultVersions hr = new HpxResultVersions(HpxResult.ResultCode.OK, hv);

        return hr;
    }

    /**
     * Gets the route mask for the specified route.
     * @return on success the mask; on failure the service error code
     */
    public HpxResultInt getRouteMask(HpxRouteInfo.Route route) {
        double t1 = System.currentTimeMillis();
        int returnCode = mHpxComm.getRouteMask(toInt(route));
        double t2 = System.currentTimeMillis();
        Log.d(TAG, "[Timer] getRouteMask() to JNI and back took " + (t2-t1) + "ms");
        Log.d(TAG, "getRouteMask from JNI returned: " + returnCode);
        HpxResultInt hr;

        if (returnCode >= 0) {
            // On success the mask is passed through unchanged.
            hr = new HpxResultInt(HpxResult.ResultCode.OK, returnCode);
        } else {
            switch (returnCode) {
                case SERVICE_CODE_INVALID_ARGUMENT:
                    // Unlike the other getters, failures carry the negative service code itself as
                    // the value, for example -3 alongside TRANSACTION_ERROR.
                    hr = new HpxResultInt(HpxResult.ResultCode.INVALID_ARGUMENT, returnCode);
                    break;
                case SERVICE_CODE_FILE_NOT_PRESENT:
                    hr = new HpxResultInt(HpxResult.ResultCode.FILE_NOT_FOUND, HpxConstants.MESSAGE_HPX_TUNING_NOT_FOUND, returnCode);
                    break;
                case SERVICE_CODE_TRANSACTION_ERROR:
                    hr = new HpxResultInt(HpxResult.ResultCode.TRANSACTION_ERROR, returnCode);
                    break;
                case SERVICE_CODE_WRONG_FILE_SIZE:
                    hr = new HpxResultInt(HpxResult.ResultCode.WRONG_FILE_SIZE, returnCode);
                    break;
                default:
                    hr = new HpxResultInt(HpxResult.ResultCode.UNKNOWN_ERROR, HpxConstants.MESSAGE_HPX_SERVICE_ERROR, returnCode);
                    break;
            }
        }
        return hr;
    }

    private int toInt(boolean bool) {
        return bool ? 1 : 0;
    }

    /**
     * Only 1 maps to true; 0, 2 and any other value map to false.
     */
    private boolean toBoolean(int integer) {
        return integer == 1;
    }

    /**
     * UNKNOWN shares the default branch with any unlisted constant, giving 0.
     */
    private int toInt(StereoMode mode) {
        int stereoMode;
        switch (mode) {
            case FRONT:
                stereoMode = STEREO_MODE_FRONT;
                break;
            case WIDE:
                stereoMode = STEREO_MODE_WIDE;
                break;
            case TRADITIONAL:
                stereoMode = STEREO_MODE_TRADITIONAL;
                break;
            case UNKNOWN:
            default:
                stereoMode = STEREO_MODE_UNKNOWN;
                break;
        }
        return stereoMode;
    }
    /**
     * Inverse of toInt(StereoMode); any code outside 1 to 3 becomes UNKNOWN instead of failing.
     */
    private StereoMode toStereoMode(int mode) {
        StereoMode stereoMode;
        switch (mode) {
            case STEREO_MODE_FRONT:
                stereoMode = StereoMode.FRONT;
                break;
            case STEREO_MODE_WIDE:
                stereoMode = StereoMode.WIDE;
                break;
            case STEREO_MODE_TRADITIONAL:
                stereoMode = StereoMode.TRADITIONAL;
                break;
            case STEREO_MODE_UNKNOWN:
            default:
                stereoMode = StereoMode.UNKNOWN;
                break;
        }
        return stereoMode;
    }

    /**
     * Converts the service's linear gain back to dB as 20*log10(eagleGain/4096), rounded to the
     * nearest whole dB, so 4096 maps to 0 dB. For example, 8172 gives about 5.999 and returns 6.
     */
    private int toDb(int eagleGain) {
        double db = 20 * Math.log10((double) eagleGain / 4096);
        return (int) Math.round(db);
    }

    /**
     * Inverse of toDb: 4096 * 10^(db/20), truncated toward zero by the cast rather than rounded.
     * For example, -6 dB gives about 2052.9 and returns 2052, which toDb maps back to -6.
     */
    private int toEagleGain(int db) {
        double eagleGain = 4096 * Math.pow(10, (double) db / 20);
        return (int) eagleGain;
    }

    // Route type codes used by the Headphone:X service
    static final int ROUTE_TYPE_INTERNAL_SPEAKERS = 0;
    /**
     * Integer route forms produced by toInt(Route) and sent with setTuning, getTuning and
     * getRouteMask.
     */
    static final int ROUTE_TYPE_LINE_OUT = 1;
    static final int ROUTE_TYPE_BLUETOOTH = 2;
    private int toInt(HpxRouteInfo.Route route) {
        // Starts at -1, so any Route constant not matched below is sent to the service as -1.
        int routeType = -1;
        switch (route) {
            case INTERNAL_SPEAKERS:
                routeType = ROUTE_TYPE_INTERNAL_SPEAKERS;
                break;
            case LINE_OUT:
                routeType = ROUTE_TYPE_LINE_OUT;
                break;
            case BLUETOOTH:
                routeType = ROUTE_TYPE_BLUETOOTH;
                break;
        }
        return routeType;
    }
}
