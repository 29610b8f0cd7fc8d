/*
 * Resolves an output device code to one of four Route values through a lookup table shared by
 * every instance. The first construction asks HpxManager for the LINE_OUT, BLUETOOTH and
 * INTERNAL_SPEAKERS route masks and maps each set bit of each mask to its route. If any request
 * fails, the table stays empty and the next construction tries again. Each instance then holds one
 * fixed route from the moment it is built.
 */
package com.soldanor.hpx.lite.sdk.util;

import android.util.Log;

import com.soldanor.hpx.lite.sdk.HpxManager;
import com.soldanor.hpx.lite.sdk.result.HpxResultInt;

import java.util.HashMap;
import java.util.List;

public class HpxRouteInfo {

    private static final String TAG = HpxRouteInfo.class.getSimpleName();
    /**
     * Keys are single-bit values such as 1, 2 and 4; a mask with bit 31 set contributes the key
     * Integer.MIN_VALUE.
     */
    private static HashMap<Integer, Route> mRouteMap = new HashMap<>();

    private Route activeRoute;

    HpxRouteInfo(){
        createRouteMapIfNotExist();
        // This default instance has route UNKNOWN, and HpxRouteObserver returns it when the route
        // file cannot be read.
        activeRoute = Route.UNKNOWN;
    }

    HpxRouteInfo(int deviceCode, int allDeviceCode){
        createRouteMapIfNotExist();

        // Get the route
        Route route = mRouteMap.get(deviceCode);
        // The device code must match a key exactly: with a LINE_OUT mask of 12 the keys are 4 and
        // 8, so code 8 gives LINE_OUT but code 12 gives UNKNOWN.
        if (route == null){
            activeRoute = Route.UNKNOWN;
        }else {
            activeRoute = route;
        }
    }

    private void createRouteMapIfNotExist(){

        if (mRouteMap.isEmpty()){
            // Locks the shared map; the isEmpty check repeated inside the lock keeps a thread that
            // waited here from fetching the masks and filling the map a second time.
            synchronized (mRouteMap){

                // Make sure the map is still empty inside synchronized block
                if (mRouteMap.isEmpty()) {

                    // Masks are fetched in sequence, and the first failure stops the rest, leaving
                    // the map empty.
                    HpxResultInt lineOutMaskResult = HpxManager.getInstance().getRouteMask(Route.LINE_OUT);
                    if (!lineOutMaskResult.isResultOk()){
                        Log.e(TAG, "Getting route mask from JNI for LINE_OUT failed! Aborting");
                    }else {
                        HpxResultInt bluetoothMaskResult = HpxManager.getInstance().getRouteMask(Route.BLUETOOTH);
                        if (!bluetoothMaskResult.isResultOk()){
                            Log.e(TAG, "Getting route mask from JNI for BLUETOOTH failed! Aborting");
                        }else {
                            HpxResultInt speakerMaskResult = HpxManager.getInstance().getRouteMask(Route.INTERNAL_SPEAKERS);
                            if (!speakerMaskResult.isResultOk()){
                                Log.e(TAG, "Getting route mask from JNI for INTERNAL_SPEAKERS failed! Aborting");
                            }else {

                                // Successfully read route masks from the service: create the route map

                                // LINE_OUT
                                List<Integer> lineOutNumbers = BitmaskUtil.getBitmaskNumbers(lineOutMaskResult.getInt());
                                // Routes are inserted LINE_OUT, then BLUETOOTH, then
                                // INTERNAL_SPEAKERS, so a bit present in several masks ends up
                                // mapped to the last of them.
                                for (Integer lOutMask : lineOutNumbers) {
                                    Log.d(TAG, "Setting " + lOutMask + " to LINEOUT in route map");
                                    mRouteMap.put(lOutMask, Route.LINE_OUT);
                                }

                                // BLUETOOTH
                                List<Integer> bluetoothNumbers = BitmaskUtil.getBitmaskNumbers(bluetoothMaskResult.getInt());
                                for (Integer btMask : bluetoothNumbers) {
                                    Log.d(TAG, "Setting " + btMask + " to " + Route.BLUETOOTH + " in route map");
                                    mRouteMap.put(btMask, Route.BLUETOOTH);
                                }

                                // SPEAKERS
                                List<Integer> speakersNumbers = BitmaskUtil.getBitmaskNumbers(speakerMaskResult.getInt());
                                for (Integer spkMask : speakersNumbers) {
                                    Log.d(TAG, "Setting " + spkMask + " to " + Route.INTERNAL_SPEAKERS + " in route map");
                                    mRouteMap.put(spkMask, Route.INTERNAL_SPEAKERS);
                                }

                                Log.d(TAG, "Successfully read route mask from service and created route map");

                            }

                        }
                    }

                }
            }
        }
    }

    public Route getActiveRoute(){
        return activeRoute;
    }

    public enum Route {
        UNKNOWN,
        INTERNAL_SPEAKERS,
        LINE_OUT,
        BLUETOOTH
    }

}
