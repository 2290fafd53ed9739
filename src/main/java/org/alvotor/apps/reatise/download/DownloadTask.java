/*
 * Downloads one URL to a file on an AsyncTask and reports each step to a DownloadListener.
 * onPreExecute calls onStart, then the background step streams the response to filePath in 4 KB
 * chunks and publishes progress. A null result then leads to onSuccess, and any message leads to
 * onError. Cancelling, including the offline case, skips onPostExecute and runs onCancelled, which
 * calls onCancel.
 */
package org.alvotor.apps.reatise.download;

import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.alvotor.apps.reatise.Base;

public class DownloadTask extends AsyncTask<String, Integer, String> {

    private String url;
    private String filePath;
    private DownloadListener listener;

    /**
     * Kept from the constructor, but progress uses the server's Content-Length instead.
     */
    private long   fileSize;

    public DownloadTask(DownloadListener listener, String url, String filePath, long fileSize) {
        this.fileSize = fileSize;
        this.listener = listener;
        this.url = url;
        this.filePath = filePath;
    }

    /**
     * The arguments are ignored, since the URL and path come from the constructor. Returns null on
     * success or cancellation, and otherwise a description of the error.
     */
    protected String download(String... params) {

        OutputStream output = null;
        InputStream input = null;
        HttpURLConnection connection = null;

        // Offline, the download ends as cancelled, so that the listener only cleans up.
        if(!Base.isOnline() && listener != null) {
            // With no listener the offline check is skipped and the download is still attempted.
            listener.onNoConnection();
            cancel(false);
            return null;
        }

        try {

            URL url = new URL(this.url);
            connection = (HttpURLConnection) url.openConnection();
            connection.connect();

            // expect HTTP 200 OK, so we don't mistakenly save error report
            // instead of the file
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return "Server returned HTTP " + connection.getResponseCode()
                        + " " + connection.getResponseMessage();
            }

            // this will be useful to display download percentage
            // might be -1: server did not report the length
            int fileLength = connection.getContentLength();

            // download the file
            File file = new File(filePath);
            // Any older file at the path is removed before writing.
            if(file.exists()) {
                file.delete();
            }

            input = connection.getInputStream();
            output = new FileOutputStream(filePath);

            byte data[] = new byte[1024 * 4];
            long total = 0;
            int count;
            while ((count = input.read(data)) != -1) {
                // allow canceling
                if (isCancelled()) {
                    input.close();
                    return null;
                }
                total += count;
                // publishing the progress....


                if (fileLength > 0) {
                    // total is a long, so total * 100 cannot overflow for big files; 4096 of 16384
                    // bytes gives 25.
                    int progress = (int) (total * 100 / fileLength);
                    // Sent as percent, bytes so far and total length, for example 25, 4096, 16384.
                    publishProgress(progress, (int) total, fileLength);
                }

                output.write(data, 0, count);
            }
        } catch (Exception e) {
            // Any exception becomes its text, so handleResult reports onError.
            return e.toString();
        } finally {
            try {
                if (output != null)
                    output.close();
            } catch (IOException ignored) {
            }

            try {
                if (input != null)
                    input.close();
            } catch (IOException ignored) {
            }

            if (connection != null)
                connection.disconnect();
        }
        return null;
    }

    protected void handleResult(String result) {
        // Null only means success here, because a cancelled task never reaches onPostExecute.
        if(result == null) {
            if(listener != null) {
                listener.onSuccess();
            }
        } else {
            if(listener != null) {
                listener.onError();
            }
        }
    }


    protected void reportProgress(Integer... progress) {

        super.onProgressUpdate(progress);


        if(listener != null) {
            // Forwards, on the UI thread, the values published from the background thread.
            listener.onProgress(progress);
        }
        
    }

    @Override
    protected String doInBackground(String... strings) {
        // Runs on a background thread, and the returned string goes to onPostExecute unless the
        // task was cancelled.
        return this.download(strings);
    }

    @Override
    protected void onCancelled() {

        if(listener != null) {
            // Runs on the UI thread after cancel(), including the offline branch's own call.
            listener.onCancel();
        }

        super.onCancelled();
    }

    @Override
    protected void onPostExecute(String result) {
        this.handleResult(result);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        if(listener != null) {
            // Runs on the UI thread before the background work starts.
            listener.onStart();
        }
        

    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        this.reportProgress(values);
    }
}
