/*
 * Persists audio wizard settings in SharedPreferences files named by the caller: a normal set with
 * an on/off status and a chosen mode per output device, and an advanced set of per-device,
 * per-mode effect values held in AdvancedSettingsContainer objects. One shared instance is created
 * by the first getInstance call and keeps that call's Context. Each load or save opens the named
 * file, refreshes the prefs and editor fields, and ends with apply, which updates memory at once
 * and disk in the background. Advanced keys join device name, mode name and setting suffix with
 * underscores, and load and save must build identical strings.
 */
package com.teltario.maxxaudio;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.HashMap;

public class AudioWizardDataManager {
    private final String TAG = "AudioWizardDataManager";

    /**
     * The single instance; getInstance is synchronized so two threads calling it at once cannot
     * create two of them.
     */
    private static AudioWizardDataManager audioWizardDataManager;
    /**
     * Context from the first getInstance call only; contexts passed on later calls are ignored.
     */
    private Context mContext;
    /**
     * Reassigned by every load and save call and cleared by close, so these hold whichever file
     * was opened last; no method relies on their earlier value.
     */
    private SharedPreferences prefs;

    private SharedPreferences.Editor editor;

    private int mDefaultValue = AdvancedSettingsContainer.DEFAULT_VALUE;

    /**
     * Slots of the array returned by loadNormalSettings: slot 0 is the on/off status and the
     * others hold a mode number.
     */
    public static final int INDEX_STATUS = 0;
    public static final int INDEX_SUITABLEMODE = 1;
    public static final int INDEX_HEADSET = 2;
    public static final int INDEX_BLUETEETH = 3;
    public static final int INDEX_TABLET = 4;
    public static final int INDEX_USB_SPEAKER = 5;
    public static final int INDEX_DA01 = 6;
    public static final int INDEX_SPEAKER = 7;

    private AudioWizardDataManager(Context context) {
        mContext = context;
    }

    public static synchronized AudioWizardDataManager getInstance(Context context) {
        if (audioWizardDataManager == null) {
            audioWizardDataManager = new AudioWizardDataManager(context);
        }
        return audioWizardDataManager;
    }

    /**
     * Drops the cached preference handles only; the next load or save opens them again, so close
     * may be called between operations.
     */
    public void close() {
        editor = null;
        prefs = null;
    }

    /**
     * Returns an array of SUPPORTTED_DEVICES.length + 2 ints laid out by the INDEX_ constants,
     * which write up to slot 7, so that list needs at least six entries. Status defaults to 1 and
     * each mode to MODE_MUSIC when its key is absent; any slot no INDEX_ constant covers stays 0.
     */
    public int[] loadNormalSettings(String file, int userId) {
        Log.i(TAG, "Load AudioWizard normal effect settings");
        prefs = mContext.getSharedPreferences(file, Context.MODE_PRIVATE);
        editor = prefs.edit();

        int[] ret = new int[Util.SUPPORTTED_DEVICES.length + 2];
        if (prefs != null && editor != null) {
            // Keys prefixed with the user id take precedence when the prefixed status key exists.
            // They are read once and then removed, and nothing here writes them back under the
            // plain keys, so a later load reads the plain keys unless saveNormalSettings has
            // stored the values first.
            if (prefs.contains(userId + "_" + Util.NAME_STATUS)) {
                ret[INDEX_STATUS] = prefs.getInt(userId + "_" + Util.NAME_STATUS, 1);
                ret[INDEX_SPEAKER] = prefs.getInt(userId + "_" + Util.NAME_SPEAKER,
                        Util.MODE_MUSIC);
                ret[INDEX_HEADSET] = prefs.getInt(userId + "_" + Util.NAME_HEADSET,
                        Util.MODE_MUSIC);
                ret[INDEX_BLUETEETH] = prefs.getInt(userId + "_" + Util.NAME_BLUETOOTH,
                        Util.MODE_MUSIC);
                ret[INDEX_USB_SPEAKER] = prefs.getInt(userId + "_" + Util.NAME_USB_SPEAKER,
                        Util.MODE_MUSIC);
                ret[INDEX_SUITABLEMODE] = prefs.getInt(userId + "_" + Util.NAME_SUITABLE_MODE,
                        Util.MODE_MUSIC);
                ret[INDEX_TABLET] = prefs.getInt(userId + "_" + Util.NAME_TABLET,
                        Util.MODE_MUSIC);
                ret[INDEX_DA01] = prefs.getInt(userId + "_" + Util.NAME_DA01,
                        Util.MODE_MUSIC);

                editor.remove(userId + "_" + Util.NAME_STATUS);
                editor.remove(userId + "_" + Util.NAME_SPEAKER);
                editor.remove(userId + "_" + Util.NAME_HEADSET);
                editor.remove(userId + "_" + Util.NAME_BLUETOOTH);
                editor.remove(userId + "_" + Util.NAME_SUITABLE_MODE);
                editor.remove(userId + "_" + Util.NAME_TABLET);
                editor.remove(userId + "_" + Util.NAME_DA01);
                editor.remove(userId + "_" + Util.NAME_USB_SPEAKER);
                // The removals are committed asynchronously; the values already read into ret are
                // returned either way.
                editor.apply();
            } else {
                ret[INDEX_STATUS] = prefs.getInt(Util.NAME_STATUS, 1);
                ret[INDEX_SPEAKER] = prefs
                        .getInt(Util.NAME_SPEAKER, Util.MODE_MUSIC);
                ret[INDEX_HEADSET] = prefs
                        .getInt(Util.NAME_HEADSET, Util.MODE_MUSIC);
                ret[INDEX_BLUETEETH] = prefs.getInt(Util.NAME_BLUETOOTH,
                        Util.MODE_MUSIC);
                ret[INDEX_USB_SPEAKER] = prefs.getInt(Util.NAME_USB_SPEAKER,
                        Util.MODE_MUSIC);
                ret[INDEX_SUITABLEMODE] = prefs.getInt(Util.NAME_SUITABLE_MODE,
                        Util.MODE_MUSIC);
                ret[INDEX_TABLET] = prefs.getInt(Util.NAME_TABLET,
                        Util.MODE_MUSIC);
                ret[INDEX_DA01] = prefs.getInt(Util.NAME_DA01, Util.MODE_MUSIC);
            }
            // Stored mode 6 is loaded as mode 5
            for (int i = 0; i < ret.length; i++) {
                // The mapping covers all slots, so a device stored as MODE_RECORDING comes back as
                // MODE_VOCAL, and a later save stores the vocal mode in its place.
                if (ret[i] == Util.MODE_RECORDING)
                    ret[i] = Util.MODE_VOCAL;
            }
        }
        return ret;
    }

