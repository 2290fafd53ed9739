/*
 * Answers a pull on the treatise list. When the list shows search results (mode 4), the search is
 * run again; otherwise the category that CategoryPrefs holds as selected is reloaded from its
 * start.
 */
package org.alvotor.apps.reatise;

import android.support.v4.widget.SwipeRefreshLayout;

import org.alvotor.apps.reatise.download.CategoryPrefs;

class MainRefreshListener implements SwipeRefreshLayout.OnRefreshListener {

    final ActivityMain activity;

    MainRefreshListener(ActivityMain activity) {
        this.activity = activity;
    }

    @Override
    public void onRefresh() {
        if (activity.listMode == 4) {
            activity.performSearch();
        } else {
            activity.treatiseLoader.loadList(activity, CategoryPrefs.getSelectedCategoryId(activity), 0);
        }
    }

}
