/*
 * Closes the About screen when its back button is tapped, by finishing the About activity it was
 * given.
 */
package org.alvotor.apps.reatise;

import android.view.View;

class AboutBackButtonListener implements View.OnClickListener {

    final About about;

    AboutBackButtonListener(About about) {
        this.about = about;
    }

    @Override
    public void onClick(View v) {
        about.finish();
    }

}
