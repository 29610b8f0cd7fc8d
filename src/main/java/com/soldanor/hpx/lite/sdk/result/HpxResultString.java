/*
 * Wraps an HpxResult status code and message together with a string value; the two-argument
 * constructor leaves the message empty.
 */
package com.soldanor.hpx.lite.sdk.result;

public class HpxResultString extends HpxResult{

    private String mString;

    public HpxResultString(ResultCode resultCode, String sVal){
        this(resultCode, "", sVal);
    }

    public HpxResultString(ResultCode resultCode, String resultMessage, String string){
        super(resultCode, resultMessage);

        mString = string;
    }

    public String getString(){
        return mString;
    }

}
