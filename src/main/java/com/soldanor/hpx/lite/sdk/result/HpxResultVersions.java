/*
 * Wraps an HpxResult status code and message together with an HpxVersions value; the two-argument
 * constructor leaves the message empty.
 */
package com.soldanor.hpx.lite.sdk.result;

import com.soldanor.hpx.lite.sdk.HpxVersions;

public class HpxResultVersions extends HpxResult {

    private HpxVersions mHpxVersions;

    public HpxResultVersions(ResultCode resultCode, HpxVersions hpxVersions) {
        this(resultCode, "", hpxVersions);
    }

    public HpxResultVersions(ResultCode resultCode, String resultMessage, HpxVersions hpxVersions) {
        super(resultCode, resultMessage);

        mHpxVersions = hpxVersions;
    }

    /**
     * Returns the HpxVersions exactly as passed to the constructor.
     */
    public HpxVersions getVersions(){
        return mHpxVersions;
    }
}
