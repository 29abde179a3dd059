// Stand-in for Media3's MediaCodecAdapter.Configuration: b is the codec's MediaFormat.
package p;

import android.media.MediaFormat;

public final class f_2 {
    public final MediaFormat b;

    public f_2(MediaFormat mediaFormat) {
        this.b = mediaFormat;
    }
}
