package org.alvotor.apps.reatise;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.util.concurrent.ThreadPoolExecutor;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import textbookserver.TextbookServer;

/**
 * Runs the app as a user would here: against the textbook server's stand-in, reached through the
 * JVM's proxy settings, on a connected Wi-Fi network.
 */
final class StandIn {

    static HttpServer server;

    /** Starts the server once and points the app's addresses at it. */
    static void startServer() throws Exception {
        if (server == null) server = TextbookServer.start(new File("stubs/server"));
        proxyTo(server.getAddress().getPort());
    }

    static void proxyTo(int port) {
        System.setProperty("http.proxyHost", "localhost");
        System.setProperty("http.proxyPort", String.valueOf(port));
    }

    /** Builds the main screen on a Wi-Fi network and waits until its first answers are shown. */
    static ActivityMain launch() throws Exception {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        ShadowConnectivityManager shadow = shadowOf(manager);
        shadow.clearAllNetworks();
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        shadow.setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);

        ActivityMain activity = Robolectric.buildActivity(ActivityMain.class).setup().visible().get();
        settle();
        return activity;
    }

    /** Runs the main looper until the app's requests are answered and nothing is left to run. */
    static void settle() throws InterruptedException {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (pool.getActiveCount() == 0 && pool.getQueue().isEmpty()) {
                shadowOf(Looper.getMainLooper()).idle();
                if (shadowOf(Looper.getMainLooper()).isIdle()) return;
            }
            Thread.sleep(10);
        }
    }
}
