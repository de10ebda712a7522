package com.elvelix.gratis.abb.util;

import android.app.Activity;

import com.elvelix.gratis.abb.player.Player;
import com.elvelix.gratis.abb.player.queue.PlayQueue;

/** Hands queues to the player; the app has no separate player screen, so showPlayer changes nothing. */
public class QueueLauncher {

    public static void play(Activity activity, PlayQueue queue, boolean showPlayer) {
        Player.getInstance(activity).play(queue);
    }

    /**
     * With goTo the queue's index item plays at once; without it the items are only appended.
     */
    public static void play(Activity activity, PlayQueue queue, boolean goTo, boolean showPlayer) {
        Player.getInstance(activity).append(queue, goTo);
    }
}
