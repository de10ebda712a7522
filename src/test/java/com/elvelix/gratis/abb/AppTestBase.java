/*
 * Shared base for Robolectric app tests: each test begins with a fresh MainActivity showing the
 * downloaded list, and helpers drive the UI, tap rows and menus, and read the list back as labels.
 * await polls the main looper, since search and download work finishes on io threads and posts
 * back to it.
 */
package com.elvelix.gratis.abb;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.elvelix.gratis.abb.fragments.InfoItemsFragment;
import com.elvelix.gratis.abb.model.HeaderItem;
import com.elvelix.gratis.abb.model.ListItem;
import com.elvelix.gratis.abb.player.MainActivity;
import com.elvelix.gratis.abb.util.SearchService;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import server.StandInServer;

/** Starts the stand-in server once, points the app's config at it, and starts the app as a user does. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * Static, so one server serves every test in the process.
     */
    protected static StandInServer server;
    protected MainActivity activity;

    @Before
    public void startApp() throws Exception {
        if (server == null) server = new StandInServer(0);
        AppContainer app = AppContainer.getInstance();
        // The \A delimiter makes next() return the whole raw config as one string.
        String json = new Scanner(app.getResources().openRawResource(R.raw.config), "UTF-8").useDelimiter("\\A").next();
        // Every localhost:8089 base in the config is pointed at the test server's base URL before
        // parsing.
        app.config = AppContainer.parseConfig(json.replace("http://localhost:8089/", server.base()));
        // setup runs create, start and resume, so the first list is shown before the test body
        // runs.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Runs the main looper until the condition holds, waiting for the io threads in between. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        // Up to 15 seconds, idling the looper and then sleeping 20 ms each round.
        for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
        }
        // Fails the test once the deadline passes.
        assertTrue("timed out", false);
    }

    protected InfoItemsFragment fragment() {
        return (InfoItemsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    protected ArrayList<ListItem> items() {
        // Reads the adapter's backing list directly.
        return ((com.elvelix.gratis.abb.adapters.SearchAdapter) fragment().recyclerView.getAdapter()).items;
    }

    protected List<String> titles() {
        List<String> titles = new ArrayList<>();
        for (ListItem item : items()) {
            // Results give their title, headers header: plus their title, and any other row its
            // class name, such as AdItem.
            titles.add(item instanceof SearchService.SearchResult ? ((SearchService.SearchResult) item).title
                    : item instanceof HeaderItem ? "header:" + ((HeaderItem) item).title : item.getClass().getSimpleName());
        }
        return titles;
    }

    /** The entry of the item menu that the latest tap opened, or null. */
    protected static MenuItem menuEntry(String title) {
        Menu menu = ShadowPopupMenu.getLatestPopupMenu().getMenu();
        // Titles are compared as exact text.
        for (int n = 0; n < menu.size(); n++) if (menu.getItem(n).getTitle().equals(title)) return menu.getItem(n);
        return null;
    }

    protected static void clickMenu(String title) throws InterruptedException {
        // The popup can open from posted work, so wait until the entry exists.
        await(() -> menuEntry(title) != null);
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(menuEntry(title).getItemId(), 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps a library button and gives the list that it shows. */
    protected List<String> show(int button) {
        activity.findViewById(button).performClick();
        // The fragment swap is committed, not run at once, so the looper must idle before the list
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        return titles();
    }

    protected void search(String query) throws InterruptedException {
        ((android.widget.EditText) activity.findViewById(R.id.search_field)).setText(query);
        activity.findViewById(R.id.search_button).performClick();
        // Done when the current fragment holds this query and its loader view is gone.
        await(() -> fragment() != null && fragment().query.equals(query) && fragment().loaderLayout.getVisibility() == View.GONE);
    }

    /** The row view of list position n, scrolled into view. */
    protected View row(int n) {
        RecyclerView list = fragment().recyclerView;
        // Scrolling first makes the RecyclerView bind the row, so its view holder exists.
        list.scrollToPosition(n);
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(n).itemView;
    }
}
