/*
 * Parses a version string of semicolon-separated key=value pairs into client, service and Eagle
 * fields. It pairs them with a fixed SDK version that is built from constants, and exposes them
 * through getters and a multi-line toString.
 */
package com.soldanor.hpx.lite.sdk;

/**
 * Version class that returns the version of all the different libraries
 */

public class HpxVersions {
    /**
     * With the current constants this evaluates to "1.0.2.3.0".
     */
    static final String SDK_VERSION = HpxConstants.HPX_LITE_VERSION + "." + HpxConstants.HPX_LITE_BUILD;
    private static final String KEY_CLIENT = "HpxClient";
    private static final String KEY_SERVICE = "HpxService";
    private static final String KEY_EAGLE = "EagleVersion";
    private static final String KEY_EAGLE_DESC = "EagleDescription";
    private String mClientVersion;
    private String mServiceVersion;
    private String mEagleVersion;
    private String mEagleDescription;

    /**
     * Only null or empty input throws. Any other content is accepted, and fields whose keys never
     * appear stay null.
     */
    HpxVersions(String version) throws IllegalArgumentException {
        if (version != null && !version.isEmpty()) {
            // Example: "HpxClient=2.1;hpxservice=3.0;Foo=1" sets client to 2.1 and service to 3.0,
            // since keys compare case-insensitively, and ignores Foo.
            String[] parsedString = version.split(";");
            for (int i = 0; i < parsedString.length; i++) {
                String[] keypair = parsedString[i].split("=");
                // A pair must split into exactly two parts. "A=b=c" gives three parts, and
                // "HpxClient=" gives one because split drops trailing empty strings, so both are
                // skipped.
                if (keypair.length == 2) {
                    String key = keypair[0];
                    String value = keypair[1];
                    if (key.equalsIgnoreCase(KEY_CLIENT)) {
                        // A repeated key overwrites the earlier value, so the last occurrence
                        // wins.
                        mClientVersion = value;
                    } else if (key.equalsIgnoreCase(KEY_SERVICE)) {
                        mServiceVersion = value;
                    } else if (key.equalsIgnoreCase(KEY_EAGLE)) {
                        mEagleVersion = value;
                    } else if (key.equalsIgnoreCase(KEY_EAGLE_DESC)) {
                        mEagleDescription = value;
                    }
                }
            }
        } else {
            throw new IllegalArgumentException("Version String is either null or empty");
        }
    }

    /**
     * This value comes from the constants, not from the parsed string.
     */
    public String getUiSdkVersion() {
        return SDK_VERSION;
    }

    public String getClientVersion() {
        return mClientVersion;
    }

    public String getServiceVersion() {
        return mServiceVersion;
    }

    public String getEagleVersion() {
        return mEagleVersion;
    }

    public String getEagleDescription() {
        return mEagleDescription;
    }

    @Override
    public String toString() {
        // Unset fields are appended as the text "null", because string concatenation renders null
        // references that way.
        String versionString = "";
        //Append version and SDK name
        versionString += "HpxSdk: " + SDK_VERSION + "\n";

        //Append the library name and version
        versionString += "HpxClient: " + mClientVersion + "\n";
        versionString += "HpxService: " + mServiceVersion + "\n";
        versionString += "EagleVersion: " + mEagleVersion + "\n";
        versionString += "EagleDescription: " + mEagleDescription + "\n";
        return versionString;
    }

}
