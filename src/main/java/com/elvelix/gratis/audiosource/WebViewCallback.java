/*
 * Relays WebViewLoader events to the progress listener and to the subscriber of the ExtractTask
 * that created it. Progress becomes stage 3. On finish it reports stage 4 with 100 and adds an
 * audio or video stream with the page's URL. For audio it also sends a report through
 * ChannelLoader. A page error reports stage -2 but still emits the unchanged item and completes.
 * Both paths therefore look like success to runExtractor, and fetchSources moves on by checking
 * whether a stream was added.
 */
package com.elvelix.gratis.audiosource;

import android.annotation.SuppressLint;
import android.util.Log;

import com.elvelix.gratis.abb.api.ChannelLoader;
import com.elvelix.gratis.abb.model.AudioStream;
import com.elvelix.gratis.abb.model.MediaFormat;
import com.elvelix.gratis.abb.model.MediaItem;
import com.elvelix.gratis.abb.model.MediaKind;
import com.elvelix.gratis.abb.model.VideoStream;
import com.elvelix.gratis.abb.util.WebViewLoader;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import org.reactivestreams.Subscriber;

class WebViewCallback implements WebViewLoader.Listener {

    final ExtractTask task;
    final Subscriber<? super MediaItem> subscriber;

    WebViewCallback(ExtractTask task, Subscriber<? super MediaItem> subscriber) {
        this.task = task;
        this.subscriber = subscriber;
    }

    /**
     * The loader's percentage is passed through unchanged as stage 3.
     */
    @Override
    public void onProgress(int progress, WebViewLoader loader) {
        Log.d("DownloadWebview", "PROGRESS => " + progress);
        task.listener.update(3, progress);
    }

    /**
     * The report is fire-and-forget: it runs on io and only prints failures. Errors raised while
     * building it are caught, so the stream below is added either way.
     */
    @SuppressLint("CheckResult")
    @Override
    public void onFinish(String url, WebViewLoader loader) {
        Log.d("DownloadWebview", "FINISH URL => " + url);
        task.listener.update(4, 100);
        if (task.kind == MediaKind.AUDIO_STREAM) {
            try {
                ChannelLoader.getInstance().reportDownload(
                        task.context.getPackageName(),
                        task.extractor.name,
                        task.item.getId(),
                        task.item.getTitle(),
                        task.item.getThumbnail(),
                        task.item.getDuration(),
                        url,
                        task.item.getUploader()
                )
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(() -> {
                        }, Throwable::printStackTrace);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The stream label is the extractor's name, so a stream records which extractor
            // produced it.
            task.item.getAudioStreams().add(new AudioStream(url, MediaFormat.MP3, 250, task.extractor.name));
        } else {
            task.item.getVideoStreams().add(new VideoStream(url, MediaFormat.MPEG_4, "800x600"));
        }
        // Destroy is queued through the loader's post method rather than called inside the
        // loader's own callback.
        loader.post(loader::destroy);
        // to finish
        subscriber.onNext(task.item);
        // Exactly one onNext followed by onComplete, which the Single.fromPublisher in
        // runExtractor requires.
        subscriber.onComplete();
    }

    /**
     * Emits the item instead of signalling onError, so fetchSources treats the attempt as an
     * ordinary empty result and tries the next extractor.
     */
    @Override
    public void onError(String error, WebViewLoader loader) {
        Log.d("DownloadWebview", "ERROR =>" + error);
        task.listener.update(-2, 0);
        loader.post(loader::destroy);
        // to finish
        subscriber.onNext(task.item);
        subscriber.onComplete();
    }
}
