package com.soldanor.hpx.lite.sdk.util;

import java.util.ArrayList;
import java.util.List;

/* package */ class BitmaskUtil {

    /**
     *
     * Get a list of numbers out of a bitmask.
     *
     * When N is the bitmask number.
     * Bit Position - Number
     *      0        2^0
     *      1        2^1
     *      2        2^2
     *      3        2^3
     *      ...
     *      i        2^i
     *  Returns the numbers from the above table whose bits are set in N.
     *
     * @param bitmask The bitmask to calculate integers from.
     * @return List<Integer> with integers.
     */
    /* package */
    static List<Integer> getBitmaskNumbers(int bitmask){
        int maxbits = 32;
        int bitCounter = 1;
        List<Integer> intList = new ArrayList<>();

        // Example: bitmask 10 (binary 1010) gives [2, 8]. After 31 doublings bitCounter is
        // Integer.MIN_VALUE, so bit 31 is returned as a negative number.
        for (int i=0; i<maxbits; i++) {
            if((bitmask & bitCounter) != 0) {
                intList.add(bitCounter);
            }
            bitCounter *= 2;
        }
        return intList;
    }
}
