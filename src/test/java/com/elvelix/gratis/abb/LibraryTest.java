/*
 * Robolectric tests of the library lists: which files each button shows, renaming and deleting
 * through the item menu, adding and removing a favourite, and the external player prompt. Each
 * test creates its files, taps the UI and reads the list back as labels; rows 0 and 1 hold an
 * AdItem and a LinkItem, so row 2 is the first item.
 */
package com.elvelix.gratis.abb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

public class LibraryTest extends AppTestBase {

    /**
     * Fails the test if the file already exists, since createNewFile returns false then.
     */
    static File file(File dir, String name) throws Exception {
        dir.mkdirs();
        File file = new File(dir, name);
        assertTrue(file.createNewFile());
        return file;
    }

    static File downloads() {
        return new File(AppContainer.getInstance().downloadDir);
    }

    /**
     * Presses the latest dialog's positive button and lets the result reach the list.
     */
    static void confirm() {
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void eachListShowsItsFiles() throws Exception {
        file(downloads(), "Song A.mp3");
        // Only the download folder's top level is read, and an mp4 appears in the videos list
        // alone.
        file(downloads(), "Clip B.mp4");
        // Song C sits in a subfolder of Music, which only the deep all listing walks.
        file(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), "Other"), "Song C.m4a");
        assertEquals(List.of("AdItem", "LinkItem", "Song A"), show(R.id.downloaded));
        assertEquals(List.of("AdItem", "LinkItem", "Clip B"), show(R.id.downloaded_videos));
        // Song A showing here means the test takes the download folder to lie inside the Music
        // tree.
        assertEquals(List.of("AdItem", "LinkItem", "Song A", "Song C"), show(R.id.all));
    }

    @Test
    public void renameThenDeleteThroughTheDialogs() throws Exception {
        File song = file(downloads(), "Song A.mp3");
        show(R.id.downloaded);
        row(2).findViewById(R.id.menu).performClick();
        clickMenu("Rename");
        ((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).setText("Song Z");
        confirm();
        // The shown list takes the new title at once.
        assertEquals(List.of("AdItem", "LinkItem", "Song Z"), titles());
        // Listing again reads the stored title, so the name outlives the adapter.
        assertEquals(List.of("AdItem", "LinkItem", "Song Z"), show(R.id.downloaded));
        row(2).findViewById(R.id.menu).performClick();
        clickMenu("Delete");
        confirm();
        // Delete removes the file itself, while rename left it in place.
        assertFalse(song.exists());
        assertEquals(List.of("AdItem", "LinkItem"), titles());
    }

    @Test
    public void favouriteAddedThenRemoved() throws Exception {
        search("river");
        row(2).findViewById(R.id.menu).performClick();
        clickMenu("Add to favourites");
        // Adding runs in the background, so wait for its toast.
        await(() -> "Added to favourites".equals(ShadowToast.getTextOfLatestToast()));
        show(R.id.favourites);
        await(() -> titles().equals(List.of("AdItem", "LinkItem", "River Song")));
        row(2).findViewById(R.id.menu).performClick();
        clickMenu("Remove from favourites");
        // Removing the only favourite leaves the list showing its empty view.
        await(() -> fragment().noResultLayout.getVisibility() == View.VISIBLE);
    }

    @Test
    public void externalPlayerInstallPromptShownOnce() throws Exception {
        File song = file(downloads(), "Song A.mp3");
        show(R.id.downloaded);
        row(2).performClick();
        AlertDialog prompt = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Play with VLC", shadowOf(prompt).getTitle().toString());
        confirm();
        // Confirming opens the player's store page.
        assertEquals("market://details?id=org.videolan.vlc", shadowOf(activity).getNextStartedActivity().getDataString());
        row(2).performClick();
        // The second tap shows no new prompt, since the latest dialog is still the first one.
        assertSame(prompt, ShadowAlertDialog.getLatestAlertDialog());
        Intent send = shadowOf(activity).getNextStartedActivity();
        assertEquals("org.videolan.vlc", send.getPackage());
        // The file is handed over by its absolute path in the data extra.
        assertEquals(song.getAbsolutePath(), send.getStringExtra("data"));
    }
}
