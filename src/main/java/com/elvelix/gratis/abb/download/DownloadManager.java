/*
 * start() runs one download. It makes sure the notification channel exists on Android O and later,
 * gives the download its own notification id, and asks AudioSourceManager to resolve the item's
 * streams while updating a progress notification. On the io scheduler, it copies the first stream
 * of the item's kind into a file under AppContainer.downloadDir. On the main thread, it then marks
 * the notification done and shows a toast, or puts the error message in both. The subscription is
 * not kept, so nothing here can cancel a running download.
 */
package com.elvelix.gratis.abb.download;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.elvelix.gratis.abb.AppContainer;
import com.elvelix.gratis.abb.R;
import com.elvelix.gratis.abb.extractor.exceptions.ExtractionException;
import com.elvelix.gratis.abb.model.MediaItem;
import com.elvelix.gratis.abb.model.MediaKind;
import com.elvelix.gratis.audiosource.AudioSourceManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import okhttp3.Request;
import okhttp3.ResponseBody;

/** Resolves a download's stream through the extractors and saves it into AppContainer.downloadDir. */
public class DownloadManager {
    private static final String CHANNEL = "downloads";
    /**
     * Each call to start takes the next value, so downloads in the same process update separate
     * notifications.
     */
    private static int nextId = 1;

    @SuppressLint("CheckResult")
    public static void start(DownloadRequest request, Activity activity) {
        Context context = activity.getApplicationContext();
        MediaItem item = request.item;
        boolean audio = item.getKind() == MediaKind.AUDIO_STREAM;
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel that already exists does not add a second one, so repeating this
            // on every download is harmless.
            notifications.createNotificationChannel(new NotificationChannel(CHANNEL, context.getString(R.string.downloads), NotificationManager.IMPORTANCE_LOW));
        }
        int id = nextId++;
        NotificationCompat.Builder notification = new NotificationCompat.Builder(context, CHANNEL)
                .setSmallIcon(android.R.drawable.stat_sys_download)
                .setContentTitle(item.getTitle());
        AudioSourceManager.fetchSources(context, item, item.getKind(), (state, progress) -> {
            notifications.notify(id, notification.setProgress(100, progress, false).build());
        }).map((resolved) -> {
            // The check reads the item's own stream lists rather than the resolved value. An empty
            // list for the chosen kind fails with the no-stream message.
            if (audio ? item.getAudioStreams().isEmpty() : item.getVideoStreams().isEmpty()) {
                throw new ExtractionException(context.getString(R.string.no_stream));
            }
            // The file name is the item's title plus .mp3 or .mp4, so "Song" becomes Song.mp3.
            // FileOutputStream overwrites any existing file with that name.
            File file = new File(AppContainer.getInstance().downloadDir, item.getTitle() + (audio ? ".mp3" : ".mp4"));
            // Creates the app folder on first use; the result of mkdirs is ignored.
            file.getParentFile().mkdirs();
            String url = audio ? item.getAudioStreams().get(0).url : item.getVideoStreams().get(0).url;
            try (ResponseBody body = AudioSourceManager.createHttpClient(true).newCall(new Request.Builder().url(url).build()).execute().body();
                 InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                // Copies in 8 KB chunks until read returns -1 at the end of the body.
                for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            }
            return file;
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe((file) -> {
            notifications.notify(id, notification.setProgress(0, 0, false).setSmallIcon(android.R.drawable.stat_sys_download_done)
                    .setContentText(context.getString(R.string.download_saved, file.getName())).build());
            Toast.makeText(context, context.getString(R.string.download_saved, file.getName()), Toast.LENGTH_SHORT).show();
        }, (throwable) -> {
            notifications.notify(id, notification.setProgress(0, 0, false).setContentText(throwable.getMessage()).build());
            Toast.makeText(context, throwable.getMessage(), Toast.LENGTH_SHORT).show();
        });
    }
}
