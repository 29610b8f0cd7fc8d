/*
 * Gathers the constants and small static helpers that the audio-effect code shares: output-device
 * and mode codes, three separate media-type numberings (OBBENIA_, CMEDIA_ and DTS_), and checks on
 * system state. The mode-mapping methods use a switch to translate a MODE_* value into one
 * numbering's type code or into a name string, and they return a sentinel for modes they do not
 * list. The other helpers read system properties, file presence, usage statistics or USB
 * descriptors on each call. They keep no state of their own; the only mutable field is the public
 * lockScreen flag.
 */
package com.teltario.maxxaudio;

import android.app.ActivityManager;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbInterface;
import android.os.Build;
import android.os.SystemProperties;
import android.util.Log;

import java.io.File;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

public class Util {

    public static final String[] OUTPUT_DEVICENAME = { "speaker", "headset", "bluetooth",
            "tablet", "usbspeaker", "DA01" };
    /**
     * OUTPUT_DEVICENAME and SUPPORTTED_DEVICES are parallel arrays indexed by the OUTPUT_DEVICE_*
     * values. Index 0 is speaker and supported, index 5 is DA01, and index 2 (bluetooth) and index
     * 3 (tablet) are the only false entries.
     */
    public static final boolean[] SUPPORTTED_DEVICES = { true, true, false, false, true, true };
    public static final String[] headsetSupportedDevices = { "PadFone", "K00G", "T00E",
            "T00F", "T00G", "T00J", "T00P", "T00N" };

    public static final String[] stationSupportedDevices = { "PadFone", "T00E", "T00N" };
    public static final String[] setRealOffModeDevices = { "Z00", "P024", "P002" };
    public static final int OUTPUT_DEVICE_SPEAKER = 0;
    public static final int OUTPUT_DEVICE_HEADSET = 1;
    public static final int OUTPUT_DEVICE_BLUETOOTH = 2;
    public static final int OUTPUT_DEVICE_ASUS_PADPHONE_TABLET = 3;
    public static final int OUTPUT_DEVICE_USB_SPEAKER = 4;
    public static final int OUTPUT_DEVICE_BLUETOOTH_DA01 = 5;

    public static final int EVENT_NONE = -1;
    public static final int EVENT_WIRED_HEADSET = 1;
    public static final int EVENT_BT_HEADSET = 2;
    public static final int EVENT_USB_AUDIO_DEVICE = 4;
    public static final int EVENT_DA01 = 5;
    public static final int EVENT_USERCHANGED = 6;
    public static final int EVENT_EXTERNAL_DISPLAY = 10;

    static final boolean canApplyHeadset = false;
    static final boolean canApplyLoadOffPreset = true;

    public static final String EFFECT_SETTINGS = "setting_audio_effect";
    public static final String ADVANCED_SETTINGS = "setting_audio_effect_advanced";
    public static final String NAME_DA01 = "DA01";
    public static final String NAME_TABLET = "tablet";
    public static final String NAME_USB_SPEAKER = "usbspeaker";
    public static final String NAME_BLUETOOTH = "bluetooth";
    public static final String NAME_HEADSET = "headset";
    public static final String NAME_SPEAKER = "speaker";
    public static final String NAME_STATUS = "status";
    public static final String NAME_SUITABLE_MODE = "suitablemode";
    public static final String ACTION_START_FLOAT_VIEW = "com.teltario.maxxaudio.action.START_FLOATING_VIEW";
    public static final String ACTION_CHANGE_EFFECT_MODE = "com.teltario.maxxaudio.action.CHANGE_EFFECT_MODE";

    static final boolean D = false;
    static final String TAG = "AudioWizard";

    public static final int MEDIA_TYPE_UNKNOWN = -1;

    public static final int MODE_OFF = 0;
    public static final int MODE_ON = 1;
    public static final int MODE_MUSIC = 2;
    public static final int MODE_MOVIE = 3;
    public static final int MODE_GAMING = 4;
    public static final int MODE_VOCAL = 5;
    public static final int MODE_RECORDING = 6;
    public static final int MODE_SMART = 7;
    public static final int MODE_POWERSAVING = 8;
    public static final int MODE_RINGTONE = 9;

