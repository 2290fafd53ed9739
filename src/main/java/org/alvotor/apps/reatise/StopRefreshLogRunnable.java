/*
 * Touches views, so it must run on the main thread. Clearing both the activity's loadingMore flag
 * and the scroll view's loading flag lets a later drag at the bottom fire again, since
 * AdvancedScrollView reports that drag only while it is not loading.
 */
package org.alvotor.apps.reatise;

import android.util.Log;

/**
 * Stops both spinners and any paging in progress, and logs why.
 */
class StopRefreshLogRunnable implements Runnable {

    final ActivityMain activity;
    final String message;

    StopRefreshLogRunnable(ActivityMain activity, String message) {
        this.activity = activity;
        this.message = message;
    }

    @Override
    public void run() {
        activity.treatiseRefresh.setRefreshing(false);
        activity.categoryRefresh.setRefreshing(false);
        activity.loadingMore = false;
        activity.scrollView.setLoading(false);
        Log.w("TreatiseLog", message);
    }

}
