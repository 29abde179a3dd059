package app.net;

/**
 * Thrown for HTTP 401: the token is no longer valid and the device has to pair again.
 */
public final class RetryableException extends RuntimeException {
    public RetryableException() {
        super("unauthorized");
    }
}
