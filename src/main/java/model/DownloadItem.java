package model;

/**
 * One media file to fetch: the media id it belongs to, its path under the cache directory and
 * the URL it is downloaded from.
 */
public final class DownloadItem {
    public final String id;
    public final String path;
    public final String url;

    public DownloadItem(String id, String path, String url) {
        this.id = id;
        this.path = path;
        this.url = url;
    }
}
