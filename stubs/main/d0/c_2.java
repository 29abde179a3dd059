// Stand-in for Media3's HLS SteeringManifest: b = timeToLiveMs, c = reloadUri.
package d0;

import android.net.Uri;

public final class c_2 {
    public long b;
    public Uri c;
}
