// Stand-in for Media3's MediaItem.LocalConfiguration (obfuscated h.a0_2): where the media is and its MIME type (null = unknown).
package h;

import android.net.Uri;

import com.google.common.collect.ImmutableList;

import java.util.List;

/**
 * Unlike Media3's LocalConfiguration, this stub has no adsConfiguration, customCacheKey or tag
 * fields.
 */
public final class a0_2 {
    public final Uri uri;
    public final String mimeType;
    public final Object drmConfiguration;
    public final List streamKeys;
    public final ImmutableList subtitleConfigurations;
    public final long imageDurationMs;

    public a0_2(Uri uri, String mimeType, Object drmConfiguration, List streamKeys, ImmutableList subtitleConfigurations, long imageDurationMs) {
        this.uri = uri;
        this.mimeType = mimeType;
        this.drmConfiguration = drmConfiguration;
        this.streamKeys = streamKeys;
        this.subtitleConfigurations = subtitleConfigurations;
        this.imageDurationMs = imageDurationMs;
    }
}
