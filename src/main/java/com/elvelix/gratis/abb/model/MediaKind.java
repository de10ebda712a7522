/*
 * Kinds of media item; the local library lists use FILE for audio and VIDEO_STREAM for mp4 files.
 */
package com.elvelix.gratis.abb.model;

public enum MediaKind {
    AUDIO_STREAM,
    VIDEO_STREAM,
    FILE
}
