/*
 * Robolectric tests of downloads through each kind of extractor in the config, of the internal
 * watch-page extractor, and of the no-stream message. Each test trims the config's extractor lists
 * so that only the route under test runs, starts a download from a search row or from
 * DownloadManager, and waits for the file in the download folder, a toast or a server report.
 */
package com.elvelix.gratis.abb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.elvelix.gratis.abb.download.DownloadManager;
import com.elvelix.gratis.abb.download.DownloadRequest;
import com.elvelix.gratis.abb.extractor.YoutubeExtractor;
import com.elvelix.gratis.abb.extractor.model.YoutubeAudioFormat;
import com.elvelix.gratis.abb.extractor.model.YoutubeInfo;
import com.elvelix.gratis.abb.extractor.model.YoutubeVideoFormat;
import com.elvelix.gratis.abb.model.ExtractorSpec;
import com.elvelix.gratis.abb.model.MediaFormat;
import com.elvelix.gratis.abb.model.MediaItem;
import com.elvelix.gratis.abb.model.MediaKind;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Every WebView in these tests uses the recording shadow.
 */
@Config(shadows = DownloadTest.RecordingWebView.class)
public class DownloadTest extends AppTestBase {

    /** Keeps the last WebView that loaded a page, so that the test can play the page's part. */
    @Implements(WebView.class)
    public static class RecordingWebView extends ShadowWebView {
        /**
         * Static and kept between tests, so it holds the last WebView from any test in the
         * process.
         */
        static WebView last;
        @RealObject
        WebView real;

        @Implementation
        @Override
        protected void loadUrl(String url) {
            super.loadUrl(url);
            // Recorded after the load, so the test can reach the WebView and fire its download
            // listener.
            last = real;
        }
    }

    static File saved(String name) {
        return new File(AppContainer.getInstance().downloadDir, name);
    }

    /** Keeps only the named extractor of the config's list. */
    static List<ExtractorSpec> only(List<ExtractorSpec> list, String name) {
        // Keeps the order of the config's list.
        List<ExtractorSpec> kept = new ArrayList<>();
        for (ExtractorSpec spec : list) if (spec.name.equals(name)) kept.add(spec);
        return kept;
    }

    @Test
    public void recordConversionSavesTheMp3() throws Exception {
        AppContainer.Extractors extractors = AppContainer.getInstance().config.extractors;
        // startApp parses the config anew for each test, so trimming the shared lists lasts one
        // test.
        extractors.audio = only(extractors.audio, "record");
        search("morning");
        row(2).findViewById(R.id.download_mp3).performClick();
        // 16384 bytes is the length the test expects the server's media file to have.
        await(() -> saved("Morning Light.mp3").length() == 16384);
        await(() -> "Saved Morning Light.mp3".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void apiSavesTheMp4() throws Exception {
        AppContainer.Extractors extractors = AppContainer.getInstance().config.extractors;
        extractors.video = only(extractors.video, "api");
        extractors.video.get(0).proxied = false;
        search("rain");
        row(2).findViewById(R.id.download_mp4).performClick();
        await(() -> saved("City Rain.mp4").length() == 16384);
    }

    @Test
    public void webViewPageEndsInTheSavedDownloadAndIsReported() throws Exception {
        AppContainer.Extractors extractors = AppContainer.getInstance().config.extractors;
        extractors.audio = only(extractors.audio, "page");
        search("echo");
        row(2).findViewById(R.id.download_mp3).performClick();
        // The download starts in the background, so wait until the page WebView has loaded.
        await(() -> RecordingWebView.last != null);
        ShadowWebView page = shadowOf(RecordingWebView.last);
        // The page extractor's URL with %s replaced by the echo result's id, tl01.
        assertEquals(server.base() + "page?v=tl01", page.getLastLoadedUrl());
        // Plays the page's part: firing the download listener hands this media URL to the loader
        // as its finished stream.
        page.getDownloadListener().onDownloadStart(server.base() + "media/tl01.mp3", "", "attachment", "audio/mpeg", 16384);
        await(() -> saved("Echo Valley.mp3").length() == 16384);
        // The server keeps each report it gets; this waits for one whose JSON names the id.
        await(() -> server.reports.stream().anyMatch((report) -> report.contains("\"id\":\"tl01\"")));
    }

    @Test
    public void pageThatCannotStartLoadingGivesWayToTheNextExtractor() throws Exception {
        AppContainer.Extractors extractors = AppContainer.getInstance().config.extractors;
        List<ExtractorSpec> record = only(extractors.audio, "record");
        extractors.audio = only(extractors.audio, "page");
        // String.format reads %20s as a 20-wide slot that consumes the id, then finds no argument
        // for the final %s and throws MissingFormatArgumentException, so this extractor fails
        // before any page loads.
        extractors.audio.get(0).url = server.base() + "page?list=top%20songs&v=%s";
        // record comes after page, so the download has to fall back to it.
        extractors.audio.addAll(record);
        search("rain");
        row(2).findViewById(R.id.download_mp3).performClick();
        await(() -> saved("City Rain.mp3").length() == 16384);
    }

    @Test
    public void internalExtractorReadsTheWatchPage() throws Exception {
        YoutubeInfo info = YoutubeExtractor.getExtractor(0).getInfo(server.base() + "watch?v=nl02");
        info.resolve();
        assertEquals(1, info.getAudioFormats().size());
        YoutubeAudioFormat audio = (YoutubeAudioFormat) info.getAudioFormats().get(0);
        // 256 is 0x100, the id of M4A.
        assertEquals(256, audio.getFormat().id);
        assertEquals(44100, audio.getSampleRate());
        assertTrue(audio.getUrl().endsWith("/media/nl02.m4a"));
        YoutubeVideoFormat video = (YoutubeVideoFormat) info.getVideoFormats().get(0);
        assertEquals(MediaFormat.MPEG_4, video.getFormat());
        assertEquals("360p", video.getResolution());
    }

    @Test
    public void noStreamFoundIsSaid() throws Exception {
        AppContainer.Extractors extractors = AppContainer.getInstance().config.extractors;
        // Keeps only the first two audio extractors.
        extractors.audio = extractors.audio.subList(0, 2);
        // Started straight from DownloadManager with an id that the trimmed extractors are
        // expected not to resolve.
        DownloadManager.start(new DownloadRequest(new MediaItem(MediaKind.AUDIO_STREAM, "zz99", "Unknown")), activity);
        await(() -> "No stream found".equals(ShadowToast.getTextOfLatestToast()));
        // No file is left behind when no stream is found.
        assertFalse(saved("Unknown.mp3").exists());
    }
}
