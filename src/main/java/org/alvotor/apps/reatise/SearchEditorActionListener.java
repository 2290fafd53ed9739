/*
 * Runs the activity's search when the keyboard's search action is used in the field; any other
 * editor action is left to the default handling.
 */
package org.alvotor.apps.reatise;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

class SearchEditorActionListener implements TextView.OnEditorActionListener {

    final ActivityMain activity;

    SearchEditorActionListener(ActivityMain activity) {
        this.activity = activity;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            activity.performSearch();
            // Returning true marks the action as handled.
            return true;
        }
        return false;
    }

}
