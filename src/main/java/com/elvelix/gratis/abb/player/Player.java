/*
 * A process-wide audio player over a list of media items. play and append fill the queue, and
 * start moves index to a position and plays it, fetching audio sources on an io thread when the
 * item has none. Each completion, error or unresolvable item advances to the next position until
 * index passes the end.
 */
package com.elvelix.gratis.abb.player;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.MediaPlayer;
import android.util.Log;

import com.elvelix.gratis.abb.model.MediaItem;
import com.elvelix.gratis.abb.model.MediaKind;
import com.elvelix.gratis.abb.player.queue.PlayQueue;
import com.elvelix.gratis.audiosource.AudioSourceManager;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/** Plays the queue in order on a MediaPlayer; an item without an audio stream is resolved first, one that can't be is skipped. */
public class Player {
    /**
     * Rebuilt by getInstance when a different application context is passed, which drops the old
     * queue.
     */
    private static Player instance;

    private final Context context;
    public final List<MediaItem> queue = new ArrayList<>();
    /**
     * Position being played; -1 before any start, and queue.size() or more once playback has run
     * past the end.
     */
    public int index = -1;
    public MediaPlayer mediaPlayer;

    private Player(Context context) {
        this.context = context;
    }

    public static synchronized Player getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new Player(context.getApplicationContext());
        }
        return instance;
    }

    /** Plays this queue in place of the current one. */
    public void play(PlayQueue playQueue) {
        queue.clear();
        queue.addAll(playQueue.items);
        start(playQueue.index);
    }

    /** Appends the queue; with goTo, its item at the queue's index plays at once. */
    public void append(PlayQueue playQueue, boolean goTo) {
        int first = queue.size();
        queue.addAll(playQueue.items);
        // playQueue.index counts within the appended items: with 3 items queued and
        // playQueue.index 1, position 4 starts.
        if (goTo) start(first + playQueue.index);
    }

    @SuppressLint("CheckResult")
    private void start(int position) {
        // The old player is released before index moves, so its track stops before the next one is
        // chosen.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        // index is set before the bounds check, so running off the end leaves it at the past-end
        // position with nothing playing.
        index = position;
        if (position >= queue.size()) return;
        MediaItem item = queue.get(position);
        if (!item.getAudioStreams().isEmpty()) {
            open(item);
            return;
        }
        // Progress reports are ignored; the fetch runs on an io thread and its result comes back
        // on the main thread.
        AudioSourceManager.fetchSources(context, item, MediaKind.AUDIO_STREAM, (state, progress) -> {
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe((resolved) -> {
            // A later start may have moved index while this fetch ran; its result is then dropped
            // so a stale track does not open.
            if (index != position) return;
            if (resolved.getAudioStreams().isEmpty()) start(position + 1);
            else open(resolved);
        }, (throwable) -> {
            // A failed fetch skips the item, again only while it is still current.
            if (index == position) start(position + 1);
        });
    }

    private void open(MediaItem item) {
        MediaPlayer player = new MediaPlayer();
        mediaPlayer = player;
        player.setOnPreparedListener(MediaPlayer::start);
        // Completion and error both advance from index as it stands when they fire.
        player.setOnCompletionListener((mp) -> start(index + 1));
        player.setOnErrorListener((mp, what, extra) -> {
            start(index + 1);
            return true;
        });
        try {
            // Only the first audio stream is tried; if setting it throws, the item is skipped.
            player.setDataSource(item.getAudioStreams().get(0).url);
            player.prepareAsync();
        } catch (Exception e) {
            Log.d("Player", "can't play " + item.getTitle(), e);
            start(index + 1);
        }
    }
}
