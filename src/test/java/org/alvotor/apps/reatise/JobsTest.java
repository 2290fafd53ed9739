/*
 * Robolectric tests that drive ActivityMain through its views against a local HTTP server that
 * StandIn starts. Each test launches the activity and acts through clicks, key events and
 * dispatched touches, calling StandIn.settle between steps. It then checks the resulting views,
 * toasts and files. Tests that point the app elsewhere with StandIn.proxyTo start the usual server
 * again in finally, so later tests find it running. The helpers find cards by index in the list
 * parent, whose first child is not a card.
 */
package org.alvotor.apps.reatise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.time.Duration;

import org.alvotor.apps.reatise.download.CategoryPrefs;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The jobs of ../shared/JOBS.md, driven through the app's views against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class JobsTest {

    /**
     * The update toast's text, expected after each launch while the usual server runs.
     */
    static final String NEWER = "A newer version of the app is available";
    ActivityMain activity;

    /**
     * Started once for the whole class; tests that redirect the app start it again afterwards.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        StandIn.startServer();
    }

    @Test
    public void startMakesFoldersAndTellsOfNewerVersion() throws Exception {
        activity = StandIn.launch();
        // Launching creates the cache and download folders and runs the update check.
        assertTrue(new File(Base.cacheDirPath).isDirectory());
        assertTrue(new File(Base.downloadDirPath).isDirectory());
        assertEquals(NEWER, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void mainScreenShowsCategoriesTitleFirstPageAndHeader() throws Exception {
        activity = StandIn.launch();
        assertEquals("All treatises", text(R.id.txt_page_title));
        // The first page holds 10 cards, starting with the first treatise.
        assertEquals(10, cardCount());
        assertEquals("Elements of Algebra", text(card(0), R.id.txt_treatise_title));
        ListView list = activity.findViewById(R.id.lst_category);
        View all = list.getAdapter().getView(0, null, list);
        View physics = list.getAdapter().getView(2, null, list);
        // The drawer lists 4 categories; the first row shows no count, while row 2 shows its 4.
        assertEquals(4, list.getCount());
        assertEquals(View.GONE, all.findViewById(R.id.txt_category_count).getVisibility());
        assertEquals(0xFF1B5E20, ((TextView) all.findViewById(R.id.txt_category_title)).getCurrentTextColor());
        assertEquals("4", text(physics, R.id.txt_category_count));

        int width = activity.getResources().getDisplayMetrics().widthPixels;
        ImageView header = activity.findViewById(R.id.img_header_pic);
        ImageView blurred = activity.findViewById(R.id.img_header_blurred);
        assertEquals(width, ((BitmapDrawable) header.getDrawable()).getBitmap().getWidth());
        // The blurred header is written in the background, so the loop settles up to 100 times
        // until its bitmap has the screen width.
        for (int i = 0; i < 100 && ((BitmapDrawable) blurred.getDrawable()).getBitmap().getWidth() != width; i++) {
            StandIn.settle();
        }
        assertEquals(width, ((BitmapDrawable) blurred.getDrawable()).getBitmap().getWidth());
        // Scrolled far down, the blurred header is fully opaque and the header moves at 1/1.9 of
        // the scroll; a scroll of 1900 gives a translation of -1000.
        activity.scrollView.scrollTo(0, 2000);
        assertEquals(1f, blurred.getAlpha(), 0f);
        assertEquals(-activity.scrollView.getScrollY() / 1.9f, header.getTranslationY(), 0.01f);
    }

    @Test
    public void drawerOpensClosesAndChoosesCategory() throws Exception {
        activity = StandIn.launch();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // The menu icon opens the drawer, which sits on the right; the menu key closes it.
        activity.findViewById(R.id.img_menu).performClick();
        StandIn.settle();
        assertTrue(drawer.isDrawerOpen(Gravity.RIGHT));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        StandIn.settle();
        assertFalse(drawer.isDrawerOpen(Gravity.RIGHT));

        activity.findViewById(R.id.img_menu).performClick();
        ListView list = activity.findViewById(R.id.lst_category);
        // Row 2 holds the category with id 3; choosing it closes the drawer, retitles the page and
        // shows its 4 cards.
        list.performItemClick(null, 2, 2);
        StandIn.settle();
        assertFalse(drawer.isDrawerOpen(Gravity.RIGHT));
        assertEquals(3, CategoryPrefs.getSelectedCategoryId(activity));
        assertEquals("Physics", text(R.id.txt_page_title));
        assertEquals(4, cardCount());
        assertEquals("Mechanics", text(card(0), R.id.txt_treatise_title));
        View physics = list.getAdapter().getView(2, null, list);
        // The newly chosen row is redrawn in the selected colour.
        assertEquals(0xFF0D47A1, ((TextView) physics.findViewById(R.id.txt_category_title)).getCurrentTextColor());
    }

    @Test
    public void draggingPastTheEndAppendsPages() throws Exception {
        activity = StandIn.launch();
        // The first drag at the end adds a second page of 2 cards, giving 12; a second drag adds
        // nothing because no further page exists.
        dragAtEnd();
        assertEquals(12, cardCount());
        dragAtEnd();
        assertEquals(12, cardCount());

        // A search starts its own paging: 10 results first, then 12 after a drag.
        search("e");
        assertEquals(10, cardCount());
        dragAtEnd();
        assertEquals(12, cardCount());
    }

    @Test
    public void searchOpensRunsAndCloses() throws Exception {
        activity = StandIn.launch();
        EditText field = activity.findViewById(R.id.edt_search);
        // The first tap on the search icon opens the field; a second tap while it is empty shows a
        // hint instead of searching.
        activity.findViewById(R.id.img_search).performClick();
        assertEquals(View.VISIBLE, field.getVisibility());
        activity.findViewById(R.id.img_search).performClick();
        assertEquals("Type something to search for", ShadowToast.getTextOfLatestToast());

        // Search ignores case here, so "OPTICS" finds Optics, and a query with no match leaves no
        // cards.
        field.setText("OPTICS");
        activity.findViewById(R.id.img_search).performClick();
        StandIn.settle();
        assertEquals(1, cardCount());
        assertEquals("Optics", text(card(0), R.id.txt_treatise_title));
        search("no such treatise");
        assertEquals(0, cardCount());

        // Closing the search hides the field and brings back the page title.
        activity.findViewById(R.id.img_search_close).performClick();
        StandIn.settle();
        assertEquals(View.GONE, field.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.txt_page_title).getVisibility());
    }

    @Test
    public void pullsReloadListAndDrawer() throws Exception {
        activity = StandIn.launch();
        // Kept so the test can show that the pull rebuilds card 0 as a new view.
        View first = card(0);
        Object category = activity.categories.get(0);
        pull(R.id.swipe_refresh_treatise);
        assertNotSame(first, card(0));
        assertEquals(10, cardCount());

        activity.findViewById(R.id.img_menu).performClick();
        pull(R.id.swipe_refresh_category);
        // The drawer pull makes new Category objects, still 4, and its spinner stops once done.
        assertNotSame(category, activity.categories.get(0));
        assertEquals(4, activity.categories.size());
        assertFalse(refreshing(R.id.swipe_refresh_category));
    }

    @Test
    public void cardDetailsOpenCloseAndLeaveOutNulls() throws Exception {
        activity = StandIn.launch();
        View details = card(0).findViewById(R.id.lyt_treatise_details);
        // The card's more text opens the details, and a tap on its info area closes them again.
        card(0).findViewById(R.id.txt_treatise_mor).performClick();
        StandIn.settle();
        assertEquals(View.VISIBLE, details.getVisibility());
        // Only present fields are listed, one per line: card 1 has no publisher, and card 2 hides
        // author, details and description entirely.
        assertEquals("Sets: Grade 9\nPublisher: Academy Press\nType: Textbook", text(card(0), R.id.txt_treatise_details));
        card(0).findViewById(R.id.lyt_treatise_info).performClick();
        StandIn.settle();
        assertEquals(View.GONE, details.getVisibility());

        assertEquals("Sets: Grade 8\nType: Textbook", text(card(1), R.id.txt_treatise_details));
        assertEquals(View.GONE, card(2).findViewById(R.id.txt_treatise_author).getVisibility());
        assertEquals(View.GONE, card(2).findViewById(R.id.txt_treatise_details).getVisibility());
        assertEquals(View.GONE, card(2).findViewById(R.id.txt_treatise_desc).getVisibility());
    }

    @Test
    public void downloadCancelsOrTurnsCardIntoOpenThatOffersApps() throws Exception {
        activity = StandIn.launch();
        View button = card(0).findViewById(R.id.lyt_treatise_dl);
        File file = new File(Base.downloadDirPath, "Elements of Algebra(101).pdf");
        // Two quick taps start and then cancel the download, leaving no file and the button
        // unchanged.
        button.performClick();
        button.performClick();
        StandIn.settle();
        assertFalse(file.exists());
        assertEquals("Download", text(card(0), R.id.txt_treatise_dl));

        // A third tap downloads the whole 593-byte file; the button then reads Open with the type,
        // and the wake lock is released.
        button.performClick();
        StandIn.settle();
        assertEquals(593, file.length());
        assertEquals("Open", text(card(0), R.id.txt_treatise_dl));
        assertEquals("(pdf)", text(card(0), R.id.txt_treatise_size));
        assertFalse(activity.wakeLock.isHeld());

        // Tapping Open starts a chooser wrapped around a view intent for the file, with the PDF
        // MIME type.
        button.performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        assertEquals(file.getPath(), view.getData().getPath());
    }

    @Test
    public void downloadTheServerLacksFailsAndStaysDownload() throws Exception {
        activity = StandIn.launch();
        // Card 11, on the second page, names a file the server lacks, so the failure toast shows
        // and no partial file stays.
        dragAtEnd();
        card(11).findViewById(R.id.lyt_treatise_dl).performClick();
        StandIn.settle();
        assertEquals("Download failed", ShadowToast.getTextOfLatestToast());
        assertEquals("Download", text(card(11), R.id.txt_treatise_dl));
        assertFalse(new File(Base.downloadDirPath, "Lost Manuscript(304).pdf").exists());
    }

    @Test
    public void downloadOfflineTellsAndStaysDownload() throws Exception {
        activity = StandIn.launch();
        // Marks every network as disconnected, so the download reports that there is no
        // connection.
        for (NetworkInfo info : ((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).getAllNetworkInfo()) {
            shadowOf(info).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
        }
        card(0).findViewById(R.id.lyt_treatise_dl).performClick();
        StandIn.settle();
        assertEquals("No connection to the server", ShadowToast.getTextOfLatestToast());
        assertEquals("Download", text(card(0), R.id.txt_treatise_dl));
        assertFalse(new File(Base.downloadDirPath, "Elements of Algebra(101).pdf").exists());
        assertFalse(activity.wakeLock.isHeld());
    }

    @Test
    public void aboutShowsPageAndBackCloses() throws Exception {
        activity = StandIn.launch();
        // The drawer's About entry starts About, which is built from that intent and loads its
        // page from the assets.
        activity.findViewById(R.id.drawer_about).performClick();
        About about = Robolectric.buildActivity(About.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        assertEquals("file:///android_asset/about.html", shadowOf((WebView) about.findViewById(R.id.web_about)).getLastLoadedUrl());
        ((ViewGroup) about.findViewById(R.id.toolbar_about)).getChildAt(0).performClick();
        assertTrue(about.isFinishing());
    }

    @Test
    public void backClosesDrawerThenExitsOnSecondPress() throws Exception {
        activity = StandIn.launch();
        // The first back closes the open drawer; the next one asks for a second press.
        activity.findViewById(R.id.img_menu).performClick();
        StandIn.settle();
        back();
        StandIn.settle();
        assertFalse(((DrawerLayout) activity.findViewById(R.id.drawer_layout)).isDrawerOpen(Gravity.RIGHT));
        back();
        assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast());
        // After 3 seconds the exit window has passed, so the next back only asks again and the one
        // after it exits.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        back();
        assertFalse(activity.isFinishing());
        back();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void unreachableServerStopsSpinnersWithMessage() throws Exception {
        // A closed port makes every load fail at launch, which shows the no-connection toast and
        // stops both spinners.
        StandIn.proxyTo(closedPort());
        try {
            activity = StandIn.launch();
            assertEquals("No connection to the server", ShadowToast.getTextOfLatestToast());
            assertFalse(refreshing(R.id.swipe_refresh_category));
            assertFalse(refreshing(R.id.swipe_refresh_treatise));
        } finally {
            // Starts the usual server again for the tests that follow.
            StandIn.startServer();
        }
    }

    @Test
    public void listLoadIsAnsweredFromCache() throws Exception {
        activity = StandIn.launch();
        // With the server unreachable, choosing the first row still shows its 10 cards from the
        // cache written at launch, and no failure toast replaces the update toast.
        StandIn.proxyTo(closedPort());
        try {
            ((ListView) activity.findViewById(R.id.lst_category)).performItemClick(null, 0, 0);
            StandIn.settle();
            assertEquals(10, cardCount());
            assertEquals(NEWER, ShadowToast.getTextOfLatestToast());
        } finally {
            StandIn.startServer();
        }
    }

    @Test
    public void malformedAnswersLeaveScreenWorking() throws Exception {
        // Port 0 lets the system pick a free port.
        HttpServer garbled = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        garbled.createContext("/", new Garbled());
        garbled.start();
        StandIn.proxyTo(garbled.getAddress().getPort());
        try {
            activity = StandIn.launch();
            // Unreadable answers leave the drawer empty, and a drag at the end still ends with the
            // spinner stopped.
            assertEquals(0, activity.categories.size());
            dragAtEnd();
            assertFalse(refreshing(R.id.swipe_refresh_treatise));
        } finally {
            garbled.stop(0);
            StandIn.startServer();
        }
    }

    /** Answers every request with a page that is not JSON. */
    static final class Garbled implements HttpHandler {
        @Override
        public void handle(HttpExchange exchange) throws IOException {
            // 6 is the byte length of the body written next.
            exchange.sendResponseHeaders(200, 6);
            exchange.getResponseBody().write("<html>".getBytes());
            exchange.close();
        }
    }

    /**
     * Binds a free port and closes it at once, so nothing should be listening there.
     */
    static int closedPort() throws Exception {
        ServerSocket socket = new ServerSocket(0);
        socket.close();
        return socket.getLocalPort();
    }

    /**
     * Sends a down and then an up event, as a real key press does.
     */
    void back() {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    void search(String query) throws Exception {
        EditText field = activity.findViewById(R.id.edt_search);
        field.setText(query);
        // Fires the search action that the keyboard would send.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        StandIn.settle();
    }

    void dragAtEnd() throws Exception {
        // Scrolls to the bottom first, so that the drag ends where nothing is left below.
        activity.scrollView.fullScroll(View.FOCUS_DOWN);
        StandIn.settle();
        // Moves from 300 up to 200, so the finger is lifted at the bottom of the content.
        touch(R.id.swipe_refresh_treatise, 300, 200);
    }

    void pull(int id) throws Exception {
        // A downward pull from 100 to 300, as swipe-to-refresh expects.
        touch(id, 100, 300);
    }

    /** A finger put down at one height, moved to another and lifted there. */
    void touch(int id, float fromY, float toY) throws Exception {
        View view = activity.findViewById(id);
        long now = SystemClock.uptimeMillis();
        // All three events share one time, so the gesture takes no time at all.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 100, toY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 100, toY, 0));
        StandIn.settle();
    }

    boolean refreshing(int refreshId) {
        return ((SwipeRefreshLayout) activity.findViewById(refreshId)).isRefreshing();
    }

    int cardCount() {
        // The list parent's first child is not a card, hence minus one here and plus one in card.
        return ((ViewGroup) activity.findViewById(R.id.lyt_treatise_list_parent)).getChildCount() - 1;
    }

    View card(int i) {
        return ((ViewGroup) activity.findViewById(R.id.lyt_treatise_list_parent)).getChildAt(i + 1);
    }

    String text(int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