    /**
     * Fills, in place, the containers in data keyed by mode number; data needs a container for
     * every entry of Util.indexofModes, or the first setter call throws NullPointerException. The
     * device index i is also the slot in each container's six-slot arrays, so SUPPORTTED_DEVICES
     * may have at most six entries and OUTPUT_DEVICENAME at least as many.
     */
    public void loadAdvancedSettings(String file,
            HashMap<Integer, AdvancedSettingsContainer> data) {
        Log.i(TAG, "Load AudioWizard advanced settings");
        prefs = mContext.getSharedPreferences(file, Context.MODE_PRIVATE);
        editor = prefs.edit();
        if (prefs != null && editor != null) {
            int i, j;
            AdvancedSettingsContainer advancedData;
            for (i = 0; i < Util.SUPPORTTED_DEVICES.length; i++) {
                for (j = 0; j < Util.indexofModes.length; j++) {
                    // Each checked setter rejects a stored value outside its range, so the
                    // container keeps what that slot held before the load; a missing key yields
                    // -1000, which is always accepted and marks the slot unset.
                    advancedData = data.get(Util.indexofModes[j]);

                    // Example key: for device i and mode m the bass value is read from
                    // OUTPUT_DEVICENAME[i] + _ + getMediaTypeString(m) + _bass, the same string
                    // saveAdvancedSettings writes.
                    advancedData
                            .setBass(
                                    prefs.getInt(
                                            Util.OUTPUT_DEVICENAME[i]
                                                    + "_"
                                                    + Util.getMediaTypeString(Util.indexofModes[j])
                                                    + "_bass", mDefaultValue),
                                    i);
                    advancedData
                            .setTreble(
                                    prefs.getInt(
                                            Util.OUTPUT_DEVICENAME[i]
                                                    + "_"
                                                    + Util.getMediaTypeString(Util.indexofModes[j])
                                                    + "_treble", mDefaultValue),
                                    i);
                    advancedData
                            .setDialog(
                                    prefs.getInt(
                                            Util.OUTPUT_DEVICENAME[i]
                                                    + "_"
                                                    + Util.getMediaTypeString(Util.indexofModes[j])
                                                    + "_dialog", mDefaultValue),
                                    i);
                    advancedData
                            .setBand(
                                    AdvancedSettingsContainer.TYPE_BAND_125,
                                    prefs.getInt(
                                            Util.OUTPUT_DEVICENAME[i]
                                                    + "_"
                                                    + Util.getMediaTypeString(Util.indexofModes[j])
                                                    + "_band125", mDefaultValue),
                                    i);
                    advancedData
                            .setBand(
                                    AdvancedSettingsContainer.TYPE_BAND_500,
                                    prefs.getInt(
                                            Util.OUTPUT_DEVICENAME[i]
                                                    + "_"
                                                    + Util.getMediaTypeString(Util.indexofModes[j])
                                                    + "_band500", mDefaultValue),
                                    i);
                    advancedData
                            .setBand(
                                    AdvancedSettingsContainer.TYPE_BAND_1K,
                                    prefs.getInt(
                                            Util.OUTPUT_DEVICENAME[i]
                                                    + "_"
                                                    + Util.getMediaTypeString(Util.indexofModes[j])
                                                    + "_band1k", mDefaultValue),
                                    i);
                    advancedData
                            .setBand(
                                    AdvancedSettingsContainer.TYPE_BAND_2K,
                                    prefs.getInt(
                                            Util.OUTPUT_DEVICENAME[i]
                                                    + "_"
                                                    + Util.getMediaTypeString(Util.indexofModes[j])
                                                    + "_band2k", mDefaultValue),
                                    i);
                    advancedData
                            .setBand(
                                    AdvancedSettingsContainer.TYPE_BAND_8K,
                                    prefs.getInt(
                                            Util.OUTPUT_DEVICENAME[i]
                                                    + "_"
                                                    + Util.getMediaTypeString(Util.indexofModes[j])
                                                    + "_band8k", mDefaultValue),
                                    i);
                    
                    // The surround settings are the USB speaker's; the container holds one of each
                    if (i != Util.OUTPUT_DEVICE_USB_SPEAKER)
                        continue;
                    advancedData
                            .setSurroundEnable(
                                    prefs.getInt(
                                            Util.OUTPUT_DEVICENAME[i]
                                                    + "_"
                                                    + Util.getMediaTypeString(Util.indexofModes[j])
                                                    + "_surround_status", mDefaultValue));
                    // Angle and distance go through range checks of 0 to 2 and 30 to 70; the
                    // surround status above is stored as read.
                    advancedData
                            .setSurroundAngle(
                                    prefs.getInt(
                                            Util.OUTPUT_DEVICENAME[i]
                                                    + "_"
                                                    + Util.getMediaTypeString(Util.indexofModes[j])
                                                    + "_surround_angle", mDefaultValue));
                    advancedData
                    .setSurroundDistance(
                            prefs.getInt(
                                    Util.OUTPUT_DEVICENAME[i]
                                            + "_"
                                            + Util.getMediaTypeString(Util.indexofModes[j])
                                            + "_surround_distance", mDefaultValue));
                    
                }
            }

        }
    }

