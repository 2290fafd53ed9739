/*
 * Answers a pull on the drawer's list by asking the activity's loader to load the sets again.
 */
package org.alvotor.apps.reatise;

import android.support.v4.widget.SwipeRefreshLayout;

class ReloadRefreshListener implements SwipeRefreshLayout.OnRefreshListener {

    final ActivityMain activity;

    ReloadRefreshListener(ActivityMain activity) {
        this.activity = activity;
    }

    @Override
    public void onRefresh() {
        activity.treatiseLoader.loadSets(activity);
    }

}
