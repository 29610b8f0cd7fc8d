/*
 * Wraps an HpxResult status code and message together with a boolean, so one return value carries
 * both the outcome and the value.
 */
package com.soldanor.hpx.lite.sdk.result;

public class HpxResultBoolean extends HpxResult{

    private boolean mBoolean;

    public HpxResultBoolean(ResultCode resultCode, boolean bVal){
        // The message defaults to empty.
        this(resultCode, "", bVal);
    }

    public HpxResultBoolean(ResultCode resultCode, String resultMessage, boolean bVal){
        super(resultCode, resultMessage);
        mBoolean = bVal;
    }

    /**
     * Returns the boolean value.
     *
     * @return boolean
     */
    public boolean getBoolean(){
        return mBoolean;
    }

}
