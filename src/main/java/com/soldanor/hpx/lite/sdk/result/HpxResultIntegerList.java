/*
 * Wraps an HpxResult status code and message together with a list of integers.
 */
package com.soldanor.hpx.lite.sdk.result;

import java.util.List;

public class HpxResultIntegerList extends HpxResult {

    /**
     * Holds the caller's list reference itself, so later changes to that list show through
     * getIntegerList().
     */
    List<Integer> mIntegerList;

    public HpxResultIntegerList(HpxResult.ResultCode resultCode, List<Integer> integerList){
        this(resultCode, "", integerList);
    }

    public HpxResultIntegerList(HpxResult.ResultCode resultCode, String resultMessage, List<Integer> integerList){
        super(resultCode, resultMessage);
        mIntegerList = integerList;
    }

    /**
     * Returns the list of integers
     *
     * @return List<Integer>
     */
    public List<Integer> getIntegerList(){
        return mIntegerList;
    }

}
