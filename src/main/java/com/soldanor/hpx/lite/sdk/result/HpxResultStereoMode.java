/*
 * Wraps an HpxResult status code and message together with a StereoMode, and gives it a default
 * when the caller only has a status.
 */
package com.soldanor.hpx.lite.sdk.result;

import com.soldanor.hpx.lite.sdk.StereoMode;

public class HpxResultStereoMode extends HpxResult {

    private StereoMode mStereoMode;

    public HpxResultStereoMode(ResultCode resultCode){
        // With no mode given, StereoMode.UNKNOWN is stored and the message is empty.
        this(resultCode, StereoMode.UNKNOWN);
    }

    public HpxResultStereoMode(ResultCode resultCode, StereoMode stereoMode){
        this(resultCode, "", stereoMode);
    }

    public HpxResultStereoMode(ResultCode resultCode, String resultMessage, StereoMode stereoMode){
        super(resultCode, resultMessage);
        mStereoMode = stereoMode;
    }

    public StereoMode getStereoMode(){
        return mStereoMode;
    }

}
