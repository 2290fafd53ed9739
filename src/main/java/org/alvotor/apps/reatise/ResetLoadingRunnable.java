package org.alvotor.apps.reatise;

class ResetLoadingRunnable implements Runnable {

    final ActivityMain activity;

    ResetLoadingRunnable(ActivityMain activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.exitPending = false;
    }

}
