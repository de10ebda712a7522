/*
 * Plays one video full-screen. start() passes the id as an intent extra, and onCreate wraps it in
 * a video MediaItem with an empty title and asks AudioSourceManager for its sources on the io
 * scheduler. Back on the main thread, it plays the first video stream in the VideoView, or shows
 * the no-stream message when the list is empty or the lookup fails. onDestroy disposes the
 * subscription so that a late result does not touch a destroyed view.
 */
package com.elvelix.gratis.abb;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.elvelix.gratis.abb.model.MediaItem;
import com.elvelix.gratis.abb.model.MediaKind;
import com.elvelix.gratis.audiosource.AudioSourceManager;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/** Plays a video's stream, found through the extractors. */
public class WatchActivity extends Activity {
    @BindView(R.id.video_view)
    VideoView videoView;

    @BindView(R.id.watch_message)
    TextView message;

    private Disposable disposable;

    public static void start(Activity activity, String id) {
        activity.startActivity(new Intent(activity, WatchActivity.class).putExtra("id", id));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_watch);
        ButterKnife.bind(this);
        MediaItem item = new MediaItem(MediaKind.VIDEO_STREAM, getIntent().getStringExtra("id"), "");
        // The progress callback is left empty; only the final resolved value is used.
        disposable = AudioSourceManager.fetchSources(this, item, MediaKind.VIDEO_STREAM, (state, progress) -> {
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe((resolved) -> {
            if (resolved.getVideoStreams().isEmpty()) {
                message.setText(R.string.no_stream);
            } else {
                message.setVisibility(View.GONE);
                // Only the first stream in the list is played, with no choice of quality.
                videoView.setVideoURI(Uri.parse(resolved.getVideoStreams().get(0).url));
                videoView.start();
            }
        }, (throwable) -> message.setText(R.string.no_stream));
    }

    @Override
    protected void onDestroy() {
        disposable.dispose();
        super.onDestroy();
    }
}
