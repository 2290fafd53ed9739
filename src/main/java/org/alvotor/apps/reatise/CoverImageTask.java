package org.alvotor.apps.reatise;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes a blurred copy of the header picture once, off the main thread, then has the main
 * thread show it: the task posts itself back to the main handler for that second step.
 */
class CoverImageTask implements Runnable {

    final ActivityMain activity;
    final File file;
    final int width;
    private boolean written;

    CoverImageTask(ActivityMain activity, File file, int width) {
        this.activity = activity;
        this.file = file;
        this.width = width;
    }

    @Override
    public void run() {
        // On the second run, now on the main thread, the file is there or its write failed; either
        // way it is shown.
        if (written) {
            activity.loadHeaderImage(width);
            return;
        }

        // A file left by an earlier run is reused, so the blur is made once.
        if (!file.exists()) {
            // Scaling down and back up with filtering smears the picture into a blur.
            Bitmap header = BitmapFactory.decodeResource(activity.getResources(), R.drawable.header_main);
            // Each side stays at least 1 pixel, as createScaledBitmap rejects 0; e.g. 2000x600
            // shrinks to 250x75.
            Bitmap small = Bitmap.createScaledBitmap(header, Math.max(1, header.getWidth() / 8), Math.max(1, header.getHeight() / 8), true);
            Bitmap blurred = Bitmap.createScaledBitmap(small, header.getWidth(), header.getHeight(), true);
            try {
                FileOutputStream output = new FileOutputStream(file);
                blurred.compress(Bitmap.CompressFormat.PNG, 100, output);
                output.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        written = true;
        Base.mainHandler.post(this);
    }

}
