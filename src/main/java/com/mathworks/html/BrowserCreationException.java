package com.mathworks.html;

/**
 * Signals that creation of a browser instance has failed.
 */
public class BrowserCreationException extends Exception {

    private final Reason fReason;

    /**
     * Separates an unsupported platform from a failure while creating the browser.
     */
    public static enum Reason {
        UNSUPPORTED_PLATFORM, INSTANTIATION_ERROR
    }

    public BrowserCreationException(final Reason reason, final Throwable cause) {
        // The cause is kept as the chained exception.
        super(cause);
        fReason = reason;
    }

    public Reason getReason() {
        return fReason;
    }
}
