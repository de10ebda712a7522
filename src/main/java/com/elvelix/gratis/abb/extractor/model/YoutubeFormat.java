/*
 * Reads each value from the wrapped JSON object on demand, so missing keys give empty text or 0
 * instead of failing.
 */
package com.elvelix.gratis.abb.extractor.model;

import com.elvelix.gratis.abb.model.MediaFormat;

import org.json.JSONObject;

/** One entry of a player response's formats. */
public class YoutubeFormat {
    final JSONObject json;

    YoutubeFormat(JSONObject json) {
        this.json = json;
    }

    public MediaFormat getFormat() {
        String mime = json.optString("mimeType");
        if (mime.startsWith("audio/mp4")) return MediaFormat.M4A;
        if (mime.startsWith("audio/webm")) return MediaFormat.WEBMA;
        if (mime.startsWith("video/webm")) return MediaFormat.WEBM;
        // Any other mime type, audio or video, is treated as MPEG_4.
        return MediaFormat.MPEG_4;
    }

    public String getUrl() {
        return json.optString("url");
    }

    public String getQuality() {
        // quality wins when present, and audio-only entries fall back to audioQuality.
        return json.optString("quality", json.optString("audioQuality"));
    }

    public String getCodec() {
        String mime = json.optString("mimeType");
        // Takes the text between codecs=" and the last quote; video/mp4; codecs="avc1.4d401e"
        // gives avc1.4d401e. A mime type without codecs=" gives empty text.
        return mime.contains("codecs=\"") ? mime.substring(mime.indexOf("codecs=\"") + 8, mime.lastIndexOf('"')) : "";
    }

    public int getBitrate() {
        return json.optInt("bitrate");
    }
}