    public static final int LOG_VERBOSE = 2;
    public static final int LOG_ERROR = 6;

    /**
     * Vocal and recording share the value 3, so a caller holding 3 cannot tell the two apart from
     * the value alone.
     */
    public static final int OBBENIA_MEDIA_TYPE_MUSIC = 1;
    public static final int OBBENIA_MEDIA_TYPE_MOVIE = 2;
    public static final int OBBENIA_MEDIA_TYPE_GAMES = 4;
    public static final int OBBENIA_MEDIA_MODE_VOCAL = 3;
    public static final int OBBENIA_MEDIA_TYPE_RINGTONE = 5;
    public static final int OBBENIA_MEDIA_TYPE_OFF = 6;
    public static final int OBBENIA_MEDIA_TYPE_RECORDING = 3;

    /**
     * Maps a position to a mode value, e.g. indexofModes[1] is MODE_MOVIE (3). indexofDevices is
     * an identity table, because each OUTPUT_DEVICE_* value equals its position 0..5.
     */
    public static final int[] indexofModes = new int[] { MODE_MUSIC, MODE_MOVIE, MODE_GAMING,
            MODE_VOCAL };
    public static final int[] indexofDevices = new int[] { OUTPUT_DEVICE_SPEAKER,
            OUTPUT_DEVICE_HEADSET, OUTPUT_DEVICE_BLUETOOTH,
            OUTPUT_DEVICE_ASUS_PADPHONE_TABLET, OUTPUT_DEVICE_USB_SPEAKER,
            OUTPUT_DEVICE_BLUETOOTH_DA01 };

    public static final String ACTION_MIRACAST_DISPLAY_CONNECTED = "android.hardware.display.action.MIRACAST_DISPLAY_CONNECTED";
    public static final String ACTION_MIRACAST_DISPLAY_DISCONNECTED = "android.hardware.display.action.MIRACAST_DISPLAY_DISCONNECTED";

    public static final int ASUS_DISPLAY_TYPE_PCLINK = 6;

    static final int REINIT_EFFECT_DELAYTIME_SHORT = 3000;
    static final int REINIT_EFFECT_DELAYTIME_LONG = 5000;

    static final boolean VIEW_FLAOT = true;

    public static boolean lockScreen = false;

    /**
     * The off value differs between numberings: CMEDIA_MEDIA_TYPE_OFF is 0 while
     * DTS_MEDIA_TYPE_OFF is 5. CMEDIA's 5 is SURROUND_DEFAULT, which getCMediaModeType never
     * returns.
     */
    public final static int CMEDIA_MEDIA_TYPE_OFF = 0;
    public final static int CMEDIA_MEDIA_TYPE_MUSIC = 1;
    public final static int CMEDIA_MEDIA_TYPE_MOVIE = 2;
    public final static int CMEDIA_MEDIA_TYPE_GAMING = 3;
    public final static int CMEDIA_MEDIA_TYPE_VOCAL = 4;
    public final static int CMEDIA_MEDIA_TYPE_SURROUND_DEFAULT = 5;

    public final static int DTS_MEDIA_TYPE_MUSIC = 1;
    public final static int DTS_MEDIA_TYPE_MOVIE = 2;
    public final static int DTS_MEDIA_TYPE_GAMING = 3;
    public final static int DTS_MEDIA_TYPE_VOCAL = 4;
    public final static int DTS_MEDIA_TYPE_OFF = 5;

