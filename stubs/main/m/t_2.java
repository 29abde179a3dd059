// Stand-in for Media3's HttpDataSource.InvalidResponseCodeException: i = responseCode.
package m;

import java.io.IOException;

public final class t_2 extends IOException {
    public final int i;

    public t_2(int responseCode) {
        super("Response code: " + responseCode);
        this.i = responseCode;
    }
}
