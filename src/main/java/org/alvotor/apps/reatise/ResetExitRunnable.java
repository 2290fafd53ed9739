/*
 * Ends the window for a second back press to exit, by clearing the activity's pending-exit flag.
 */
package org.alvotor.apps.reatise;

class ResetExitRunnable implements Runnable {

    final ActivityMain activity;

    ResetExitRunnable(ActivityMain activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.exitPending = false;
    }

}
