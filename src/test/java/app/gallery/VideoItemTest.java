package app.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.widget.FrameLayout;

import app.net.MediaCache;
import app.signage2.FitMode;
import app.signage2.Item;
import app.signage2.Manifest;
import app.signage2.Media;
import app.signage2.Playlist;
import app.signage2.Transition;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import kotlin.Unit;
import kotlinx.coroutines.CoroutineScopeKt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import static org.robolectric.Shadows.shadowOf;

/** A video item runs on the stand-in player for its file's duration, then the playlist moves on. */
@RunWith(RobolectricTestRunner.class)
public class VideoItemTest {
    @Test
    public void videoEndsAtItsDurationAndTheNextItemShows() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        activity.setContentView(root);
        MediaCache cache = new MediaCache(activity);
        File file = cache.fileFor("v1", "3", "intro.mp4");
        file.getParentFile().mkdirs();
        file.createNewFile();
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "7000");

        ArrayList<Object> items = new ArrayList<>(Arrays.asList(
                new Item("clock", null, 1, FitMode.CONTAIN, Transition.NONE, 0),
                new Item("video", "v1", 0, FitMode.CONTAIN, Transition.NONE, 0)));
        Media video = new Media("video", "Intro", Collections.singletonList("intro.mp4"),
                Collections.singletonList("http://127.0.0.1/intro.mp4"), null, null, null, null, "3");
        Manifest manifest = new Manifest(null, "UTC", null, null, Collections.emptyList(),
                Collections.singletonMap("p1", new Playlist("Main", items)), Collections.emptyMap(),
                Collections.singletonMap("v1", video));
        List<String> shown = new ArrayList<>();
        ScreenBuilder screen = new ScreenBuilder(root, cache, CoroutineScopeKt.MainScope(), () -> manifest, () -> false,
                title -> { shown.add(title); return Unit.INSTANCE; }, event -> Unit.INSTANCE);

        FrameLayout frame = screen.createImageFrame("p1");
        root.addView(frame, new FrameLayout.LayoutParams(-1, -1));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // The player reported READY, so the video's transition ran and the clock left.
        assertEquals(Arrays.asList("clock", "Intro"), shown);
        assertEquals(1, frame.getChildCount());
        assertTrue(frame.getChildAt(0) instanceof AspectRatioLayout);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(6900));
        assertTrue(frame.getChildAt(0) instanceof AspectRatioLayout);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(Arrays.asList("clock", "Intro", "clock"), shown);
        assertEquals(1, frame.getChildCount());
        assertFalse(frame.getChildAt(0) instanceof AspectRatioLayout);
    }
}
