package app.core;

/**
 * An Exception that includes an error code
 */
public final class CodedException extends Exception {
    public final int errorCode;

    /**
     * errorCode is stored unchanged for callers to read.
     */
    public CodedException(String message, int errorCode) {
        super(message);
        this.errorCode = errorCode;
    }
}
