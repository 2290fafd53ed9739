package org.alvotor.apps.reatise.download;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

/**
 * Pictures by their address. A picture not yet cached is fetched once in the background, so the
 * cards show it when they are next built.
 */
public class BitmapCache implements Runnable {

    private static final HashMap<String, Bitmap> bitmaps = new HashMap<>();

    private final String url;

    private BitmapCache(String url) {
        this.url = url;
    }

    /** The cached picture, or null after starting its download when it is not yet asked for. */
    public static Bitmap getBitmap(String url) {
        // The lock covers both the check and the mark, so two callers for one address start only
        // one fetch.
        synchronized (bitmaps) {
            if (!bitmaps.containsKey(url)) {
                // A null entry marks a picture being fetched, or one that could not be had.
                bitmaps.put(url, null);
                new Thread(new BitmapCache(url)).start();
            }
            return bitmaps.get(url);
        }
    }

    @Override
    public void run() {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            InputStream input = connection.getInputStream();
            // decodeStream yields null for data that is not a picture; that null, like a failure
            // below, stays and the address is never fetched again.
            Bitmap bitmap = BitmapFactory.decodeStream(input);
            input.close();
            connection.disconnect();
            synchronized (bitmaps) {
                bitmaps.put(url, bitmap);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