    /**
     * Writes only the plain, unprefixed keys, which loadNormalSettings falls back to once any
     * user-prefixed keys are gone. A device missing from outputDeviceMode is stored as MODE_MUSIC,
     * while status and suitableMode are stored as given. Example: a map holding only the headset
     * with mode 3 stores the headset key as 3 and the speaker, Bluetooth, USB speaker, tablet and
     * DA01 keys as MODE_MUSIC.
     */
    public void saveNormalSettings(String file, int status,
            HashMap<Integer, Integer> outputDeviceMode, int suitableMode) {
        Log.i(TAG, "Save AudioWizard normal effect settings");
        prefs = mContext.getSharedPreferences(file, Context.MODE_PRIVATE);
        editor = prefs.edit();
        if (prefs != null && editor != null) {
            editor.putInt(Util.NAME_STATUS, status);
            // Each lookup is done twice, once for the null test and once for the value, because
            // unboxing a missing Integer into putInt would throw NullPointerException.
            editor.putInt(Util.NAME_SPEAKER, outputDeviceMode.get(Util.OUTPUT_DEVICE_SPEAKER) != null ? outputDeviceMode
                            .get(Util.OUTPUT_DEVICE_SPEAKER) : Util.MODE_MUSIC);
            editor.putInt(Util.NAME_HEADSET, outputDeviceMode.get(Util.OUTPUT_DEVICE_HEADSET) != null ? outputDeviceMode
                            .get(Util.OUTPUT_DEVICE_HEADSET) : Util.MODE_MUSIC);
            editor.putInt(Util.NAME_BLUETOOTH, outputDeviceMode.get(Util.OUTPUT_DEVICE_BLUETOOTH) != null ? outputDeviceMode
                            .get(Util.OUTPUT_DEVICE_BLUETOOTH) : Util.MODE_MUSIC);
            editor.putInt(Util.NAME_USB_SPEAKER, outputDeviceMode.get(Util.OUTPUT_DEVICE_USB_SPEAKER) != null ? outputDeviceMode
                            .get(Util.OUTPUT_DEVICE_USB_SPEAKER) : Util.MODE_MUSIC);
            editor.putInt(Util.NAME_SUITABLE_MODE, suitableMode);
            editor.putInt(Util.NAME_TABLET, outputDeviceMode.get(Util.OUTPUT_DEVICE_ASUS_PADPHONE_TABLET) != null ? outputDeviceMode
                            .get(Util.OUTPUT_DEVICE_ASUS_PADPHONE_TABLET) : Util.MODE_MUSIC);
            editor.putInt(Util.NAME_DA01, outputDeviceMode.get(Util.OUTPUT_DEVICE_BLUETOOTH_DA01) != null ? outputDeviceMode
                    .get(Util.OUTPUT_DEVICE_BLUETOOTH_DA01) : Util.MODE_MUSIC);
            editor.apply();
        }
    }

