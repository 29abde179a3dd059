package app.net;

/**
 * A failed API call (non-2xx other than 401); the message is the start of the response body.
 */
public final class ApiException extends RuntimeException {
    public ApiException(String message) {
        super(message);
    }
}
