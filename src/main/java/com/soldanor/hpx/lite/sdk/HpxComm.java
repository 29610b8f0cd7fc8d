/*
 * Binds Java calls to native code. The static block loads both native libraries when the class is
 * first initialized, which happens before any native method can run. Each method then maps to a
 * native getter or setter for stereo mode, enable state, graphic EQ gains, tuning, reset or route
 * masks.
 */
package com.soldanor.hpx.lite.sdk;

class HpxComm {
    static {
        System.loadLibrary("dts_hpx_service_c");
        System.loadLibrary("hpx-lite-sdk");
    }

    public HpxComm() {
    }

    native String getVersions();

    native int setStereoMode(int stereoMode);

    native int getStereoMode();

    native int setHpxEnabled(int bEnable);

    native int getHpxEnabled();

    native int[] getGEQGain(int bandId);

    native int setGEQGain(int bandId, int gain);

    native int[] getGEQGainAll();

    native int setGEQGainAll(int[] gains);

    native int getGEQEnabled();

    native int setGEQEnabled(int bEnable);

    native int setTuning(int tuning, int fs);

    native int getTuning(int fs);

    native int resetHpx();

    native int getRouteMask(int route);
}
