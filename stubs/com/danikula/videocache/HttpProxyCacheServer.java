// Stand-in for HttpProxyCacheServer (com.danikula videocache, not served here): caches played
// videos on disk and hands out the cached copy's URL once it is complete.
package com.danikula.videocache;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Unlike the library, this runs no local HTTP proxy. getProxyUrl(url) returns the file: URL of the
 * cached copy when the video is fully cached; otherwise it returns the original URL (which plays
 * as is) and downloads the video into the cache in the background, for the next time. The cache is
 * the folder "video-cache" in the app's cache dir; after each download the least recently used
 * files are deleted until the cache is within maxCacheSize.
 */
public class HttpProxyCacheServer {

    private final File cacheDir;
    private final long maxCacheSize;
    /** One download at a time, on a daemon thread, so an idle cache keeps no process alive. */
    private final ExecutorService downloader = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "video-cache");
            thread.setDaemon(true);
            return thread;
        }
    });
    private final Set<String> downloading = new HashSet<String>();

    private HttpProxyCacheServer(Builder builder) {
        this.cacheDir = builder.cacheDir;
        this.maxCacheSize = builder.maxCacheSize;
    }

    /** The URL to play: the cached file's URL if the video is cached, else the original URL. */
    public String getProxyUrl(String url) {
        if (url == null || !(url.startsWith("http://") || url.startsWith("https://"))) {
            return url;
        }
        File file = cacheFile(url);
        if (file.exists()) {
            file.setLastModified(System.currentTimeMillis());
            return Uri.fromFile(file).toString();
        }
        startDownload(url, file);
        return url;
    }

    private synchronized void startDownload(final String url, final File file) {
        if (!downloading.add(url)) {
            return;
        }
        downloader.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    download(url, file);
                    trim();
                } catch (IOException e) {
                    // Not cached this time; the original URL is still handed out.
                } finally {
                    synchronized (HttpProxyCacheServer.this) {
                        downloading.remove(url);
                    }
                }
            }
        });
    }

    private void download(String url, File file) throws IOException {
        cacheDir.mkdirs();
        File part = new File(file.getPath() + ".download");
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
            }
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(part);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            } finally {
                out.close();
                in.close();
            }
            // Only a complete download gets the cache file's name.
            if (!part.renameTo(file)) {
                throw new IOException("Cannot rename " + part);
            }
        } finally {
            part.delete();
            connection.disconnect();
        }
    }

    /** Deletes the least recently used cached files until the cache fits maxCacheSize. */
    private void trim() {
        File[] files = cacheDir.listFiles();
        if (files == null) {
            return;
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(a.lastModified(), b.lastModified());
            }
        });
        long total = 0;
        for (File f : files) {
            total += f.length();
        }
        for (int i = 0; i < files.length && total > maxCacheSize; i++) {
            total -= files[i].length();
            files[i].delete();
        }
    }

    /** The cache file of a URL: the MD5 of the URL, with the URL's file extension. */
    private File cacheFile(String url) {
        String path = Uri.parse(url).getLastPathSegment();
        int dot = path == null ? -1 : path.lastIndexOf('.');
        String extension = dot < 0 ? "" : path.substring(dot);
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"));
            StringBuilder name = new StringBuilder();
            for (byte d : digest) {
                name.append(String.format("%02x", d));
            }
            return new File(cacheDir, name + extension);
        } catch (NoSuchAlgorithmException | IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Builds the cache server. */
    public static class Builder {
        private final File cacheDir;
        private long maxCacheSize = 512 * 1024 * 1024;

        public Builder(Context context) {
            cacheDir = new File(context.getCacheDir(), "video-cache");
        }

        /** The most bytes the cache keeps. */
        public Builder maxCacheSize(long bytes) {
            maxCacheSize = bytes;
            return this;
        }

        public HttpProxyCacheServer build() {
            return new HttpProxyCacheServer(this);
        }
    }
}
