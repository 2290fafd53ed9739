package org.alvotor.apps.reatise.api;

/**
 * Hears one request of RequestBuilder; mode is the request's kind (0 categories, 1 list,
 * 2 update, 4 search). onError and onLoadFailed are called from the background thread.
 */
public interface DataCallback {

    public void onLoadingChanged(boolean loading, int mode);
    /**
     * Called on the main thread with the answer, and only when there is one.
     */
    public void onDataLoaded(String data, int mode);
    public void onError(String message);
    public void onLoadFailed();

}
