/*
 * Handles a tap on a drawer category. It stores the choice, redraws the drawer rows and retitles
 * the page. It then reloads the treatise list from the start for that category, scrolls to the top
 * and closes the drawer.
 */
package org.alvotor.apps.reatise;

import android.view.View;
import android.widget.AdapterView;

class CategoryItemClickListener implements AdapterView.OnItemClickListener {

    final ActivityMain activity;

    CategoryItemClickListener(ActivityMain activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Category category = (Category) activity.categories.get(position);

        // Saved before the adapter redraws, since the rows read the selection from the preferences.
        activity.prefsEditor.putInt("category_selected_id", category.id);
        activity.prefsEditor.putInt("category_selected_pos", position);
        activity.prefsEditor.commit();
        activity.categoryAdapter.notifyDataSetChanged();
        activity.setPageTitle(category.title);

        // 1 marks a category list, as 4 marks a search in MainRefreshListener. Any paging in
        // flight is dropped so that the new list starts clean.
        activity.listMode = 1;
        activity.loadingMore = false;
        activity.scrollView.setLoading(false);
        // The spinner is started here; the load's end or StopRefreshLogRunnable stops it.
        activity.treatiseRefresh.setRefreshing(true);
        activity.treatiseLoader.loadList(activity, category.id, 0);
        activity.scrollView.scrollVerticallyTo(0);
        activity.closeDrawer();
    }

}
