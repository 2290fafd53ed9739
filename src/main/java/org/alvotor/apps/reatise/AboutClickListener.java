/*
 * Opens the About screen from the drawer's entry, then closes the drawer so that it is shut when
 * the user comes back.
 */
package org.alvotor.apps.reatise;

import android.content.Intent;
import android.view.View;

class AboutClickListener implements View.OnClickListener {

    final ActivityMain activity;

    AboutClickListener(ActivityMain activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.startActivity(new Intent(activity, About.class));
        activity.closeDrawer();
    }

}
