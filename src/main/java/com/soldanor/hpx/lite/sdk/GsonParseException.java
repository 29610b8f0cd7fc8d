package com.soldanor.hpx.lite.sdk;

/**
 * Custom exception class that is thrown in the event where the GSON
 * parser failed to parse the tuning configuration.
 */

@SuppressWarnings("serial")
class GsonParseException extends Exception {
    /**
     * Checked exception, so callers of the TuningManager queries must handle it alongside
     * IOException.
     */
    GsonParseException() {
        super();
    }

    GsonParseException(String detailMessage) {
        super(detailMessage);
    }

    GsonParseException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    GsonParseException(Throwable throwable) {
        super(throwable);
    }
}