    public static int getObbeNiaMediaType(int Mode) {
        // Modes without a case (MODE_OFF, MODE_ON, MODE_RECORDING, MODE_SMART) leave type at -1,
        // the same value as MEDIA_TYPE_UNKNOWN. MODE_POWERSAVING, not MODE_OFF, maps to the off
        // type; e.g. 8 yields 6.
        int type = -1;
        switch (Mode) {
        case MODE_MUSIC:
            type = OBBENIA_MEDIA_TYPE_MUSIC;
            break;
        case MODE_MOVIE:
            type = OBBENIA_MEDIA_TYPE_MOVIE;
            break;
        case MODE_VOCAL:
            type = OBBENIA_MEDIA_MODE_VOCAL;
            break;
        case MODE_POWERSAVING:
            type = OBBENIA_MEDIA_TYPE_OFF;
            break;
        case MODE_RINGTONE:
            type = OBBENIA_MEDIA_TYPE_RINGTONE;
            break;
        case MODE_GAMING:
            type = OBBENIA_MEDIA_TYPE_GAMES;
            break;
        }
        return type;
    }

    public static int getCMediaModeType(int Mode) {
        // Unlike getObbeNiaMediaType this switch has no MODE_RINGTONE case, so ringtone also falls
        // through to -1, along with off, on, recording and smart. For example, MODE_GAMING (4)
        // yields 3.
        int type = -1;
        switch (Mode) {
        case MODE_MUSIC:
            type = CMEDIA_MEDIA_TYPE_MUSIC;
            break;
        case MODE_MOVIE:
            type = CMEDIA_MEDIA_TYPE_MOVIE;
            break;
        case MODE_VOCAL:
            type = CMEDIA_MEDIA_TYPE_VOCAL;
            break;
        case MODE_POWERSAVING:
            type = CMEDIA_MEDIA_TYPE_OFF;
            break;
        case MODE_GAMING:
            type = CMEDIA_MEDIA_TYPE_GAMING;
            break;
        }
        return type;
    }

    public static int getDTSModeType(int Mode) {
        // Covers the same modes as getCMediaModeType but with the DTS numbering: MODE_POWERSAVING
        // (8) yields 5 and MODE_MUSIC (2) yields 1, and any other mode stays -1.
        int type = -1;
        switch (Mode) {
        case MODE_MUSIC:
            type = DTS_MEDIA_TYPE_MUSIC;
            break;
        case MODE_MOVIE:
            type = DTS_MEDIA_TYPE_MOVIE;
            break;
        case MODE_VOCAL:
            type = DTS_MEDIA_TYPE_VOCAL;
            break;
        case MODE_POWERSAVING:
            type = DTS_MEDIA_TYPE_OFF;
            break;
        case MODE_GAMING:
            type = DTS_MEDIA_TYPE_GAMING;
            break;
        }
        return type;
    }

    public static String getMediaTypeString(int Mode) {
        // Modes without a case, including MODE_OFF, MODE_ON and MODE_RECORDING, return the empty
        // string, not null.
        String typeString = "";
        switch (Mode) {
        case MODE_MUSIC:
            typeString = "music";
            break;
        case MODE_MOVIE:
            typeString = "movie";
            break;
        case MODE_VOCAL:
            typeString = "vocal";
            break;
        case MODE_POWERSAVING:
            typeString = "off";
            break;
        case MODE_RINGTONE:
            typeString = "ringtone";
            break;
        case MODE_GAMING:
            typeString = "gamming";
            break;
        case MODE_SMART:
            typeString = "smart";
            break;
        }
        return typeString;
    }

    public static String getDeviceName(int device) {
        String deviceName;
        switch (device) {
        case OUTPUT_DEVICE_HEADSET:
            deviceName = NAME_HEADSET;
            break;
        case OUTPUT_DEVICE_BLUETOOTH:
            deviceName = NAME_BLUETOOTH;
            break;
        case OUTPUT_DEVICE_ASUS_PADPHONE_TABLET:
            deviceName = NAME_TABLET;
            break;
        case OUTPUT_DEVICE_USB_SPEAKER:
            deviceName = NAME_USB_SPEAKER;
            break;
        case OUTPUT_DEVICE_BLUETOOTH_DA01:
            deviceName = NAME_DA01;
            break;
        case OUTPUT_DEVICE_SPEAKER:
            deviceName = NAME_SPEAKER;
            break;
        default:
            // Unknown device codes yield a single space rather than an empty string or null.
            deviceName = " ";
            break;
        }
        return deviceName;
    }

