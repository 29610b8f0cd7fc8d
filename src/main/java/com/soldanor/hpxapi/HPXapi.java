/*
 * Wraps the HPX SDK manager for a settings screen. The constructor loads the generic and featured
 * tunings for the speaker, wired and Bluetooth routes into lists, syncs the HPX graphic EQ with an
 * equalizer status file, and starts two file observers. On the first launch it also applies
 * default headphone tunings and traditional stereo mode. Later calls act on the route held in
 * mRoute: switchRoute sets it from an int code, and setMode, setHeadPhoneTuning and getTuning read
 * it. onCloseView stops the channel observer and onDestory stops the equalizer observer.
 */
package com.soldanor.hpxapi;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemProperties;
import android.preference.PreferenceManager;
import android.util.Log;

import com.soldanor.hpx.lite.sdk.HpxManager;
import com.soldanor.hpx.lite.sdk.StereoMode;
import com.soldanor.hpx.lite.sdk.TuningInfo;
import com.soldanor.hpx.lite.sdk.result.HpxResult;
import com.soldanor.hpx.lite.sdk.result.HpxResultBoolean;
import com.soldanor.hpx.lite.sdk.result.HpxResultInt;
import com.soldanor.hpx.lite.sdk.result.HpxResultStereoMode;
import com.soldanor.hpx.lite.sdk.result.HpxResultString;
import com.soldanor.hpx.lite.sdk.result.HpxResultTuningInfo;
import com.soldanor.hpx.lite.sdk.result.HpxResultTuningList;
import com.soldanor.hpx.lite.sdk.util.HpxRouteInfo;
import com.soldanor.hpx.lite.sdk.util.HpxRouteInfo.Route;
import com.soldanor.hpx.lite.sdk.util.HpxRouteObserver;
import com.soldanor.hpxapi.SoundChannelObserver.ISoundChannelChangeListener;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class HPXapi {
    private static final String TAG = "HPXAPI";

    /**
     * Int route codes shared by switchRoute and getFeaturedNameList; code 0 means internal
     * speakers and has no constant of its own.
     */
    private final int ROUTER_LINE_OUT = 1;
    private final int ROUTER_BT = 2;

    /**
     * Featured tuning names per route, filled by getTuningList in the same order as the featured
     * lists; they stay null until that query runs and are returned as-is by getFeaturedNameList.
     */
    private String[] lineOutFeaturedNameList;
    private String[] btFeaturedNameList;


    /**
     * Per-route lists holding the generic tunings followed by the featured ones; indices from
     * getTuneIndexByName and setMode point into these combined lists.
     */
    private ArrayList<TuningInfo> mSpeakerTuningList = new ArrayList<TuningInfo>();
    private ArrayList<TuningInfo> mWiredHeadphoneTuningList = new ArrayList<TuningInfo>();
    private ArrayList<TuningInfo> mBluetoothTuningList = new ArrayList<TuningInfo>();
    /**
     * Featured-only lists, replaced by the SDK's returned list in getTuningList; their first entry
     * is the first-launch default when the feature config is on.
     */
    private List<TuningInfo> mWiredHeadphoneFeaturedTuningList = new ArrayList<>();
    private List<TuningInfo> mBluetoothFeaturedTuningList = new ArrayList<>();

    /**
     * Route used by setMode, setHeadPhoneTuning and getTuning; it starts at speakers and changes
     * only through switchRoute, independent of the actual active output.
     */
    private Route mRoute = Route.INTERNAL_SPEAKERS;
    private HpxManager hpxManager;

    private SoundChannelObserver mSoundChannelObserver;

    private SoundChannelObserver mEquliazerChangeObersver ;
    /**
     * Field initialisers run before the constructor body, so this file exists before the observer
     * callback or googleEqulizerEnable can read it.
     */
    private File mEqulizerFile =new File(EQULIAZER_STATUS_PATH);

    private static final String CHANNEL_FILE_PATH = "/data/misc/dts/playbackstatus.info";
    private static final String EQULIAZER_STATUS_PATH ="/data/misc/dts/androideffect.info";

    public HPXapi(Context context, ISoundChannelChangeListener channelListener) {
        hpxManager = HpxManager.getInstance();
        Log.d(TAG, "HPX library version : " + hpxManager.getAllVersions().getVersions());

        mSoundChannelObserver = new SoundChannelObserver(CHANNEL_FILE_PATH);
        mSoundChannelObserver.setChangeListener(channelListener);

        mEquliazerChangeObersver = new SoundChannelObserver(EQULIAZER_STATUS_PATH);
        // Runs only when the number on the file's first line changes, per
        // SoundChannelObserver.onEvent; the HPX graphic EQ is then enabled exactly when the
        // platform equalizer reads as off.
        mEquliazerChangeObersver.setChangeListener(new SoundChannelObserver.ISoundChannelChangeListener() {
            @Override
            public void onChannelChange() {
                if(mEqulizerFile != null && mEqulizerFile.exists()){
                    hpxManager.setGEQEnabled(!googleEqulizerEnable());
                }else{
                    Log.w(TAG,"mEqulizerFile is not exist");
                }
            }
        });

        // The active output is read here only for logging; it does not set mRoute.
        HpxRouteInfo hpxOutput = HpxRouteObserver.getInstance().getHpxRouteInfo();

        Route route = hpxOutput.getActiveRoute();

        // Initial sync by the same rule as the callback: a file reading 1 disables the HPX GEQ,
        // while anything else enables it, including a missing or unparsable file.
        hpxManager.setGEQEnabled(googleEqulizerEnable() ? false:true);
        switch (route) {
            case INTERNAL_SPEAKERS:
                Log.d(TAG, route + " (Speakers)");
                break;
            case LINE_OUT:
                Log.d(TAG, route + " (Wired headphones)");
                break;
            case BLUETOOTH:
                Log.d(TAG, route + " (Bluetooth)");
                break;
            default:
                Log.d(TAG, route + "");
                break;
        }
        // The lists must be filled before the first-launch block below, which indexes into them.
        getTuningList(mSpeakerTuningList,Route.INTERNAL_SPEAKERS);
        getTuningList(mWiredHeadphoneTuningList,Route.LINE_OUT);
        getTuningList(mBluetoothTuningList,Route.BLUETOOTH);
        mSoundChannelObserver.startWatching();
        mEquliazerChangeObersver.startWatching();

        // firstLaunch clears its stored flag as it returns true, so this block runs once per set
        // of stored preferences.
        if(firstLaunch(context)) {
            // With the feature config set, the defaults are the first featured tuning of each
            // route; otherwise they are looked up by name, and a name that is not found resolves
            // to index 0, the first generic tuning.
            if(newFeatureMode()) {
                hpxManager.setTuning( Route.BLUETOOTH, mBluetoothFeaturedTuningList.get(0));
                hpxManager.setTuning( Route.LINE_OUT, mWiredHeadphoneFeaturedTuningList.get(0));
            } else {
                hpxManager.setTuning(Route.BLUETOOTH,mBluetoothTuningList.get(getTuneIndexByName("In-ear",Route.BLUETOOTH)));
                // The wired default depends on a system feature property matching a fixed literal.
                if(hasAR101()) {
                    hpxManager.setTuning(Route.LINE_OUT, mWiredHeadphoneTuningList.get(getTuneIndexByName("Featured 1", Route.LINE_OUT)));
                } else {
                    hpxManager.setTuning(Route.LINE_OUT, mWiredHeadphoneTuningList.get(getTuneIndexByName("In-ear", Route.LINE_OUT)));
                }
            }

            hpxManager.setStereoMode(StereoMode.TRADITIONAL);
        }
    }
    /**
     * get tuning list
     *
     * @param list tuning list
     * @param route tuning route
     */
    private boolean getTuningList( ArrayList<TuningInfo>list ,Route route){
        // Appends the route's generic tunings to list, then, for headphone routes, its featured
        // tunings, recording the featured names in the matching name array. Returns false if
        // either query fails; after a failed featured query the generic entries stay in list.
        // Example: 3 generic and 2 featured wired tunings give a 5-entry list, with the featured
        // ones at indices 3 and 4.
        boolean result = false;
        HpxResultTuningList resultTuningList =
                hpxManager.queryGenericTunings(route);

        if ( resultTuningList.isResultOk() ) {
            List<TuningInfo> tuningInfoList = resultTuningList.getTuningInfoList();
            for (TuningInfo t : tuningInfoList) {
                list.add(t);
                Log.d(TAG,"Load generic tuning : " + t.getName());
            }
            // Speakers get only generic tunings; featured queries are made for the wired and
            // Bluetooth routes.
            if(route != Route.INTERNAL_SPEAKERS){
                String[] names = null;

                resultTuningList =
                        hpxManager.queryFeaturedTunings( route );
                tuningInfoList =  resultTuningList.getTuningInfoList();
                // The name array is sized to the featured list, so names[i] lines up with featured
                // tuning i.
                if (route == Route.LINE_OUT) {
                    lineOutFeaturedNameList =  new String[tuningInfoList.size()];
                    mWiredHeadphoneFeaturedTuningList = tuningInfoList;
                    names = lineOutFeaturedNameList;
                } else if (route == Route.BLUETOOTH) {
                    btFeaturedNameList =  new String[tuningInfoList.size()];
                    mBluetoothFeaturedTuningList  = tuningInfoList;
                    names = btFeaturedNameList;
                }

                if (!resultTuningList.isResultOk()) {
                    return result;
                }

                int index = 0;
                for (TuningInfo t : tuningInfoList) {
                    list.add(t);
                    names[index++] = t.getName();
                    Log.d(TAG,"Load featured tuning : " + t.getName());
                }
            }
            result = true;
         }else{
            Log.e(TAG,"resultTuningList is not ok");
        }
        return result;
    }

    /**
     * Skips the SDK call when the requested state already matches the current one.
     */
    public void setHeadphoneXEnabled(boolean enabled) {
        Log.d(TAG, "enabled="+enabled);

        if(getHeadphoneXEnabled().getBoolean() == enabled){
            Log.w(TAG, "enabled equal,ignore");
            return;
        }
        hpxManager.setHeadphoneXEnabled(enabled);
    }

    public HpxResultBoolean getHeadphoneXEnabled() {
        return hpxManager.getHeadphoneXEnabled();
    }

    /**
     * Maps UI codes 0, 1 and 2 to WIDE, FRONT and TRADITIONAL; any other code passes UNKNOWN to
     * the SDK. Because getStereoMode returns -1 on a failed query or an unmapped mode, a valid
     * request is always sent in that case.
     */
    public void setStereoMode(int pref) {
        if( getStereoMode() != pref) {
            StereoMode stereoMode = StereoMode.UNKNOWN;
            switch (pref) {
                case 0:
                    stereoMode = StereoMode.WIDE;
                    break;
                case 1:
                    stereoMode = StereoMode.FRONT;
                    break;
                case 2:
                    stereoMode = StereoMode.TRADITIONAL;
                    break;
                default:
                    break;
            }

            HpxResult result = hpxManager.setStereoMode(stereoMode);
            Log.d(TAG, result.getResultMessage());
        }
    }

    /**
     * gets current stereo mode
     */
    public int getStereoMode() {
        // Inverse of setStereoMode's mapping: WIDE gives 0, FRONT 1 and TRADITIONAL 2, while a
        // failed query or any other mode gives -1.
        HpxResultStereoMode result = hpxManager.getStereoMode();
        if ( result.isResultOk() ) {

            if( result.getStereoMode() == StereoMode.WIDE) {
                return 0;
            } else if ( result.getStereoMode() == StereoMode.FRONT ) {
                return 1;
            } else if( result.getStereoMode() == StereoMode.TRADITIONAL ) {
                return 2;
            }
        } else {
            Log.d(TAG, result.getResultMessage());
        }

        return -1;
    }

    /**
     * set Speaker tuning by index
     *
     * @param index 1-based tuning index to select
     */
    public void setMode(int index) {
        // Converts the 1-based UI index to a list index, so 3 selects speaker entry 2. Only the
        // speaker route is handled; other routes leave tuning null and log an error.
        int tuningIndex = index -1;

        HpxResult result = null;
        TuningInfo tuning = null;
        switch(mRoute){
            case INTERNAL_SPEAKERS:
                if(tuningIndex < mSpeakerTuningList.size()) {
                    tuning = mSpeakerTuningList.get(tuningIndex);
                }else{
                    Log.e(TAG,"Wrong index " + tuningIndex);
                }
                break;
            default:
                break;
        }

        //Wrong index
        if(tuning != null) {
            // Comparing names with the active tuning avoids re-applying it; in that case result
            // stays null and nothing is logged.
            if (!tuning.getName().equals(getTuning())) {
                result = hpxManager.setTuning(mRoute, tuning);
            }
        }else{
            Log.e(TAG,"Wrong tuning index");
        }

        if(result != null){
            Log.d(TAG, result.getResultMessage());
        }
    }

    /**
     * returns the name of the active tuning for the current route
     */
    public String getTuning() {
        // Returns null when the query fails, and the setters' name comparisons then apply the
        // tuning.
        HpxResultTuningInfo resultTuningInfo= hpxManager.getTuning(mRoute);
        if ( resultTuningInfo.isResultOk() ) {
            return resultTuningInfo.getTuningInfo().getName();
        }
        return null;
    }

    /**
     * auto remap band index depend on ui.
     */
    private int adjustBandIndex(int band){

        // Maps UI bands 0–4 to SDK bands 3, 4, 5, 7 and 8; any other value passes through
        // unchanged, so 6 stays 6.
        int result = band;
        switch(band){
            case 0:
                result = 3;
                break;
            case 1:
                result = 4;
                break;
            case 2:
                result = 5;
                break;
            case 3:
                result = 7;
                break;
            case 4:
                result = 8;
                break;
        }
        return result;
    }
    /**
     * set GEQ gain on a band in current tuning for the set route
     *
     * @param band the UI index of the GEQ band, remapped by adjustBandIndex
     * @param gain the integer value in dB of the gain to set the GEQ band to;
     */
    public void setGEQGain(int band ,int gain) throws IllegalArgumentException{
        // getGEQGain remaps the band itself, so it receives the raw UI band; the SDK setter is
        // called only when the current gain differs.
        int adjustedBand = adjustBandIndex(band);
        Log.d(TAG,"setGEQGain band " + adjustedBand + " and gain " + gain);
        if(getGEQGain(band).getInt() != gain){
            hpxManager.setGEQGain(adjustedBand,gain);
        }
    }

    /**
     * get GEQ gain on a band in current tuning for the set route
     *
     * @param band the UI index of the GEQ band, remapped by adjustBandIndex
     * @return the integer value in dB of the currently set gain on the band;
     */
    public HpxResultInt getGEQGain(int band) {
        int adjustedBand = adjustBandIndex(band);
        return hpxManager.getGEQGain(adjustedBand);
    }

    /**
     * resets user settings
     */
    public void resetToDefaultSettings() {
        hpxManager.resetToDefaultSettings();
    }

    /**
     * gets ui-sdk version
     *
     * @return current ui-sdk version.
     */
    public HpxResultString getUiSdkVersion() {
        return hpxManager.getUiSdkVersion();
    }

    /**
     * switch to Internel,Bluetooth or other like these
     *
     * @param route 0 speakers, 1 line out, 2 bluetooth
     */
    public void switchRoute(int route) {

        // Only codes 0, 1 and 2 are accepted; any other value logs an error and keeps the previous
        // route.
        switch(route) {
            case 0:
                mRoute = Route.INTERNAL_SPEAKERS;
                break;
            case ROUTER_LINE_OUT:
                mRoute = Route.LINE_OUT;
                break;
            case ROUTER_BT:
                mRoute = Route.BLUETOOTH;
                break;
            default:
                Log.e(TAG,"Wrong output index");
                break;
        }
    }

    /**
     * set Headphone tuning by string
     *
     * @param tune tuning name to select
     */
    public void setHeadPhoneTuning(String tune) {
        HpxResult result = null;
        TuningInfo tuning = null;
        // Looks up the name in the current route's combined list; a name that is not found
        // resolves to 0, the route's first tuning.
        int index = getTuneIndexByName(tune);
        // Speakers are not handled here; setMode covers that route.
        switch(mRoute){
            case LINE_OUT:
                if(index < mWiredHeadphoneTuningList.size()) {
                    tuning = mWiredHeadphoneTuningList.get(index);
                }else{
                    Log.e(TAG,"Wrong index " + index);
                }
                break;
            case BLUETOOTH:
                if(index < mBluetoothTuningList.size()) {
                    tuning = mBluetoothTuningList.get(index);
                }else{
                    Log.e(TAG,"Wrong index " + index);
                }
                break;
            default:
                Log.d(TAG,"Unknow route");
                break;
        }

        //Wrong tuning index
        if(tuning != null) {
            if (!tuning.getName().equals(getTuning())) {
                result = hpxManager.setTuning(mRoute, tuning);
            }
        }else{
            Log.e(TAG,"Wrong tuning index");
        }

        if(result != null){
            Log.d(TAG, result.getResultMessage());
        }
    }

    /*
     * get Tuning index From a tuning string
     *@param name  tuning string
     */
    private int getTuneIndexByName(String name){
        return getTuneIndexByName(name,mRoute);
    }
    /*
     * get Tuning index From a tuning string
     * @param name  tuning string
     * @param route of active tuning
     */
    private int getTuneIndexByName(String name,Route route){
        Log.d(TAG,"getTuneIndexByName tuning="+name);

        // Returns the first exact name match in the combined generic-plus-featured list. A
        // Bluetooth miss returns 0 silently; a wired miss, or any other route, logs an error and
        // also returns 0.
        switch(route){
            case LINE_OUT:
                for(int i = 0;i<mWiredHeadphoneTuningList.size();i++) {
                    if(mWiredHeadphoneTuningList.get(i).getName().equals(name)) {
                        Log.d(TAG,"index="+i);
                        return i;
                    }
                }
                break;
            case BLUETOOTH:
                for(int i = 0;i<mBluetoothTuningList.size();i++) {
                    if(mBluetoothTuningList.get(i).getName().equals(name)) {
                        Log.d(TAG,"index="+i);
                        return i;
                    }
                }
                return 0;//Special process for bt, return index 0 without logging when not found by name.
            default:
                break;
        }

        Log.e(TAG,"Unknow tuning");
        return 0;
    }

    /**
     * Stops only the channel observer; the equalizer observer keeps running until onDestory.
     */
    public void onCloseView() {
        mSoundChannelObserver.stopWatching();
    }

    /**
     * @param route which route to get name list
     * 1 Linout
     * 2 Bt headphone
     * @return get featured tuning name list
     */
    public String[] getFeaturedNameList(int route) {
        // The codes match switchRoute's 1 and 2; speakers or any other code give null.
        if (route == ROUTER_LINE_OUT) {
            return lineOutFeaturedNameList;
        } else if (route == ROUTER_BT) {
            return btFeaturedNameList;
        }
        return null;
    }

    public void onDestory() {
        mEquliazerChangeObersver.stopWatching();
    }

    private boolean googleEqulizerEnable(){

        // Reads the first line of the equalizer file as an integer and returns true only when it
        // is 1. A missing or unreadable file, an empty file or a non-numeric line leaves the
        // result false.
        boolean result = false;
        BufferedReader bufferedReader= null;

        try {
            bufferedReader = new BufferedReader(new FileReader(mEqulizerFile));
            String num = bufferedReader.readLine();
            int _num = Integer.valueOf(num);
            result  = (_num == 1 ? true:false);
            bufferedReader.close();
        } catch (IOException | NumberFormatException e) {
            e.printStackTrace();
        }finally {
            try {
                if(bufferedReader != null)
                bufferedReader.close();
            } catch (IOException e) {
            }
        }

        Log.d(TAG,"googleEqulizerEnable = "+result);
        return result;
    }

    private static final String KEY_FIRST_LAUNCH = "first_launch";
    private boolean firstLaunch(Context context) {

        // Defaults to true when the key was never stored; it is written as false before returning,
        // so only the first call on these preferences returns true.
        boolean result = false;
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        boolean firstLaunch = settings.getBoolean(KEY_FIRST_LAUNCH, true);
        if (firstLaunch) {
            settings.edit().putBoolean(KEY_FIRST_LAUNCH, false).apply();
            result = true;
        }

        return result;
    }

    private boolean hasAR101(){
        // An empty or unset property counts as absent.
        String value = SystemProperties.get("ro.asus.audio.feature");
        if (value == null || value.isEmpty()) {
            return false;
        }
        return "ar101".equals(value);
    }

    private boolean newFeatureMode() {
        // Any positive config value enables featured defaults; an unset property reads as 0.
        int value = SystemProperties.getInt("ro.asus.audiowizard.config",0);
        return value > 0;
    }
}
