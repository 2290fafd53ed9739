/*
 * Installed on a card's button once its file is downloaded; a tap hands the file's path and
 * extension to the activity's openFile.
 */
package org.alvotor.apps.reatise;

import android.view.View;

class TreatiseClickListener implements View.OnClickListener {

    final ActivityMain activity;
    final String filePath;
    final String extension;

    TreatiseClickListener(ActivityMain activity, String filePath, String extension) {
        this.activity = activity;
        this.filePath = filePath;
        this.extension = extension;
    }

    @Override
    public void onClick(View v) {
        activity.openFile(filePath, extension);
    }

}
