/*
 * One video source of a media item: its URL, container format and a resolution label such as 360p.
 */
package com.elvelix.gratis.abb.model;

public class VideoStream {
    public String url;
    public MediaFormat format;
    public String resolution;

    public VideoStream(String url, MediaFormat format, String resolution) {
        this.url = url;
        this.format = format;
        this.resolution = resolution;
    }
}
