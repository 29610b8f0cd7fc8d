package com.teltario.maxxaudio;

/* AUTO-GENERATED FILE.  DO NOT MODIFY.
 *
 * This class was automatically generated from the
 * resource data it found.  It should not be
 * modified by hand.
 */

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int ic_action_search=0x7f020000;
        public static final int ic_launcher=0x7f020001;
        public static final int maxxaudio=0x7f020002;
    }
    public static final class mipmap {
        public static final int maxxaudio=0x7f030000;
    }
    public static final class string {
        public static final int app_name=0x7f040000;
    }
}
