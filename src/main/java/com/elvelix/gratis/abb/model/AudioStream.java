/*
 * One playable audio source of a media item; Player plays the url of an item's first stream.
 */
package com.elvelix.gratis.abb.model;

public class AudioStream {
    public String url;
    public MediaFormat format;
    public int sampleRate;
    public String source;

    public AudioStream(String url, MediaFormat format, int sampleRate, String source) {
        this.url = url;
        this.format = format;
        this.sampleRate = sampleRate;
        this.source = source;
    }
}
