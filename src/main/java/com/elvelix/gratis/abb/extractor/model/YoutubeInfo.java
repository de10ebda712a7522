/*
 * Parses a fetched watch page. resolve() finds the ytInitialPlayerResponse marker, reads the JSON
 * object that starts at the next brace, and sorts each entry of streamingData's formats and
 * adaptiveFormats lists into audio or video by mime type. The getters return the live lists, which
 * stay empty until resolve() runs. Calling resolve() twice adds every entry again.
 */
package com.elvelix.gratis.abb.extractor.model;

import com.elvelix.gratis.abb.extractor.exceptions.ExtractionException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.util.ArrayList;
import java.util.List;

/** A watch page; resolve() reads the formats of its player response. */
public class YoutubeInfo {
    private final String page;
    private final List<YoutubeFormat> audioFormats = new ArrayList<>();
    private final List<YoutubeFormat> videoFormats = new ArrayList<>();

    public YoutubeInfo(String page) {
        this.page = page;
    }

    public void resolve() throws ExtractionException {
        int at = page.indexOf("ytInitialPlayerResponse");
        if (at < 0) throw new ExtractionException("no player response in the page");
        try {
            // JSONTokener reads one value starting at the brace, so any page text after that
            // object is ignored. A value that is not an object makes the cast throw
            // ClassCastException, which the catch below handles.
            JSONObject streaming = ((JSONObject) new JSONTokener(page.substring(page.indexOf('{', at))).nextValue()).getJSONObject("streamingData");
            for (String list : new String[]{"formats", "adaptiveFormats"}) {
                JSONArray formats = streaming.optJSONArray(list);
                // A missing list gives null and is skipped.
                for (int n = 0; formats != null && n < formats.length(); n++) {
                    JSONObject format = formats.getJSONObject(n);
                    // formats without a plain url are ciphered
                    if (!format.has("url")) continue;
                    // Entries whose mimeType starts with audio/ become audio formats; everything
                    // else, including muxed audio and video, goes to the video list.
                    if (format.getString("mimeType").startsWith("audio/")) audioFormats.add(new YoutubeAudioFormat(format));
                    else videoFormats.add(new YoutubeVideoFormat(format));
                }
            }
        } catch (JSONException | ClassCastException e) {
            // JSON errors, including a missing streamingData or mimeType, surface as
            // ExtractionException, so callers only need to handle one exception type.
            throw new ExtractionException(e.getMessage());
        }
    }

    public List<YoutubeFormat> getAudioFormats() {
        return audioFormats;
    }

    public List<YoutubeFormat> getVideoFormats() {
        return videoFormats;
    }
}
