package codec;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.os.Handler;
import android.os.HandlerThread;

import collections.ListUtils;

import app.display.ScreenCapture;

import functions.ValueFactory;

import java.util.List;

import runtime.Checks;

import tuples.ValuePair;

public final class CodecSizeProbe implements ValueFactory {
    public final int mode;

    public CodecSizeProbe(int mode) {
        this.mode = mode;
    }

    @Override // functions.ValueFactory
    public final Object create() {
        switch (this.mode) {
            case 0:
                // Largest common video size a suitable decoder supports, as "WxH"
                ValuePair best = new ValuePair(0, 0);
                try {
                    // Flag 0 is MediaCodecList.REGULAR_CODECS.
                    MediaCodecInfo[] codecInfos = new MediaCodecList(0).getCodecInfos();
                    Checks.checkNotNullValue(codecInfos, "getCodecInfos(...)");
                    for (MediaCodecInfo mediaCodecInfo : codecInfos) {
                        if (!mediaCodecInfo.isEncoder() && CodecFilter.accepts(mediaCodecInfo)) {
                            String[] supportedTypes = mediaCodecInfo.getSupportedTypes();
                            Checks.checkNotNullValue(supportedTypes, "getSupportedTypes(...)");
                            for (String str : supportedTypes) {
                                if (Checks.areEqual(str, "video/hevc") || Checks.areEqual(str, "video/avc") || Checks.areEqual(str, "video/x-vnd.on2.vp9")) {
                                    MediaCodecInfo.VideoCapabilities videoCapabilities = mediaCodecInfo.getCapabilitiesForType(str).getVideoCapabilities();
                                    if (videoCapabilities != null) {
                                        // Candidates run from largest to smallest; 7680x4320 has
                                        // area 33177600.
                                        for (ValuePair size : (List<ValuePair>) ListUtils.asList(new ValuePair[]{new ValuePair(Integer.valueOf(7680), Integer.valueOf(4320)), new ValuePair(Integer.valueOf(3840), Integer.valueOf(2160)), new ValuePair(Integer.valueOf(2560), Integer.valueOf(1440)), new ValuePair(Integer.valueOf(1920), Integer.valueOf(1080)), new ValuePair(Integer.valueOf(1280), Integer.valueOf(720))})) {
                                            int width = ((Number) size.first).intValue();
                                            int height = ((Number) size.second).intValue();
                                            // The strict comparison keeps the first size found
                                            // when two have equal area.
                                            if (videoCapabilities.isSizeSupported(width, height) && width * height > ((Number) best.first).intValue() * ((Number) best.second).intValue()) {
                                                best = new ValuePair(Integer.valueOf(width), Integer.valueOf(height));
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception ignored) {
                }
                Object bestWidth = best.first;
                // A width of 0 means no candidate was supported, so "unknown" is returned;
                // otherwise "3840x2160" and the like.
                return ((Number) bestWidth).intValue() == 0 ? "unknown" : bestWidth + "x" + best.second;
            case 1:
                // Every call creates and starts a new thread; the caller owns it and must quit it.
                Thread thread = new HandlerThread("shot");
                thread.start();
                return thread;
            default:
                // Handlers from this branch share the looper of one thread obtained through
                // ScreenCapture.primaryLooper.
                return new Handler(((HandlerThread) ScreenCapture.primaryLooper.getValue()).getLooper());
        }
    }
}
