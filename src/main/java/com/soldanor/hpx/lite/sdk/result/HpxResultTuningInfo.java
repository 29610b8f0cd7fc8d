/*
 * Wraps an HpxResult status code and message together with a single TuningInfo; the two-argument
 * constructor leaves the message empty.
 */
package com.soldanor.hpx.lite.sdk.result;

import com.soldanor.hpx.lite.sdk.TuningInfo;

public class HpxResultTuningInfo extends HpxResult {

    private TuningInfo mTuningInfo;

    public HpxResultTuningInfo(ResultCode resultCode, TuningInfo tuningInfo) {
        this(resultCode, "", tuningInfo);
    }

    public HpxResultTuningInfo(ResultCode resultCode, String resultMessage, TuningInfo tuningInfo) {
        super(resultCode, resultMessage);

        // Stored as given; null is not rejected.
        mTuningInfo = tuningInfo;
    }

    public TuningInfo getTuningInfo(){
        return mTuningInfo;
    }
}
