/*
 * Robolectric tests that use the app's lists by click, long press and row menu, then check through
 * the MediaPlayer shadow what the Player instance plays. Before each test, every data source gets
 * media info, so any URL or path the app sets can be prepared and started. playing() compares the
 * shadow's state and data source with the expected stream. Every check on playback goes through
 * await, not a direct assertion.
 */
package com.elvelix.gratis.abb;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.widget.VideoView;

import com.elvelix.gratis.abb.player.Player;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

public class PlayerTest extends AppTestBase {

    @Before
    public void knowEveryMedia() {
        // MediaInfo(1000, 0) is a 1000 ms duration with no preparation delay, and it is returned
        // for every source the provider is asked about.
        ShadowMediaPlayer.setMediaInfoProvider((source) -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    Player player() {
        return Player.getInstance(activity);
    }

    boolean playing(String source) {
        MediaPlayer mp = player().mediaPlayer;
        // True only when a MediaPlayer exists, its shadow is STARTED and its data source equals
        // the one built from source. A prepared, paused or stopped player counts as not playing.
        return mp != null && shadowOf(mp).getState() == ShadowMediaPlayer.State.STARTED && shadowOf(mp).getDataSource().equals(DataSource.toDataSource(source));
    }

    @Test
    public void tapPlaysTheConvertedStream() throws Exception {
        search("golden");
        // Rows 0 and 1 hold the ad and the promo, so row 2 is the first track, here Golden Hour
        // (nl05).
        row(2).performClick();
        // mediaUrl gives a scheme-less "//localhost:port/..." address, so "https:" is prepended to
        // match the data source the player was given.
        await(() -> playing("https:" + server.mediaUrl("nl05", "mp3")));
    }

    @Test
    public void longPressAppendsToWhatPlaysAndPlaysNext() throws Exception {
        search("light");
        row(2).performClick();
        await(() -> playing("https:" + server.mediaUrl("nl01", "mp3")));
        // For "light", row 2 is Morning Light (nl01) and row 3 is Summer Light (tl02). The long
        // press adds tl02 behind the playing track, so the queue holds 2.
        row(3).performLongClick();
        assertEquals("Added to queue", ShadowToast.getTextOfLatestToast());
        assertEquals(2, player().queue.size());
        // Completion is fired by hand through the shadow, which is what moves playback to the
        // queued track.
        shadowOf(player().mediaPlayer).invokeCompletionListener();
        await(() -> playing("https:" + server.mediaUrl("tl02", "mp3")));
    }

    @Test
    public void playAllPlaysTheListFromItsFirstResult() throws Exception {
        search("light");
        row(3).findViewById(R.id.menu).performClick();
        // Play all opened from row 3's menu still starts at the list's first result, nl01, and
        // queues both results.
        clickMenu("Play all");
        assertEquals(2, player().queue.size());
        await(() -> playing("https:" + server.mediaUrl("nl01", "mp3")));
    }

    @Test
    public void localFilePlaysFromDisk() throws Exception {
        AppContainer.getInstance().config.features.externalPlayer.packageName = "";
        File song = LibraryTest.file(LibraryTest.downloads(), "Song A.mp3");
        show(R.id.downloaded);
        row(2).performClick();
        // A local track is expected by its absolute file path rather than a stream URL.
        await(() -> playing(song.getAbsolutePath()));
    }

    @Test
    public void watchVideoPlaysTheVideoStream() throws Exception {
        search("quiet");
        row(2).findViewById(R.id.menu).performClick();
        clickMenu("Watch video");
        // Watch video starts another activity instead of using Player, so the started intent is
        // taken from the shadow and replayed into a WatchActivity.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        VideoView video = Robolectric.buildActivity(WatchActivity.class, intent).setup().get().findViewById(R.id.video_view);
        // For "quiet", row 2 is Quiet Hills (ms02), and its VideoView must end on that track's mp4
        // address.
        await(() -> ("https:" + server.mediaUrl("ms02", "mp4")).equals(shadowOf(video).getVideoURIString()));
    }
}
