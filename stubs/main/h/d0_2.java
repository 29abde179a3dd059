// Stand-in for Media3's MediaItem (obfuscated h.d0_2): keeps what it is built from.
package h;

/**
 * Unlike Media3's MediaItem, whose equals compares its fields, this stub keeps Object's identity
 * equals.
 */
public final class d0_2 {
    public final String mediaId;
    public final x clipping;
    public final a0_2 localConfiguration;
    public final z_2 liveConfiguration;
    public final g0_2 mediaMetadata;
    public final b0_2 requestMetadata;

    public d0_2(String mediaId, x clipping, a0_2 localConfiguration, z_2 liveConfiguration, g0_2 mediaMetadata, b0_2 requestMetadata) {
        this.mediaId = mediaId;
        this.clipping = clipping;
        this.localConfiguration = localConfiguration;
        this.liveConfiguration = liveConfiguration;
        this.mediaMetadata = mediaMetadata;
        this.requestMetadata = requestMetadata;
    }
}
