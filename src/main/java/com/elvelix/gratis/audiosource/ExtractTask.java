/*
 * Starts one WebView-based extraction per subscription. It creates a WebViewLoader, hands it a
 * WebViewCallback that holds this task and the subscriber, and asks it to load the given extractor
 * spec for the item's id. The callback later reads this task's fields to report progress, add the
 * stream and complete the subscriber.
 */
package com.elvelix.gratis.audiosource;

import android.content.Context;

import com.elvelix.gratis.abb.model.ExtractorSpec;
import com.elvelix.gratis.abb.model.MediaItem;
import com.elvelix.gratis.abb.model.MediaKind;
import com.elvelix.gratis.abb.player.download.progress.ProgressListener;
import com.elvelix.gratis.abb.util.WebViewLoader;

import io.reactivex.Flowable;

import org.reactivestreams.Subscriber;

class ExtractTask extends Flowable<MediaItem> {

    /**
     * Package-visible so WebViewCallback can read them while loading.
     */
    final Context context;
    final ProgressListener listener;
    final MediaKind kind;
    final ExtractorSpec extractor;
    final MediaItem item;

    ExtractTask(Context context,
                ProgressListener listener,
                MediaKind kind,
                ExtractorSpec extractor,
                MediaItem item) {
        this.context = context;
        this.listener = listener;
        this.kind = kind;
        this.extractor = extractor;
        this.item = item;
    }

    @Override
    protected void subscribeActual(Subscriber<? super MediaItem> subscriber) {
        // A new loader is made for each subscription, so re-subscribing starts a separate load.
        WebViewLoader loader = new WebViewLoader(context);
        loader.setCallback(new WebViewCallback(this, subscriber));
        // Stage 0 marks the start of a WebView extraction.
        listener.update(0, 0);
        try {
            // Loading continues after this call returns. Completion arrives later through the
            // callback.
            loader.load(extractor, item.getId());
        } catch (Exception e) {
            // Only exceptions thrown synchronously by load reach the subscriber as errors. Page
            // failures go through the callback's onError instead.
            subscriber.onError(e);
        }
    }
}
