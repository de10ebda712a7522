/*
 * Wraps the MediaItem that DownloadManager.start downloads.
 */
package com.elvelix.gratis.abb.download;

import com.elvelix.gratis.abb.model.MediaItem;

public class DownloadRequest {
    public final MediaItem item;

    public DownloadRequest(MediaItem item) {
        this.item = item;
    }
}
