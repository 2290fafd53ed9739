package org.alvotor.apps.reatise;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicInteger;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowView;
import org.robolectric.util.ReflectionHelpers;

import textbookserver.TextbookServer;

/**
 * Runs the app as a user would here: against the textbook server's stand-in, reached through the
 * JVM's proxy settings, on a connected Wi-Fi network.
 */
final class StandIn {

    static HttpServer server;
    static View screen;

    /** Starts the server once and points the app's addresses at it. */
    static void startServer() throws Exception {
        // The server is started once per JVM; later calls reuse it and only set the proxy
        // properties again.
        if (server == null) server = TextbookServer.start(new File("stubs/server"));
        proxyTo(server.getAddress().getPort());
    }

    static void proxyTo(int port) {
        // Requests that follow the JVM's proxy settings go to this local port whatever host they
        // name.
        System.setProperty("http.proxyHost", "localhost");
        System.setProperty("http.proxyPort", String.valueOf(port));
    }

    /** Builds the main screen on a Wi-Fi network and waits until its first answers are shown. */
    static ActivityMain launch() throws Exception {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Robolectric's network infos have no type name, which Base.isOnline reads.
        for (NetworkInfo info : manager.getAllNetworkInfo()) {
            ReflectionHelpers.setField(info, "mTypeName", info.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
        }

        // The support widgets hear of an animation's end only as their views are drawn.
        ShadowView.setUseRealViewAnimations(true);
        // The outer counter only hands tasks on; its own task is null, so it must never be run
        // itself.
        ShadowPausedAsyncTask.overrideExecutor(new TaskCounter(null));
        ActivityMain activity = Robolectric.buildActivity(ActivityMain.class).setup().visible().get();
        // Kept for settle, which draws it each round.
        screen = activity.getWindow().getDecorView();
        settle();
        return activity;
    }

    /** Runs the main looper until the app's requests are answered and nothing is left to run. */
    static void settle() throws InterruptedException {
        // At most 500 rounds of 20 ms simulated and 10 ms real time; if the screen never settles,
        // this returns anyway and the caller sees what has loaded so far.
        for (int i = 0; i < 500; i++) {
            // Lets the clock move on too, so that layout passes and animations run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            // Draws a frame at this time, as a device does, which moves the drawer and the view animations on.
            ReflectionHelpers.setField(ReflectionHelpers.getField(screen, "mAttachInfo"), "mDrawingTime", SystemClock.uptimeMillis());
            screen.draw(new Canvas());
            // Both checks are needed: a finished task may still have posted its result to the
            // looper, and an idle looper may still await a running task.
            if (TaskCounter.pending.get() == 0 && shadowOf(Looper.getMainLooper()).isIdle()) return;
            // idleFor moves only the simulated clock, so the tasks' own thread gets real time
            // here.
            Thread.sleep(10);
        }
    }

    /** Runs the app's AsyncTasks one at a time, as AsyncTask does, counting those not yet done. */
    static final class TaskCounter implements Executor, Runnable {

        /**
         * Shared by every counter, so it counts tasks from all launches in this JVM.
         */
        static final AtomicInteger pending = new AtomicInteger();
        final Runnable task;

        TaskCounter(Runnable task) {
            this.task = task;
        }

        @Override
        public void execute(Runnable task) {
            // Counted before the task is queued, so settle never sees zero between queuing and
            // running.
            pending.incrementAndGet();
            AsyncTask.SERIAL_EXECUTOR.execute(new TaskCounter(task));
        }

        @Override
        public void run() {
            try {
                task.run();
            } finally {
                pending.decrementAndGet();
            }
        }
    }
}
