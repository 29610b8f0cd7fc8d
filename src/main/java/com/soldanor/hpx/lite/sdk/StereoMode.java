package com.soldanor.hpx.lite.sdk;

/**
 * Enum corresponding to the different modes that the algorithm can process stereo signals.
 */

public enum StereoMode {
    /**
     * Reordering these constants changes their ordinal() values.
     */
    UNKNOWN,
    WIDE,
    FRONT,
    TRADITIONAL
}
