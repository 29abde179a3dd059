// Stand-in for Media3's PlaybackException (obfuscated h.l0), with its error code.
package h;

public class l0 extends Exception {
    public final int errorCode;

    public l0(String message, Throwable cause, int errorCode) {
        super(message, cause);
        this.errorCode = errorCode;
    }
}
