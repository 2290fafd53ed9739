package org.alvotor.apps.reatise.download;

import android.content.Context;
import android.graphics.Typeface;
import android.text.format.Formatter;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.TextView;

/**
 * Helpers shared by the screens: the app's typeface, number and size formats, and measures.
 */
public class AppUtils {

    /**
     * Loaded from the assets on first use and shared by all later calls.
     */
    private static Typeface typeface;

    /** Sets the app's typeface on every TextView in the tree. */
    public static void applyTypeface(Context context, View view) {
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getAssets(), "fonts/DejaVuSans.ttf");
        }

        // TextView subclasses such as EditText and Button get it too; their children are not
        // searched.
        if (view instanceof TextView) {
            ((TextView) view).setTypeface(typeface);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                applyTypeface(context, group.getChildAt(i));
            }
        }
    }

    /**
     * With min above max, min is returned.
     */
    public static float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(max, value));
    }

    /** The MIME type for an extension without its dot, or null when unknown. */
    public static String getMimeType(String extension) {
        // Lower-cased first, so "PDF" and "pdf" give the same type.
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
    }

    /** Counts from a thousand up shortened, e.g. 1250 as 1.2K and 3400000 as 3.4M. */
    public static String formatCount(int count) {
        // Integer division cuts to one decimal without rounding: 1250 / 100 = 12, / 10f = 1.2;
        // 1999 gives 1.9K and 999999 gives 999.9K.
        if (count >= 1000000) return count / 100000 / 10f + "M";
        if (count >= 1000) return count / 100 / 10f + "K";
        return String.valueOf(count);
    }

    public static String formatFileSize(Context context, long size) {
        return Formatter.formatFileSize(context, size);
    }

    public static int dpToPx(Context context, int dp) {
        // e.g. 16 dp at density 2.625 gives 42 px.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
