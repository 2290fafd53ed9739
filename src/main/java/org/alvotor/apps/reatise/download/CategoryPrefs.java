/*
 * Reads the selected category's id and list position from a private shared preferences file, using
 * id 1 and position 0 when nothing is stored.
 */
package org.alvotor.apps.reatise.download;

import android.content.Context;
import android.content.SharedPreferences;

public class CategoryPrefs {

    public static int getSelectedCategoryId(Context context) {
        return getPreferences(context).getInt("category_selected_id", 1);
    }

    public static int getSelectedCategoryPosition(Context context) {
        return getPreferences(context).getInt("category_selected_pos", 0);
    }

    public static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences("Alvotor", Context.MODE_PRIVATE);
    }

}
