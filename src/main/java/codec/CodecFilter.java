package codec;

import android.media.MediaCodecInfo;
import android.os.Build;

import java.util.Locale;

/**
 * Which decoders count when CodecSizeProbe looks for the largest video size the device plays.
 */
public final class CodecFilter {
    private CodecFilter() {
    }

    /**
     * Hardware decoders only: the platform's software decoders are left out, as they are not what
     * plays large video.
     */
    public static boolean accepts(MediaCodecInfo info) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return info.isHardwareAccelerated();
        }
        String name = info.getName().toLowerCase(Locale.ROOT);
        return !name.startsWith("omx.google.") && !name.startsWith("c2.android.");
    }
}
