package org.alvotor.apps.reatise.download;

/**
 * Callbacks from DownloadTask for start, progress, error, success, cancellation and no connection.
 */
public interface DownloadListener {

    public void onStart();
    public void onProgress(Integer... values);
    public void onError();
    public void onSuccess();
    public void onCancel();
    public void onNoConnection();

}
