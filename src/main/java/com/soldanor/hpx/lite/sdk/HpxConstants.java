/*
 * Collects the package-private message strings used for status and error reporting. It also holds
 * the version and build parts that HpxVersions joins into its SDK version string.
 */
package com.soldanor.hpx.lite.sdk;

class HpxConstants {
    /*
        MESSAGES
     */
    static final String MESSAGE_HPX_SERVICE_ERROR = "Headphone:X service returned error code. Internal error.";
    static final String MESSAGE_HPX_FILE_NOT_FOUND = "A file was not found in the system.";
    static final String MESSAGE_LIBRARY_NOT_IMPLEMENTED = "The system library has not been implemented yet.";
    static final String MESSAGE_GEQ_LIST_CANT_BE_EMPTY = "GEQ gain list cannot be null or empty";
    static final String MESSAGE_SET_SUCCESSFUL = "Setting successfully set.";
    static final String MESSAGE_HPX_TUNING_NOT_FOUND = "Tuning configuration was not found in the system.";
    static final String MESSAGE_BAND_NOT_SUPPORTED = "The specified band number is not supported.";
    static final String MESSAGE_STEREO_MODE_CANT_BE_UNKNOWN = "Stereo mode cannot be unknown.";
    /*
        VERSIONS
     */
    static final String HPX_LITE_BUILD = "0";
    /**
     * This is the leading part of HpxVersions.SDK_VERSION and is followed there by a dot and
     * HPX_LITE_BUILD.
     */
    static final String HPX_LITE_VERSION="1.0.2.3";
}
