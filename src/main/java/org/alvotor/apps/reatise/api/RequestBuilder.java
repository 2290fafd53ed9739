/*
 * Each setter returns the builder so that calls can be chained. execute copies every setting into
 * a Request and then clears the cache folder. The Request tells the callback that loading started,
 * fetches in the background from the cache file or the network, and then ends loading and hands
 * over the data on the main thread. Failures go to onError or onLoadFailed from the background and
 * return null, so onDataLoaded is skipped.
 */
package org.alvotor.apps.reatise.api;

import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * Collects a request's settings and runs it off the main thread; a request given a cache folder
 * answers from its file there while the file is younger than the expiry.
 */
public class RequestBuilder {

    private String url;
    private DataCallback callback;
    /**
     * Joined with "&" into the body using each item's toString, with no encoding, so items must
     * already be name=value text.
     */
    private ArrayList params = new ArrayList();
    /**
     * When false, the connection keeps its default GET and the body is never sent, so params only
     * reach the server on POST.
     */
    private boolean post;
    private String cacheDir;
    /**
     * The default of 0 means a cached file is never young enough, so it is fetched again and
     * overwritten.
     */
    private long cacheExpiry;
    private int cacheMode;
    /**
     * Both timeouts default to 0, which HttpURLConnection takes as no timeout.
     */
    private int connectTimeout;
    private int readTimeout;

    public RequestBuilder setUrl(String url) {
        this.url = url;
        return this;
    }

    public RequestBuilder setCallback(DataCallback callback) {
        this.callback = callback;
        return this;
    }

    public RequestBuilder setParams(ArrayList params) {
        // Keeps the given list itself; it is only read when execute builds the Request.
        this.params = params;
        return this;
    }

    public RequestBuilder setPost(boolean post) {
        this.post = post;
        return this;
    }

    public RequestBuilder setCacheDir(String cacheDir) {
        this.cacheDir = cacheDir;
        return this;
    }

    /** In minutes. */
    public RequestBuilder setCacheExpiry(long cacheExpiry) {
        this.cacheExpiry = cacheExpiry;
        return this;
    }

    /** The request's kind, handed back to the callback as its mode. */
    public RequestBuilder setCacheMode(int cacheMode) {
        this.cacheMode = cacheMode;
        return this;
    }

    public RequestBuilder setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
        return this;
    }

    public RequestBuilder setReadTimeout(int readTimeout) {
        this.readTimeout = readTimeout;
        return this;
    }

    public void execute() {
        // The Request reads every setting in its constructor, so changes made after this call do
        // not reach it.
        new Request(this).execute();
        // Only the request that sets a cache folder is cached; the builder is reused for others.
        cacheDir = null;
    }

    /**
     * One run of the builder's settings, copied so that the builder can be set up again at once.
     */
    private static class Request extends AsyncTask<Void, Void, String> {

        private final String url;
        private final DataCallback callback;
        private final String body;
        private final boolean post;
        private final File cacheFile;
        private final long cacheExpiry;
        private final int mode;
        private final int connectTimeout;
        private final int readTimeout;

        Request(RequestBuilder builder) {
            url = builder.url;
            callback = builder.callback;
            // For example, the items q=e and page=2 become "q=e&page=2".
            body = TextUtils.join("&", builder.params);
            post = builder.post;
            // The file is named after the URL, percent-encoded so that slashes and colons form a
            // single file name. Requests that differ only in their body share one file.
            cacheFile = builder.cacheDir == null ? null : new File(builder.cacheDir, Uri.encode(url));
            // Minutes become milliseconds in long arithmetic; for example, 30 becomes 1,800,000.
            cacheExpiry = builder.cacheExpiry * 60 * 1000;
            mode = builder.cacheMode;
            connectTimeout = builder.connectTimeout;
            readTimeout = builder.readTimeout;
        }

        @Override
        protected void onPreExecute() {
            // Runs on the main thread before the background work starts.
            callback.onLoadingChanged(true, mode);
        }

        @Override
        protected String doInBackground(Void... nothing) {
            HttpURLConnection connection = null;
            try {
                // The cache is used while the file's age is under the expiry. With 10 minutes, a
                // file written 9 minutes ago is read without the network, while one written 11
                // minutes ago is fetched again.
                if (cacheFile != null && cacheFile.exists()
                        && System.currentTimeMillis() - cacheFile.lastModified() < cacheExpiry) {
                    // The finally block still runs, with connection still null.
                    return read(new FileInputStream(cacheFile));
                }

                connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setConnectTimeout(connectTimeout);
                connection.setReadTimeout(readTimeout);
                if (post) {
                    connection.setRequestMethod("POST");
                    // Needed before getOutputStream; the body is sent as UTF-8.
                    connection.setDoOutput(true);
                    OutputStream output = connection.getOutputStream();
                    output.write(body.getBytes("UTF-8"));
                    output.close();
                }

                // Any status other than 200 is reported as an error from this background thread.
                // Returning null keeps onDataLoaded from running.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    callback.onError("Server returned HTTP " + connection.getResponseCode() + " for " + url);
                    return null;
                }

                String data = read(connection.getInputStream());
                // Only a successful answer is cached, overwriting the older file; an error answer
                // leaves the old file in place.
                if (cacheFile != null) {
                    FileOutputStream output = new FileOutputStream(cacheFile);
                    output.write(data.getBytes("UTF-8"));
                    output.close();
                }
                return data;
            } catch (IOException e) {
                // This also covers a failure while reading or writing the cache file; a failed
                // cache write after a good fetch is therefore reported as a failed load.
                callback.onLoadFailed();
                return null;
            } finally {
                // Frees the connection on every path, including the early returns.
                if (connection != null) connection.disconnect();
            }
        }

        @Override
        protected void onPostExecute(String data) {
            // Runs on the main thread; loading is ended on failure as well, so the callback's
            // spinner can stop.
            callback.onLoadingChanged(false, mode);
            // A failed request has already been reported from the background thread.
            if (data != null) callback.onDataLoaded(data, mode);
        }

        private static String read(InputStream input) throws IOException {
            // Collects all bytes before decoding, so a UTF-8 character split across two 4096-byte
            // reads still decodes correctly.
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            while ((count = input.read(buffer)) != -1) {
                bytes.write(buffer, 0, count);
            }
            input.close();
            return bytes.toString("UTF-8");
        }
    }
}
