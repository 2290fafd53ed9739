/*
 * Each card has its own listener, but the listeners share Base.pendingItems, the activity's single
 * wake lock and its progressAnimation field. A tap creates a DownloadTask with this object as its
 * listener. The task then reports through onStart and onProgress, and ends in onSuccess, onError
 * or onCancel. Every one of those ends goes through finish, which undoes what onStart set up.
 */
package org.alvotor.apps.reatise;

import android.content.Context;
import android.os.PowerManager;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;

import org.alvotor.apps.reatise.download.AppUtils;
import org.alvotor.apps.reatise.download.DownloadListener;
import org.alvotor.apps.reatise.download.DownloadTask;
import org.alvotor.apps.reatise.ui.ExpandAnimation;

/**
 * A card's Download button: a tap starts the file's download, a tap while it runs cancels it.
 * It hears its task and shows the progress on the card, which turns into Open on success. As a
 * Runnable it shows the no-connection message on the main thread.
 */
class DownloadClickListener implements View.OnClickListener, DownloadListener, Runnable {

    final ActivityMain activity;
    final TextView status;
    final String downloadUrl;
    final String filePath;
    final Long treatiseId;
    final LinearLayout progressLayout;
    final ProgressBar progressBar;
    final ImageView dlImage;
    final LinearLayout dlLayout;
    final ImageView openImage;
    final TextView typeSize;
    /**
     * Shown in parentheses once the file is downloaded, e.g. "(pdf)", in place of the type and
     * size.
     */
    final String fileEx;
    final TextView downloadText;
    /**
     * Handed to TreatiseClickListener so that openFile gets the file's extension.
     */
    final String fileExtension;
    /**
     * Null until the first tap; each tap that starts a download replaces it with a new task.
     */
    private DownloadTask task;

    // The card itself is left as it is; only its download views change.
    DownloadClickListener(ActivityMain activity, TextView status, CardView cardItem, String downloadUrl,
                          String filePath, long treatiseId, LinearLayout progressLayout,
                          ProgressBar progressBar, ImageView dlImage, LinearLayout dlLayout,
                          ImageView openImage, TextView typeSize, String fileEx,
                          TextView downloadText, String fileExtension) {
        this.activity = activity;
        this.status = status;
        this.downloadUrl = downloadUrl;
        this.filePath = filePath;
        this.treatiseId = treatiseId;
        this.progressLayout = progressLayout;
        this.progressBar = progressBar;
        this.dlImage = dlImage;
        this.dlLayout = dlLayout;
        this.openImage = openImage;
        this.typeSize = typeSize;
        this.fileEx = fileEx;
        this.downloadText = downloadText;
        this.fileExtension = fileExtension;
    }

    @Override
    public void onClick(View v) {
        // A tap while this card's task is running cancels that task instead of starting another.
        if (activity.isTaskRunning(task)) {
            task.cancel(true);
        } else if (!Base.pendingItems.contains(treatiseId)) {
            Base.pendingItems.add(treatiseId);
            // This card hears the new task's events through the DownloadListener methods below.
            task = new DownloadTask(this, downloadUrl, filePath, 0);
            task.execute();
        }
    }

    @Override
    public void onStart() {
        // The wake lock lives on the activity. It is made on the first download and then reused by
        // every card. A partial wake lock keeps the CPU running while the screen may turn off.
        if (activity.wakeLock == null) {
            PowerManager powerManager = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
            activity.wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "reatise:download");
        }
        // Each acquire is matched by the release in finish. Wake locks count references by
        // default, so with two downloads at once the lock stays held until both have finished.
        activity.wakeLock.acquire();

        progressBar.setProgress(0);
        status.setText("");
        // ExpandAnimation toggles: it opens the progress row when hidden and closes it when shown.
        // The call in finish closes it again.
        toggleProgress();
    }

    @Override
    public void onProgress(Integer... values) {
        // values holds percent, bytes done and total bytes, in that order. For example, 50, 512000
        // and 1024000 show as "50%" followed by the two formatted sizes.
        progressBar.setProgress(values[0]);
        status.setText(values[0] + "%  " + AppUtils.formatFileSize(activity, values[1])
                + " / " + AppUtils.formatFileSize(activity, values[2]));
    }

    @Override
    public void onSuccess() {
        // finish runs first, so the lock, the pending id and the progress row are dealt with
        // before the button turns into Open.
        finish();
        dlLayout.setBackgroundResource(R.drawable.btn_selector_green);
        dlImage.setVisibility(View.GONE);
        openImage.setVisibility(View.VISIBLE);
        downloadText.setText(activity.getString(R.string.treatise_open));
        typeSize.setText("(" + fileEx + ")");
        // From now on a tap on the button opens the file instead of downloading it again.
        dlLayout.setOnClickListener(new TreatiseClickListener(activity, filePath, fileExtension));
    }

    @Override
    public void onError() {
        // An error cleans up like a cancel, including deleting the partial file, and then tells
        // the user.
        onCancel();
        Toast.makeText(activity, activity.getString(R.string.download_failed), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onCancel() {
        finish();
        // Removes whatever was written so far; the result of delete is not checked.
        new File(filePath).delete();
    }

    /** Called from the download's thread. */
    @Override
    public void onNoConnection() {
        // A toast must be shown from the main thread, so this object posts itself and run shows
        // the message.
        Base.mainHandler.post(this);
    }

    @Override
    public void run() {
        Toast.makeText(activity, activity.getString(R.string.no_connection), Toast.LENGTH_SHORT).show();
    }

    private void finish() {
        // Relies on onStart having run, since that is where the wake lock is made and acquired.
        activity.wakeLock.release();
        Base.pendingItems.remove(treatiseId);
        toggleProgress();
    }

    private void toggleProgress() {
        // Replaces any earlier animation stored on the activity.
        activity.progressAnimation = new ExpandAnimation(progressLayout);
        activity.progressAnimation.setDuration(300);
        progressLayout.startAnimation(activity.progressAnimation);
    }

}
