/*
 * Keeps media files under a "media" folder in the app's files directory and brings that folder in
 * line with a manifest. download builds one item for each file that has a URL, skipping media of
 * kind "web" or "stream". It fetches missing files through a ".part" file that later calls can
 * resume with HTTP range requests. It then deletes whatever the item list no longer names.
 * totalCount and downloadedCount expose progress while download runs. clear empties the folder and
 * resets the count, and fileFor resolves a file with the same path builder download uses.
 */
package app.net;

import android.content.Context;

import model.DownloadItem;
import app.signage2.Manifest;
import app.signage2.Media;
import app.signage2.PathUtil;

import app.signage3.AppSettingsHolder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public final class MediaCache {

    public final File dir;
    /**
     * Volatile so another thread polling progress sees each update made during download.
     */
    public volatile int downloadedCount;
    public volatile int totalCount;

    public MediaCache(Context context) {
        File file = new File(context.getFilesDir(), "media");
        file.mkdirs();
        this.dir = file;
    }

    public final void clear() {
        File file = this.dir;
        // Bottom-up order visits every file before its directory, so each directory is already
        // empty when its turn comes. The walk also covers dir itself, which mkdirs then recreates.
        kotlin.io.FileTreeWalk walk = kotlin.io.FilesKt.walkBottomUp(file);
        boolean allDeleted = true;
        Iterator<File> it = walk.iterator();
        while (it.hasNext()) {
            File child = it.next();
            allDeleted = (child.delete() || !child.exists()) && allDeleted;
        }

        this.dir.mkdirs();
        this.downloadedCount = 0;
    }

    public final File fileFor(String mediaId, String rev, String name) {
        return new File(this.dir, PathUtil.buildMediaPath(mediaId, rev, name));
    }

    public final void download(Manifest manifest, AppSettingsHolder appSettingsHolder) {
        try {
            kotlin.text.Regex pattern = PathUtil.segmentPattern;
            ArrayList items = new ArrayList();

            for (Map.Entry mediaEntry : manifest.media.entrySet()) {
                String id = (String) mediaEntry.getKey();
                Media media = (Media) mediaEntry.getValue();
                String kind = media.kind;

                // Media of kind web or stream adds no items, so any files under those ids are also
                // removed by the cleanup below.
                if (!kotlin.jvm.internal.Intrinsics.areEqual(kind, "web") && !kotlin.jvm.internal.Intrinsics.areEqual(kind, "stream")) {
                    int index = 0;
                    for (Object fileObj : media.files) {
                        int nextIndex = index + 1;
                        if (index < 0) {
                            throw new ArithmeticException("Index overflow has happened.");
                        }
                        String fileName = (String) fileObj;
                        // Files and URLs pair up by position. A file whose URL is null or fails
                        // the isBlank check is not queued.
                        String url = (String) kotlin.collections.CollectionsKt.getOrNull(media.urls, index);
                        if (!(url == null || kotlin.text.StringsKt.isBlank(url))) {
                            kotlin.text.Regex itemPattern = PathUtil.segmentPattern;
                            items.add(new DownloadItem(id, PathUtil.buildMediaPath(id, media.rev, fileName), url));
                        }
                        index = nextIndex;
                    }
                }
            }

            // Set before any transfer starts so the progress total is known up front. Files
            // already on disk count toward downloaded at once.
            this.totalCount = items.size();
            Iterator it = items.iterator();
            int downloaded = 0;
            while (it.hasNext()) {
                DownloadItem downloadItem = (DownloadItem) it.next();
                File file = new File(this.dir, downloadItem.path);
                if (file.isFile()) {
                    downloaded++;
                } else {
                    String url = downloadItem.url;

                    boolean renamed = false;
                    try {
                        File parentFile = file.getParentFile();

                        if (parentFile != null) {
                            parentFile.mkdirs();
                        }
                        File partFile = new File(file.getPath() + ".part");

                        // A 1000-byte part file left by an earlier call yields the header Range:
                        // bytes=1000-, asking only for the missing tail. A missing or empty part
                        // file sends no headers.
                        long length = partFile.isFile() ? partFile.length() : 0L;
                        // Resume a previous partial download with a range request
                        Map headers = length > 0 ? kotlin.collections.MapsKt.mapOf(new kotlin.Pair("Range", "bytes=" + length + '-')) : kotlin.collections.MapsKt.emptyMap();
                        HttpURLConnection connection = HttpKt.openConnection(url, "GET", headers, 30_000);
                        try {
                            int responseCode = connection.getResponseCode();

                            // A 200 means the whole file was sent, so the part file is opened
                            // without append and rewritten from the start. Only a 206 for a
                            // non-empty part file appends.
                            boolean resumed = responseCode == 206 && length > 0;
                            if (responseCode == 200 || responseCode == 206) {
                                InputStream inputStream = connection.getInputStream();

                                try {
                                    FileOutputStream fileOutputStream = new FileOutputStream(partFile, resumed);
                                    try {
                                        kotlin.io.ByteStreamsKt.copyTo(inputStream, fileOutputStream, 65_536);
                                    } catch (Throwable th) {
                                        kotlin.io.CloseableKt.closeFinally(fileOutputStream, th);
                                        throw th;
                                    }
                                    fileOutputStream.close();
                                } catch (Throwable th2) {
                                    kotlin.io.CloseableKt.closeFinally(inputStream, th2);
                                    throw th2;
                                }
                                inputStream.close();

                                String headerField = connection.getHeaderField("Content-Length");
                                Long contentLength = headerField != null ? kotlin.text.StringsKt.toLongOrNull(headerField) : null;
                                Long expected = null;
                                // Example: 1000 bytes already present plus a Content-Length of 500
                                // on a 206 means the part file must reach 1500 bytes. A missing or
                                // non-numeric header leaves expected null.
                                if (resumed) {
                                    if (contentLength != null) {
                                        expected = contentLength + length;
                                    }
                                } else {
                                    expected = contentLength;
                                }
                                // Only move the part file into place when it has the announced size
                                if (expected == null || partFile.length() == expected.longValue()) {
                                    renamed = partFile.renameTo(file);
                                }
                            } else {
                                // 416 means the requested range does not fit the resource, so the
                                // part file is dropped and the next call asks for the whole file.
                                if (responseCode == 416) {
                                    partFile.delete();
                                }
                            }

                        } finally {
                            connection.disconnect();
                        }
                    } catch (Exception ignored) {
                        // A failure on one item only leaves it uncounted: its part file remains
                        // and the loop moves on to the next item.
                        renamed = false;
                    }
                    if (renamed) {
                        downloaded++;
                        this.downloadedCount = downloaded;
                        appSettingsHolder.refresh();
                    }
                }
            }
            // Written again after the loop because downloadedCount is otherwise set only on
            // renames, so this also covers files that were already present.
            this.downloadedCount = downloaded;
            ArrayList canonicalPaths = new ArrayList(kotlin.collections.CollectionsKt.collectionSizeOrDefault(items, 10));

            Iterator itemIterator = items.iterator();

            while (itemIterator.hasNext()) {
                DownloadItem listedItem = (DownloadItem) itemIterator.next();
                canonicalPaths.add(new File(this.dir, listedItem.path).getCanonicalPath());
            }
            Set set = kotlin.collections.CollectionsKt.toSet(canonicalPaths);

            File root = this.dir;

            kotlin.io.FileTreeWalk walk = kotlin.io.FilesKt.walkBottomUp(root);

            Iterator<File> fileIterator = walk.iterator();
            // Remove files (and their part files) no longer listed, and empty directories
            while (fileIterator.hasNext()) {
                File child = fileIterator.next();
                if (!kotlin.jvm.internal.Intrinsics.areEqual(child, root)) {
                    if (child.isFile()) {
                        String name = child.getName();
                        String path;
                        // A part file is judged by the path of the file it would become, so an
                        // unfinished download of a listed file survives for resuming.
                        if (name.endsWith(".part")) {
                            path = child.getPath();

                            if (path.endsWith(".part")) {
                                path = path.substring(0, path.length() - 5);
                            }
                        } else {
                            path = child.getPath();
                        }

                        // Anything not named by this manifest's items is removed, including files
                        // of media no longer listed.
                        if (!set.contains(new File(path).getCanonicalPath())) {
                            child.delete();
                        }
                    } else {
                        String[] list = child.list();

                        // Children are visited first, so a directory emptied by these deletions is
                        // removed when it is reached. A directory whose list is null is left
                        // alone.
                        if (list != null && list.length == 0) {
                            child.delete();
                        }
                    }
                }
            }
        } catch (Throwable thrown) {
            // Exceptions outside the per-item handler, such as an IOException from
            // getCanonicalPath, reach the caller unchanged.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original throwable is thrown as is. The
        // RuntimeException return type only lets callers write throw.
        throw (T) thrown;
    }
}
