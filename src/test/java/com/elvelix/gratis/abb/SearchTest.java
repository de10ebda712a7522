/*
 * Robolectric tests of the search list: the ad and promo rows ahead of results, the intents that
 * the promo and Share start, premium mode without those rows, paging on scroll, the empty query
 * and the artist header. The expected lists show that titles() gives each row as a title or as a
 * marker such as AdItem, LinkItem or header:Name. Assertions compare whole lists, so any change in
 * row order or count fails them.
 */
package com.elvelix.gratis.abb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

public class SearchTest extends AppTestBase {

    @Test
    public void searchShowsAdPromoAndResults() throws Exception {
        search("light");
        assertEquals(List.of("AdItem", "LinkItem", "Morning Light", "Summer Light"), titles());
        // Row 1 is the promo row and shows plain text, so it is read as a TextView.
        assertEquals("More free music", ((android.widget.TextView) row(1)).getText().toString());
    }

    @Test
    public void promoRowAndShareOpenTheirIntents() throws Exception {
        search("light");
        row(1).performClick();
        assertEquals("https://www.example.com/music", shadowOf(activity).getNextStartedActivity().getDataString());
        row(2).findViewById(R.id.menu).performClick();
        clickMenu("Share");
        // Share wraps its text intent in a chooser, so the text is read from the intent held in
        // the chooser's EXTRA_INTENT.
        Intent shared = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=com.elvelix.gratis.abb"));
    }

    @Test
    public void premiumUserSeesNoAdOrPromo() throws Exception {
        // The premium flag is set on the container before searching so the first list already
        // omits both rows.
        AppContainer.getInstance().premium = true;
        search("light");
        assertEquals(List.of("Morning Light", "Summer Light"), titles());
    }

    @Test
    public void scrollingToTheEndLoadsPagesUntilAllLoaded() throws Exception {
        search("nova lane");
        fragment().recyclerView.scrollBy(0, 10000);
        // Ten rows are ad, promo, header and four tracks from the first page, plus ad, promo and
        // Golden Hour from the second.
        await(() -> items().size() == 10);
        fragment().recyclerView.scrollBy(0, 10000);
        // The second scroll finds no further page and only shows the toast, leaving the list at
        // ten rows.
        await(() -> "All loaded".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(List.of("AdItem", "LinkItem", "header:Nova Lane", "Morning Light", "City Rain", "Night Drive", "Paper Boats",
                "AdItem", "LinkItem", "Golden Hour"), titles());
    }

    @Test
    public void emptyQueryShowsNoResults() throws Exception {
        search("");
        assertEquals(View.VISIBLE, fragment().noResultLayout.getVisibility());
    }

    @Test
    public void headerOpensTheArtistsPage() throws Exception {
        search("mira stone");
        row(2).performClick();
        // Clicking the header clears the query and loads the artist's tracks. Waiting for more
        // than two items skips the moment when only the ad and promo rows are there.
        await(() -> fragment().query.isEmpty() && items().size() > 2);
        // The artist page has no header row, unlike a search that names the artist.
        assertEquals(List.of("AdItem", "LinkItem", "River Song", "Quiet Hills"), titles());
    }
}
