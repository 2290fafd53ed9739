/*
 * Starts the local textbook server once, launches the main activity against it, and prints the
 * screen: the page title, each drawer category with its count when that count is visible, and one
 * line per treatise card.
 */
package org.alvotor.apps.reatise;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: runs the app against the textbook server's stand-in and prints its main screen.
 * Run with mvn -B test -Dtest=Launch.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @BeforeClass
    public static void startServer() throws Exception {
        StandIn.startServer();
    }

    @Test
    public void start() throws Exception {
        // StandIn.launch returns only after the app's requests are answered or its settle loop
        // gives up, so the lists read below are filled.
        ActivityMain activity = StandIn.launch();

        View screen = activity.getWindow().getDecorView();
        System.out.println("== " + text(screen, R.id.txt_page_title) + " ==");
        ListView categories = (ListView) activity.findViewById(R.id.lst_category);
        for (int i = 0; i < categories.getCount(); i++) {
            // A null convertView makes the adapter build a fresh row for each position, so every
            // category prints even if the ListView has not laid that row out.
            View row = categories.getAdapter().getView(i, null, categories);
            View count = row.findViewById(R.id.txt_category_count);
            System.out.println("[drawer] " + text(row, R.id.txt_category_title)
                    + (count.getVisibility() == View.VISIBLE ? " (" + text(row, R.id.txt_category_count) + ")" : ""));
        }

        ViewGroup cards = (ViewGroup) activity.findViewById(R.id.lyt_treatise_list_parent);
        // Index 0 is skipped, so the first child is never printed; each later child must be a
        // ViewGroup that holds the treatise fields.
        for (int i = 1; i < cards.getChildCount(); i++) {
            ViewGroup card = (ViewGroup) cards.getChildAt(i);
            // Newlines in the author text become commas, so "A\nB" prints as "A, B" and each card
            // stays on one line.
            System.out.println("- " + text(card, R.id.txt_treatise_title) + " | "
                    + text(card, R.id.txt_treatise_author).replace("\n", ", ")
                    + " | downloads " + text(card, R.id.txt_treatise_dl_count)
                    + ", score " + text(card, R.id.txt_treatise_score_count)
                    + " | [" + text(card, R.id.txt_treatise_dl) + " " + text(card, R.id.txt_treatise_size) + "]");
        }
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
