/*
 * Wraps an HpxResult status code and message together with an int; HpxRouteInfo reads route masks
 * through getInt() only after isResultOk() succeeds.
 */
package com.soldanor.hpx.lite.sdk.result;

public class HpxResultInt extends HpxResult{

    private int mInt;

    public HpxResultInt(ResultCode resultCode, int iVal){
        this(resultCode, "", iVal);
    }

    public HpxResultInt(ResultCode resultCode, String resultMessage, int iVal){
        super(resultCode, resultMessage);
        mInt = iVal;
    }

    /**
     * Returns the integer value.
     *
     * @return int
     */
    public int getInt(){
        return mInt;
    }

}
