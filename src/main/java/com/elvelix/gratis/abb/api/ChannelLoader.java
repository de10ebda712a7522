/*
 * Talks to the API named in the config. load polls the page's url with a JSON body of kind, id,
 * direct and token, emits one ProgressResponse per answer and reports each answer's progress to
 * the listener. reportDownload posts a download's details to the config's report url. Both make
 * synchronous network calls through AppUtils.fetch when subscribed, so they need a background
 * scheduler.
 */
package com.elvelix.gratis.abb.api;

import com.elvelix.gratis.abb.AppContainer;
import com.elvelix.gratis.abb.player.download.progress.ProgressListener;
import com.elvelix.gratis.abb.util.AppUtils;

import io.reactivex.Completable;
import io.reactivex.Flowable;

import org.json.JSONObject;
import org.reactivestreams.Subscriber;

/** Client of the app's API: stream requests and download reports. */
public class ChannelLoader {
    private static final ChannelLoader instance = new ChannelLoader();

    public static ChannelLoader getInstance() {
        return instance;
    }

    /** Asks the API until it answers something other than "wait"; each answer is emitted, the last one holds the url. */
    public static Flowable<ChannelPage.ProgressResponse> load(ChannelPage page, ProgressListener listener) {
        return new Flowable<ChannelPage.ProgressResponse>() {
            @Override
            protected void subscribeActual(Subscriber<? super ChannelPage.ProgressResponse> subscriber) {
                try {
                    // The first request sends an empty token; each later request sends the token
                    // the previous answer returned.
                    String token = "";
                    while (true) {
                        JSONObject obj = new JSONObject();
                        obj.put("kind", page.kind);
                        obj.put("id", page.id);
                        obj.put("direct", page.direct);
                        obj.put("token", token);
                        JSONObject res = new JSONObject(AppUtils.fetch(page.url, obj));
                        ChannelPage.ProgressResponse resp = new ChannelPage.ProgressResponse();
                        resp.success = res.optBoolean("success");
                        resp.action = res.optString("action");
                        resp.url = res.optString("url");
                        // State 3 is passed as it stands, and a missing progress field is reported
                        // as 0.
                        listener.update(3, res.optInt("progress"));
                        subscriber.onNext(resp);
                        // Polling continues only while the answer succeeds and its action is
                        // exactly "wait". A failure or any other action ends the loop after that
                        // answer has been emitted.
                        if (!resp.success || !resp.action.equals("wait")) break;
                        token = res.optString("token");
                        // The wait is the answer's timeout in seconds, so 5 sleeps for 5000 ms. A
                        // missing timeout gives 0, and the next request goes out at once.
                        Thread.sleep(res.optInt("timeout") * 1000L);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                subscriber.onComplete();
            }
        };
    }

    public Completable reportDownload(String packageName, String extractor, String id, String title, String thumbnail, String duration, String url, String uploader) {
        // Nothing is sent until the Completable is subscribed, and an exception from building the
        // JSON or from fetch reaches the subscriber's error path.
        return Completable.fromAction(() -> {
            JSONObject obj = new JSONObject();
            obj.put("package", packageName);
            obj.put("extractor", extractor);
            obj.put("id", id);
            obj.put("title", title);
            obj.put("thumbnail", thumbnail);
            obj.put("duration", duration);
            obj.put("url", url);
            obj.put("uploader", uploader);
            AppUtils.fetch(AppContainer.getInstance().config.reportUrl, obj);
        });
    }
}
