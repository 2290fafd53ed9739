/*
 * Stops the spinners and the paging as its parent does, logs that the server could not be reached,
 * then tells the user there is no connection.
 */
package org.alvotor.apps.reatise;

import android.widget.Toast;

class LoadFailedRunnable extends StopRefreshLogRunnable {

    LoadFailedRunnable(ActivityMain activity) {
        super(activity, "The server could not be reached");
    }

    @Override
    public void run() {
        super.run();
        Toast.makeText(activity, activity.getString(R.string.no_connection), Toast.LENGTH_SHORT).show();
    }

}
