/*
 * Works as a zero-argument function whose result depends on the mode fixed at construction. Mode 0
 * scans the platform codec list for decoders that pass CodecFilter and reports the largest of five
 * standard frame sizes that any of them supports for HEVC, AVC or VP9. Mode 1 starts and returns a
 * new handler thread. Any other mode returns a Handler on the looper of the thread held in
 * ScreenCapture.primaryLooper. Each call to invoke does its work again and builds new objects.
 */
package codec;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.os.Handler;
import android.os.HandlerThread;

import kotlin.collections.CollectionsKt;

import app.display.ScreenCapture;

import kotlin.jvm.functions.Function0;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

import kotlin.Pair;

public final class CodecSizeProbe implements Function0 {
    /**
     * Selects the branch that invoke runs: 0 probes decoders, 1 makes a thread, and any other
     * value makes a handler.
     */
    public final int mode;

    public CodecSizeProbe(int mode) {
        this.mode = mode;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        switch (this.mode) {
            case 0:
                // Largest common video size a suitable decoder supports, as "WxH"
                Pair best = new Pair(0, 0);
                // best starts at 0x0, so any supported size replaces it. An exception from the
                // codec queries is swallowed and keeps whatever best had reached by then.
                try {
                    // Kind 0 is MediaCodecList.REGULAR_CODECS, the codecs meant for ordinary
                    // buffer-to-buffer use.
                    MediaCodecInfo[] codecInfos = new MediaCodecList(0).getCodecInfos();
                    Intrinsics.checkNotNullExpressionValue(codecInfos, "getCodecInfos(...)");
                    for (MediaCodecInfo mediaCodecInfo : codecInfos) {
                        // Encoders are skipped, and decoders must also pass CodecFilter.accepts.
                        if (!mediaCodecInfo.isEncoder() && CodecFilter.accepts(mediaCodecInfo)) {
                            String[] supportedTypes = mediaCodecInfo.getSupportedTypes();
                            Intrinsics.checkNotNullExpressionValue(supportedTypes, "getSupportedTypes(...)");
                            for (String type : supportedTypes) {
                                // Only these three MIME types are checked; other types a decoder
                                // lists are ignored.
                                if (Intrinsics.areEqual(type, "video/hevc") || Intrinsics.areEqual(type, "video/avc") || Intrinsics.areEqual(type, "video/x-vnd.on2.vp9")) {
                                    MediaCodecInfo.VideoCapabilities videoCapabilities = mediaCodecInfo.getCapabilitiesForType(type).getVideoCapabilities();
                                    if (videoCapabilities != null) {
                                        // best is replaced only by a strictly larger area, so the
                                        // result is the largest size supported by any decoder. For
                                        // example, one decoder supporting 1920x1080 and another
                                        // 3840x2160 gives 3840x2160.
                                        for (Pair size : CollectionsKt.listOf(new Pair[]{new Pair(Integer.valueOf(7680), Integer.valueOf(4320)), new Pair(Integer.valueOf(3840), Integer.valueOf(2160)), new Pair(Integer.valueOf(2560), Integer.valueOf(1440)), new Pair(Integer.valueOf(1920), Integer.valueOf(1080)), new Pair(Integer.valueOf(1280), Integer.valueOf(720))})) {
                                            int width = ((Number) size.getFirst()).intValue();
                                            int height = ((Number) size.getSecond()).intValue();
                                            if (videoCapabilities.isSizeSupported(width, height) && width * height > ((Number) best.getFirst()).intValue() * ((Number) best.getSecond()).intValue()) {
                                                best = new Pair(Integer.valueOf(width), Integer.valueOf(height));
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception ignored) {
                }
                Object bestWidth = best.getFirst();
                // A zero width means no size matched, and the result is "unknown". Otherwise it
                // has the form "3840x2160".
                return ((Number) bestWidth).intValue() == 0 ? "unknown" : bestWidth + "x" + best.getSecond();
            case 1:
                // The thread is started before it is returned, so the caller can ask it for a
                // looper straight away.
                Thread thread = new HandlerThread("shot");
                thread.start();
                return thread;
            default:
                // Each call builds a fresh Handler on the looper of the HandlerThread held in
                // ScreenCapture.primaryLooper.
                return new Handler(((HandlerThread) ScreenCapture.primaryLooper.getValue()).getLooper());
        }
    }
}
