/*
 * Container formats, each tagged with a numeric id.
 */
package com.elvelix.gratis.abb.model;

public enum MediaFormat {
    MPEG_4(0x0),
    WEBM(0x20),
    M4A(0x100),
    WEBMA(0x200),
    MP3(0x300);

    public final int id;

    MediaFormat(int id) {
        this.id = id;
    }

    /**
     * Linear search by id; an id that no constant carries, such as 0x10, gives null.
     */
    public static MediaFormat getFormatById(int id) {
        for (MediaFormat format : values()) {
            if (format.id == id) return format;
        }
        return null;
    }
}
