/*
 * A batch of items handed to the player, with the position within it to play first; the one-item
 * constructor uses position 0.
 */
package com.elvelix.gratis.abb.player.queue;

import com.elvelix.gratis.abb.model.MediaItem;

import java.util.Collections;
import java.util.List;

public class PlayQueue {
    public final List<MediaItem> items;
    public final int index;
    public final int startPosition;

    public PlayQueue(List<MediaItem> items, int index, int startPosition) {
        this.items = items;
        this.index = index;
        this.startPosition = startPosition;
    }

    public PlayQueue(MediaItem item) {
        this(Collections.singletonList(item), 0, 0);
    }
}
