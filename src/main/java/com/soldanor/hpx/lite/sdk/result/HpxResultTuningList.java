/*
 * Wraps an HpxResult status code and message together with a list of TuningInfo entries; the
 * two-argument constructor leaves the message empty.
 */
package com.soldanor.hpx.lite.sdk.result;

import com.soldanor.hpx.lite.sdk.TuningInfo;

import java.util.List;

public class HpxResultTuningList extends HpxResult {

    private List<TuningInfo> mTuningInfoList;

    public HpxResultTuningList(ResultCode resultCode, List<TuningInfo> tuningInfoList) {
        this(resultCode, "", tuningInfoList);
    }

    public HpxResultTuningList(ResultCode resultCode, String resultMessage, List<TuningInfo> tuningInfoList) {
        super(resultCode, resultMessage);

        // The list reference is kept as passed, not copied.
        mTuningInfoList = tuningInfoList;
    }

    public List<TuningInfo> getTuningInfoList(){
        return mTuningInfoList;
    }
}