    /**
     * Saves all eleven values of one container for one device slot and one mode id, using the key
     * scheme loadAdvancedSettings reads. Unset values are written as -1000, which a load reads
     * back as unset. device must be a valid index into both OUTPUT_DEVICENAME and the container's
     * six-slot arrays.
     */
    public void saveAdvancedSettings(String file, AdvancedSettingsContainer data,
            int device, int id) {
        // Only modes 2 to 5 have advanced settings
        if (id > Util.MODE_VOCAL || id < Util.MODE_MUSIC)
            return;
        Log.i(TAG, "Save AudioWizard advanced settings.");
        prefs = mContext.getSharedPreferences(file, Context.MODE_PRIVATE);
        editor = prefs.edit();
        if (prefs != null) {
            editor.putInt(Util.OUTPUT_DEVICENAME[device] + "_"
                    + Util.getMediaTypeString(id) + "_bass",
                    data.getValue(AdvancedSettingsContainer.TYPE_BASS, device));
            editor
                    .putInt(Util.OUTPUT_DEVICENAME[device] + "_"
                            + Util.getMediaTypeString(id) + "_treble", data
                            .getValue(AdvancedSettingsContainer.TYPE_TREBLE, device));
            editor
                    .putInt(Util.OUTPUT_DEVICENAME[device] + "_"
                            + Util.getMediaTypeString(id) + "_dialog", data
                            .getValue(AdvancedSettingsContainer.TYPE_DIALOG, device));
            editor
                    .putInt(Util.OUTPUT_DEVICENAME[device] + "_"
                            + Util.getMediaTypeString(id) + "_band125", data
                            .getValue(AdvancedSettingsContainer.TYPE_BAND_125, device));
            editor
                    .putInt(Util.OUTPUT_DEVICENAME[device] + "_"
                            + Util.getMediaTypeString(id) + "_band500", data
                            .getValue(AdvancedSettingsContainer.TYPE_BAND_500, device));
            editor
                    .putInt(Util.OUTPUT_DEVICENAME[device] + "_"
                            + Util.getMediaTypeString(id) + "_band1k", data
                            .getValue(AdvancedSettingsContainer.TYPE_BAND_1K, device));
            editor
                    .putInt(Util.OUTPUT_DEVICENAME[device] + "_"
                            + Util.getMediaTypeString(id) + "_band2k", data
                            .getValue(AdvancedSettingsContainer.TYPE_BAND_2K, device));
            editor
                    .putInt(Util.OUTPUT_DEVICENAME[device] + "_"
                            + Util.getMediaTypeString(id) + "_band8k", data
                            .getValue(AdvancedSettingsContainer.TYPE_BAND_8K, device));
            // The surround values are written under the given device's name for any device, while
            // loadAdvancedSettings reads them only from the USB speaker keys; getValue ignores the
            // device index for these three types.
            editor
            .putInt(Util.OUTPUT_DEVICENAME[device] + "_"
                    + Util.getMediaTypeString(id) + "_surround_status", data
                    .getValue(AdvancedSettingsContainer.TYPE_SURROUND_STATUS, device));
            editor
            .putInt(Util.OUTPUT_DEVICENAME[device] + "_"
                    + Util.getMediaTypeString(id) + "_surround_angle", data
                    .getValue(AdvancedSettingsContainer.TYPE_SURROUND_ANGLE, device));
            editor
            .putInt(Util.OUTPUT_DEVICENAME[device] + "_"
                    + Util.getMediaTypeString(id) + "_surround_distance", data
                    .getValue(AdvancedSettingsContainer.TYPE_SURROUND_DISTANCE, device));
            // One apply covers all eleven puts, so they reach the file together.
            editor.apply();
        }
    }

}
