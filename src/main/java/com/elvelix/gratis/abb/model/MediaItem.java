/*
 * A search result or local file as the player sees it: a fixed id and title, a kind that can
 * change, display fields, and two stream lists that start empty. Player treats an item with a
 * non-empty audio list as ready to open and fetches sources for it otherwise, so these lists hold
 * the item's resolved state.
 */
package com.elvelix.gratis.abb.model;

import java.util.ArrayList;
import java.util.List;

public class MediaItem {
    private MediaKind kind;
    private final String id;
    private final String title;
    private String duration;
    private String thumbnail;
    private String uploader;
    private String localId;
    private boolean limited;
    private boolean resolved;
    /**
     * The getter hands out this list itself, so callers fill it in place; Player reads element 0
     * as the stream to play.
     */
    private final List<AudioStream> audioStreams = new ArrayList<>();
    private final List<VideoStream> videoStreams = new ArrayList<>();

    public MediaItem(MediaKind kind, String id, String title) {
        this.kind = kind;
        this.id = id;
        this.title = title;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public List<AudioStream> getAudioStreams() {
        return audioStreams;
    }

    public List<VideoStream> getVideoStreams() {
        return videoStreams;
    }

    public void setResolved(boolean resolved) {
        this.resolved = resolved;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnail = thumbnailUrl;
    }

    public String getUploader() {
        return uploader;
    }

    /**
     * Stored as the uploader that getUploader returns.
     */
    public void setChannelTitle(String channelTitle) {
        this.uploader = channelTitle;
    }

    public void setLocalId(String localId) {
        this.localId = localId;
    }

    public MediaKind getKind() {
        return kind;
    }

    public void setKind(MediaKind kind) {
        this.kind = kind;
    }

    public void setLimited(boolean limited) {
        this.limited = limited;
    }
}
