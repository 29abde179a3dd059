package app.gallery;

import java.util.HashMap;

/**
 * HashMap with the time of the last playback error per media id.
 */
public abstract class LoadTimestamps {
    /**
     * HashMap is not thread-safe, so every read and write must hold synchronized (timestamps).
     */
    public static final HashMap timestamps = new HashMap(); // HashMap: <Media id String, Long>
}