    private static final String VIDEO_PLAY_KEY = "audio.wizard.video";

    public static boolean isCurrentHPX() {
        // The lib directory is checked first and lib64 only when that file is missing; the result
        // is true if either file exists.
        File f = new File("system/lib/libdts_hpx_service_c.so");
        if (f == null || !f.exists()) {
            f = new File("system/lib64/libdts_hpx_service_c.so");
        }
        return (f != null && f.exists());
    }

    public static String getCurrentTopApp(Context context) {
        String currentApp = "";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            final UsageStatsManager usm = (UsageStatsManager) context
                    .getSystemService(Context.USAGE_STATS_SERVICE);
            final long time = System.currentTimeMillis();
            // The query window is the last 1,000,000 ms (about 16.7 minutes) ending at the current
            // time.
            final List<UsageStats> appList = usm
                    .queryUsageStats(UsageStatsManager.INTERVAL_DAILY, time - 1000 * 1000, time);
            if (appList != null && appList.size() > 0) {
                // The TreeMap orders entries by last-used time, so lastKey() picks the most
                // recently used package. When two entries share a timestamp, the later one in
                // appList overwrites the earlier. If no stats come back, currentApp stays empty.
                final SortedMap<Long, UsageStats> mySortedMap = new TreeMap<Long, UsageStats>();
                for (final UsageStats usageStats : appList) {
                    mySortedMap.put(usageStats.getLastTimeUsed(), usageStats);
                }
                if (mySortedMap != null && !mySortedMap.isEmpty()) {
                    currentApp = mySortedMap.get(mySortedMap.lastKey()).getPackageName();
                }
            }
        } else {
            final ActivityManager am = (ActivityManager) context
                    .getSystemService(Context.ACTIVITY_SERVICE);
            // Before Lollipop, the package comes from the top activity of the single most recent
            // running task; this path needs the list to hold at least one task.
            final List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
            final ComponentName componentInfo = taskInfo.get(0).topActivity;
            currentApp = componentInfo.getPackageName();
        }
        return currentApp;
    }

    public static boolean isCurrentPadfone(Resources res) {
        Configuration config = res.getConfiguration();
        int layout = config.screenLayout;
        // The mask keeps only the size bucket; e.g. a large-screen layout gives
        // SCREENLAYOUT_SIZE_LARGE, which is not NORMAL, so the result is true if
        // persist.sys.padfone is also 1. A normal-size screen always yields false.
        int size = layout & Configuration.SCREENLAYOUT_SIZE_MASK;
        boolean isPadFone = SystemProperties.getInt("persist.sys.padfone", 0) == 1;
        return size != Configuration.SCREENLAYOUT_SIZE_NORMAL && isPadFone;
    }

    public static boolean newSmartMechanism() {
        // A missing property reads as -1, so this returns true whenever the property holds any
        // other value, while playingVideo needs exactly 1.
        return SystemProperties.getInt(VIDEO_PLAY_KEY, -1) != -1;
    }

    public static boolean playingVideo() {
        return SystemProperties.getInt(VIDEO_PLAY_KEY, -1) == 1;
    }

    public static boolean iceSupportBT() {
        String propReal = "audio.effect.a2dp.enable";

        // A missing property reads as 0 and gives false; only the value 1 gives true.
        return SystemProperties.getInt(propReal, 0) == 1;
    }

    public static int getUSBdeviceClass(UsbDevice usbDevice) {
        int deviceClass = usbDevice.getDeviceClass();

        // Under the USB specification, a device class of 0 means each interface declares its own
        // class, so the first interface's class is used instead. For example, a device reporting 0
        // whose interface 0 reports 1 (audio) returns 1.
        if (deviceClass == 0) {

            UsbInterface usbInterface = usbDevice.getInterface(0);
            deviceClass = usbInterface.getInterfaceClass();

            Log.i(TAG, "class=" + deviceClass);
        } else {
            Log.i(TAG, "class=" + deviceClass);
        }
        return deviceClass;
    }

}
