package app.gallery;

import android.util.TypedValue;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.signage2.FitMode;
import app.signage2.Item;

import o.e0_2;

/**
 * Builds the views and the player of playlist items, and holds the player's state checks.
 */
public final class StreamUtils {
    private StreamUtils() {
    }

    /**
     * An ImageView scaled by the item's fit: CONTAIN shows the whole image, COVER fills and crops,
     * STRETCH fills each axis.
     */
    public static ImageView createImageView(RenderParams renderParams, Item item) {
        ImageView view = new ImageView(renderParams.context);
        FitMode fit = item.fit;
        if (fit == FitMode.COVER) {
            view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        } else if (fit == FitMode.STRETCH) {
            view.setScaleType(ImageView.ScaleType.FIT_XY);
        } else {
            view.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }
        return view;
    }

    /**
     * A player for a video or stream item that draws into view; the frame follows the video's size
     * as the player reports it.
     */
    public static e0_2 createPlayer(RenderParams renderParams, View view, AspectRatioLayout frame) {
        e0_2 player = new e0_2(renderParams.context);
        // PlaylistController builds a TextureView when renderParams.enabled is set, else a SurfaceView.
        if (renderParams.enabled) {
            player.setVideoTextureView((TextureView) view);
        } else {
            player.setVideoSurfaceView((SurfaceView) view);
        }
        player.l.a(new PlayerListener(0, frame, view));
        return player;
    }

    /**
     * Sets text at size px, then shrinks it by 8% at a time while it is wider than maxWidth and
     * larger than 8 px.
     */
    public static void setClockText(TextView view, String text, float px, float maxWidth) {
        view.setText(text);
        float size = px;
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        while (size > 8.0f && view.getPaint().measureText(text) > maxWidth) {
            size *= 0.92f;
            view.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
    }

    public static void checkState(boolean expression) {
        if (!expression) {
            throw new IllegalStateException();
        }
    }

    public static void checkStateWithMessage(String message, boolean expression) {
        if (!expression) {
            throw new IllegalStateException(message);
        }
    }
}
