/*
 * Resolves playable audio or video stream URLs for a MediaItem by trying the configured extractors
 * in order until one of them adds a stream. fetchSources walks config.extractors.audio or
 * config.extractors.video by index. Each entry's name picks one of several paths: a polling
 * conversion flow (pollConversion, which chains fetchPassKeys, requestDownloadLink and
 * requestStreamUrl over HTTP), a ChannelLoader page load, the in-process YoutubeExtractor, or a
 * WebView-driven ExtractTask. Progress goes to the ProgressListener as a stage code plus a
 * percentage. Most failures become an empty ResponseData or the unchanged item rather than an
 * error signal. Pass keys are cached on the AppContainer singleton after the first successful
 * fetch.
 */
package com.elvelix.gratis.audiosource;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import com.elvelix.gratis.abb.AppContainer;
import com.elvelix.gratis.abb.api.ChannelLoader;
import com.elvelix.gratis.abb.api.ChannelPage;
import com.elvelix.gratis.abb.extractor.YoutubeExtractor;
import com.elvelix.gratis.abb.extractor.exceptions.ExtractionException;
import com.elvelix.gratis.abb.extractor.model.YoutubeAudioFormat;
import com.elvelix.gratis.abb.extractor.model.YoutubeInfo;
import com.elvelix.gratis.abb.extractor.model.YoutubeVideoFormat;
import com.elvelix.gratis.abb.model.AudioStream;
import com.elvelix.gratis.abb.model.ExtractorSpec;
import com.elvelix.gratis.abb.model.MediaFormat;
import com.elvelix.gratis.abb.model.MediaItem;
import com.elvelix.gratis.abb.model.MediaKind;
import com.elvelix.gratis.abb.model.VideoStream;
import com.elvelix.gratis.abb.player.download.progress.ProgressListener;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.BooleanSupplier;
import io.reactivex.schedulers.Schedulers;

import okhttp3.CipherSuite;
import okhttp3.ConnectionSpec;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.TlsVersion;
import okhttp3.logging.HttpLoggingInterceptor;

import org.json.JSONObject;

public class AudioSourceManager {

    /**
     * Content type for the JSON POST bodies built in fetchPassKeys and requestDownloadLink.
     */
    private static MediaType JSON_TYPE = MediaType.get("application/json; charset=utf-8");

    /**
     * Read once when the class loads, so a later change of system locale is not picked up. Its
     * English display name is sent in the pass-key request.
     */
    private static Locale locale = Resources.getSystem().getConfiguration().locale;

    /**
     * Builds a new client on every call, and every request in this class calls it. With
     * logRedirect true, a network interceptor logs the URL of each network hop, so each redirect
     * step shows. Otherwise an application interceptor logs full request and response bodies.
     */
    public static OkHttpClient createHttpClient(boolean logRedirect) {
        ConnectionSpec.Builder spec = new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS);
        spec.supportsTlsExtensions(true);
        // tlsVersions and cipherSuites replace the lists inherited from MODERN_TLS, so only the
        // versions and suites given here are negotiated over TLS.
        spec.tlsVersions(TlsVersion.TLS_1_2, TlsVersion.TLS_1_1, TlsVersion.TLS_1_0);
        spec.cipherSuites(CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_128_GCM_SHA256,
                CipherSuite.TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256,
                CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_256_GCM_SHA384,
                CipherSuite.TLS_ECDHE_RSA_WITH_AES_256_GCM_SHA384,
                CipherSuite.TLS_ECDHE_ECDSA_WITH_CHACHA20_POLY1305_SHA256,
                CipherSuite.TLS_ECDHE_RSA_WITH_CHACHA20_POLY1305_SHA256,
                CipherSuite.TLS_ECDHE_RSA_WITH_AES_128_CBC_SHA,
                CipherSuite.TLS_ECDHE_RSA_WITH_AES_256_CBC_SHA,
                CipherSuite.TLS_RSA_WITH_AES_128_GCM_SHA256,
                CipherSuite.TLS_RSA_WITH_AES_256_GCM_SHA384,
                CipherSuite.TLS_RSA_WITH_AES_128_CBC_SHA,
                CipherSuite.TLS_RSA_WITH_AES_256_CBC_SHA,
                CipherSuite.TLS_RSA_WITH_3DES_EDE_CBC_SHA);
        ConnectionSpec cs = spec.build();
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // Adding CLEARTEXT next to the TLS spec lets plain http URLs through as well, including
        // the server-provided endpoints used below.
        builder.connectionSpecs(Arrays.asList(cs, ConnectionSpec.CLEARTEXT));
        if (logRedirect)
            builder.addNetworkInterceptor(chain -> {
                logWarning("redirect: " + chain.request().url().toString());
                return chain.proceed(chain.request());
            });
        else {
            // Level.BODY logs headers and full bodies of both the request and the response.
            HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
            logging.setLevel(HttpLoggingInterceptor.Level.BODY);
            builder.addInterceptor(logging);
        }
        return builder.build();
    }

    /**
     * Warnings, errors and logInfo share one tag, so they can be filtered together. logDebug uses
     * its own tag.
     */
    public static void logWarning(String str) {
        Log.w("XXXResponse", str);
    }

    static void logDebug(String str) {
        Log.d("AUDIO_SOURCE_MANAGER", str);
    }

    public static void logError(String str) {
        Log.e("XXXResponse", str);
    }

    /**
     * Writes at debug level, not info level.
     */
    public static void logInfo(String first) {
        Log.d("XXXResponse", first);
    }

    /**
     * Returns the cached keys when AppContainer already holds them. Otherwise it POSTs the locale
     * and app info to config.appInfo.endpoint on the io scheduler and copies five string fields
     * into a ResponseData marked successful. Only that success path stores the cache. A null body,
     * network error or missing field instead yields a fresh ResponseData that never had
     * setSuccess(true), so the next call tries again. requestDownloadLink checks that success flag
     * before using the keys.
     */
    private static Single<ChannelPage.ResponseData> fetchPassKeys() {
        if (AppContainer.getInstance().passKeys != null)
            return Single.just(AppContainer.getInstance().passKeys);
        // Starting from Single.just and flatMapping delays the blocking call until subscription,
        // so subscribeOn(io) below moves it off the subscriber's thread.
        return Single.just(1)
                .flatMap((n) -> {
                    try {
                        OkHttpClient client = createHttpClient(false);
                        JSONObject obj = new JSONObject();
                        obj.put("display_name", locale.getDisplayName(new Locale("en")));
                        obj.put("passme", AppContainer.getInstance().config.appInfo.passme);
                        obj.put("package", AppContainer.getInstance().config.appInfo.packageName);
                        obj.put("versionName", AppContainer.getInstance().config.appInfo.versionName);
                        RequestBody body = RequestBody.create(JSON_TYPE, obj.toString());
                        Request.Builder requestBuilder = new Request.Builder();
                        requestBuilder.url(AppContainer.getInstance().config.appInfo.endpoint);
                        requestBuilder.post(body);
                        Request request = requestBuilder.build();
                        try {
                            Response resp = client.newCall(request).execute();
                            if (resp.body() != null) {
                                String json = resp.body().string();
                                JSONObject res = new JSONObject(json);
                                ChannelPage.ResponseData data = new ChannelPage.ResponseData();
                                data.setSuccess(true);
                                // getString throws when a key is absent. The catch below then
                                // returns an empty ResponseData, and the cache line is never
                                // reached.
                                data.put("downUrl", res.getString("downUrl"));
                                data.put("zamankontrol", res.getString("zamankontrol"));
                                data.put("arabulpasskoy", res.getString("arabulpasskoy"));
                                data.put("birpassbk1", res.getString("birpassbk1"));
                                data.put("fbiprepass2", res.getString("fbiprepass2"));
                                // Written without synchronisation, so two overlapping first calls
                                // can each run the request; the later one overwrites the cache.
                                AppContainer.getInstance().passKeys = data;
                                return Single.just(data);
                            }
                            return Single.just(new ChannelPage.ResponseData());
                        } catch (Exception e) {
                            e.printStackTrace();
                            return Single.just(new ChannelPage.ResponseData());
                        }
                    } catch (Throwable th) {
                        // JSONObject.put can throw a checked JSONException. sneakyThrow rethrows
                        // it unwrapped, and the onErrorReturn below turns it into an empty
                        // ResponseData.
                        throw sneakyThrow(th);
                    }
                })
                .subscribeOn(Schedulers.io())
                .onErrorReturn(error -> {
                    error.printStackTrace();
                    return new ChannelPage.ResponseData();
                });

    }

    /**
     * Posts the "birpassbk1" and "fbiprepass2" values to the server-provided "downUrl". It reads
     * back six fields: primary and backup hashes, primary and backup audio sites, and primary and
     * backup mp4 sites. The result is not cached, so every requestStreamUrl call repeats this
     * request.
     */
    private static Single<ChannelPage.ResponseData> requestDownloadLink(ChannelPage.ResponseData keys) {
        return Single.just(1)
                .flatMap((n) -> {
                    try {
                        // Unsuccessful keys, such as a failed or empty fetchPassKeys result,
                        // short-circuit here without any network call.
                        if (!keys.success) {
                            logError("TubResponse is not success");
                            return Single.just(new ChannelPage.ResponseData());
                        }
                        OkHttpClient client = createHttpClient(false);
                        JSONObject obj = new JSONObject();
                        obj.put("PackageSHA2048key", "com.muzik.indirme");
                        obj.put("Primerdifpass1", keys.get("birpassbk1"));
                        obj.put("Secpass2key", keys.get("fbiprepass2"));
                        RequestBody body = RequestBody.create(JSON_TYPE, obj.toString());
                        Request.Builder requestBuilder = new Request.Builder();
                        requestBuilder.url(keys.get("downUrl"));
                        requestBuilder.post(body);
                        Request request = requestBuilder.build();
                        try {
                            Response resp = client.newCall(request).execute();
                            if (resp.body() != null) {
                                String json = resp.body().string();
                                Log.d("XXXRESPONSE", json);
                                JSONObject res = new JSONObject(json);
                                ChannelPage.ResponseData data = new ChannelPage.ResponseData();
                                data.setSuccess(true);
                                // All six fields are required. If any one is missing, getString
                                // throws and the catch returns an empty ResponseData that is not
                                // marked successful.
                                data.put("hash", res.getString("hash"));
                                data.put("hash_yedek", res.getString("hash_yedek"));
                                data.put("site", res.getString("site"));
                                data.put("site_yedek", res.getString("site_yedek"));
                                data.put("site_mp4", res.getString("site_mp4"));
                                data.put("site_mp4_yedek", res.getString("site_mp4_yedek"));
                                return Single.just(data);
                            }
                            return Single.just(new ChannelPage.ResponseData());
                        } catch (Exception e) {
                            e.printStackTrace();
                            return Single.just(new ChannelPage.ResponseData());
                        }
                    } catch (Throwable th) {
                        throw sneakyThrow(th);
                    }
                })
                .subscribeOn(Schedulers.io())
                .onErrorReturn(error -> {
                    error.printStackTrace();
                    return new ChannelPage.ResponseData();
                });

    }

    /**
     * Fetches the keys, then the download link, then issues a GET for the conversion status of one
     * video. Errors from this last step are not caught here. They reach the subscriber, which is
     * pollConversion's onErrorReturn. changeHash selects the backup hash. A reply whose message
     * mentions "disabled" triggers one more full attempt with the backup hash.
     */
    private static Single<ChannelPage.ResponseData> requestStreamUrl(final String videoId, MediaKind mediaKind, final boolean changeHash) {

        return fetchPassKeys()
                .flatMap((keys) -> requestDownloadLink(keys))
                .flatMap((resp) -> {
                    try {
                        // Because requestDownloadLink returns an empty result on any failure, this
                        // guard is where those failures surface.
                        if (!resp.success) {
                            logError("DownResponse is not success");
                            return Single.just(new ChannelPage.ResponseData());
                        }
                        OkHttpClient client = createHttpClient(false);
                        String site;
                        String mp4param = "";
                        // Audio uses "site". Any other kind uses "site_mp4" and adds "&type=mp4"
                        // to the query.
                        if (mediaKind == MediaKind.AUDIO_STREAM) {
                            site = resp.get("site");
                        } else {
                            site = resp.get("site_mp4");
                            mp4param = "&type=mp4";
                        }
                        String hash = changeHash ? resp.get("hash_yedek") : resp.get("hash");
                        String url = String.format(site + "fetch?v=%s&%s%s",
                                URLEncoder.encode("https://www.youtube.com/watch?v=" + videoId, "UTF-8"),
                                hash,
                                mp4param);
                        logError("URL IS=>" + url);
                        Request.Builder requestBuilder = new Request.Builder();
                        requestBuilder.url(url);
                        requestBuilder.get();
                        Request request = requestBuilder.build();
                        try {
                            Response resp2 = client.newCall(request).execute();
                            if (resp2.body() != null) {
                                String json = resp2.body().string();
                                Log.d("XXXRESPONSE", json);
                                JSONObject res = new JSONObject(json);
                                // This ResponseData is never marked successful. pollConversion
                                // reads its status field instead of the success flag.
                                ChannelPage.ResponseData data = new ChannelPage.ResponseData();
                                // Every key gets a default when absent, so pollConversion can read
                                // all of them. Strings default to "", numbers to 0, and "ready" is
                                // stored as 1 or 0.
                                data.put("status", res.has("status") ? res.getString("status") : "");
                                data.put("step_id", res.has("step_id") ? res.getString("step_id") : "");
                                data.put("url", res.has("url") ? res.getString("url") : "");
                                data.put("video_url", res.has("video_url") ? res.getString("video_url") : "");
                                data.put("step_progress", res.has("step_progress") ? res.getInt("step_progress") : 0);
                                data.put("progress", res.has("progress") ? res.getInt("progress") : 0);
                                data.put("ready", res.has("ready") && res.getBoolean("ready") ? 1 : 0);
                                data.put("message", res.has("message") ? res.getString("message") : "");
                                data.put("timeout", res.has("timeout") ? res.getInt("timeout") : 0);
                                logError("status=>" + data.get("status") + " | step=>" + data.get("step_id") + " | progress=>" + data.getInt("progress") + " | step_progress=>" + data.getInt("step_progress"));
                                // Recursion happens only when changeHash is false, so there are at
                                // most two attempts. The retry re-runs requestDownloadLink, but
                                // fetchPassKeys answers from the cache if the first call
                                // succeeded.
                                if (!changeHash && data.get("message").contains("disabled"))
                                    return requestStreamUrl(videoId, mediaKind, true);
                                return Single.just(data);
                            }
                            return Single.just(new ChannelPage.ResponseData());
                        } catch (Exception e) {
                            e.printStackTrace();
                            return Single.just(new ChannelPage.ResponseData());
                        }
                    } catch (Throwable th) {
                        throw sneakyThrow(th);
                    }
                })
                .subscribeOn(Schedulers.io());

    }

    /**
     * Wraps ExtractTask as a Single. subscribeOn(mainThread) makes ExtractTask.subscribeActual,
     * which creates the WebViewLoader, run on the Android main thread. The result is then observed
     * on io. fromPublisher expects exactly one item followed by completion, and WebViewCallback
     * emits that on both finish and error.
     */
    private static Single<MediaItem> runExtractor(ExtractorSpec extractor, Context context, MediaItem item, MediaKind kind, ProgressListener listener) {
        return Single.fromPublisher(
                new ExtractTask(context, listener, kind, extractor, item)
        ).subscribeOn(AndroidSchedulers.mainThread()).observeOn(Schedulers.io());
    }

    /**
     * Polls the conversion service until it reaches a terminal state. repeatUntil re-subscribes
     * the whole requestStreamUrl chain after each round until isFinished is set. Waiting rounds
     * sleep for the server's timeout on the io thread and leave the flag clear. On "done" or
     * ready, a stream is added to the item. Every other outcome sets the flag and reports stage
     * -1. lastOrError then emits the item from the final round.
     */
    public static Single<MediaItem> pollConversion(final Context context, final MediaItem item, final MediaKind kind, final ProgressListener listener) {
        // Created per call and shared across repeat rounds, so each poll loop stops independently
        // of others.
        final AtomicBoolean isFinished = new AtomicBoolean(false);
        return requestStreamUrl(item.getId(), kind, false)
                .flatMap((res) -> {
                    try {
                        // A null status ends polling with -1. An empty-string status matches none
                        // of the cases below, so it falls to the undefined-status branch and also
                        // ends polling.
                        if (res.get("status") != null) {
                            if (res.get("status").equalsIgnoreCase("ok")) {
                                // Either step_id "done" or ready=1 counts as finished, whatever
                                // the step_id is.
                                if (res.get("step_id").equalsIgnoreCase("done") || res.getInt("ready") > 0) {
                                    logError("success url:" + res.get("url"));
                                    logError("success video_url:" + res.get("video_url"));
                                    isFinished.set(true);
                                    listener.update(4, res.getInt("progress"));
                                    if(kind==MediaKind.AUDIO_STREAM){
                                        item.getAudioStreams().add(new AudioStream(String.format("https:%s",res.get("url")),MediaFormat.MP3,250,"record"));
                                    }else{
                                        item.getVideoStreams().add(new VideoStream(String.format("https:%s",res.get("video_url")),MediaFormat.MPEG_4,"800x600"));
                                    }
                                } else if (res.get("step_id").equalsIgnoreCase("converting") || res.get("step_id").equalsIgnoreCase("fetching_information")) {
                                    logWarning("converting, step_progress:" + res.getInt("step_progress") + ", will wait " + res.getInt("timeout") + " sec");
                                    // The timeout is in seconds. A timeout of 5 sleeps 5000 ms. A
                                    // missing timeout reads as 0, which re-polls at once.
                                    Thread.sleep(res.getInt("timeout") * 1000);
                                    listener.update(3, res.getInt("step_progress"));
                                } else {
                                    logError("step_id is undefined, will finish progress [" + res.get("step_id") + "]");
                                    isFinished.set(true);
                                    listener.update(-1, res.getInt("progress"));
                                }
                            } else if (res.get("status").equalsIgnoreCase("timeout") || res.get("status").equalsIgnoreCase("queued") || res.get("status").equalsIgnoreCase("downloading")) {
                                // All three step_id branches in this status group do the same
                                // thing: sleep for the timeout, report stage 1, then poll again.
                                // They differ only in log text.
                                if (res.get("step_id").equalsIgnoreCase("waiting_for_worker")) {
                                    logWarning("waiting for worker, will wait " + res.getInt("timeout") + " sec");
                                    Thread.sleep(res.getInt("timeout") * 1000);
                                    listener.update(1, res.getInt("step_progress"));
                                } else if (res.get("step_id").equalsIgnoreCase("in_queue") || res.get("step_id").equalsIgnoreCase("fetching_information")) {
                                    logWarning("waiting in queue, will wait " + res.getInt("timeout") + " sec");
                                    Thread.sleep(res.getInt("timeout") * 1000);
                                    listener.update(1, res.getInt("step_progress"));
                                } else {
                                    logWarning("waiting in queue, will wait " + res.getInt("timeout") + " sec");
                                    Thread.sleep(res.getInt("timeout") * 1000);
                                    listener.update(1, res.getInt("step_progress"));
                                }
                            } else if (res.get("status").equalsIgnoreCase("error")) {
                                // Both error branches end polling with -1 and differ only in the
                                // log message.
                                if (res.get("message").contains("60 minutes")) {
                                    logError("status is error, will finish progress [" + res.get("status") + "]");
                                    isFinished.set(true);
                                    listener.update(-1, res.getInt("progress"));
                                } else {
                                    logError("status is error, will try alternative [" + res.get("status") + "]");
                                    isFinished.set(true);
                                    listener.update(-1, res.getInt("progress"));
                                }
                            } else {
                                logError("status is undefined, will finish progress [" + res.get("status") + "]");
                                isFinished.set(true);
                                listener.update(-1, res.getInt("progress"));
                            }
                        } else {
                            logError("status is null, will finish progress");
                            isFinished.set(true);
                            listener.update(-1, res.getInt("progress"));
                        }
                        // Every round emits the item. Only the isFinished flag decides whether
                        // repeatUntil polls again.
                        return Single.just(item);
                    } catch (Throwable th) {
                        throw sneakyThrow(th);
                    }
                }).onErrorReturn(error -> {
                    // Errors from any part of the request chain, or from the sleep, end the loop
                    // with stage -1 and 0 and emit the item as it stands.
                    error.printStackTrace();
                    isFinished.set(true);
                    listener.update(-1, 0);
                    return item;
                }).repeatUntil(new BooleanSupplier() {
                    @Override
                    public boolean getAsBoolean() {
                        return isFinished.get();
                    }
                })
                .lastOrError();

    }

    /**
     * Runs the in-process YoutubeExtractor synchronously inside fromCallable. No scheduler is
     * applied, so the blocking network work runs on whichever thread subscribes. Each M4A audio
     * URL is probed with a GET and must return a body with a positive content length. A failed
     * probe restarts the whole extraction, with retry counted from 0 up to 3. MPEG-4 video formats
     * are added without probing. Every exception is reported as stage -2, and the item is always
     * returned, so this Single does not signal extraction failures as errors.
     */
    private static Single<MediaItem> extractStreams(final Context context, final MediaItem item, final MediaKind kind, final ProgressListener listener, final int retry) {
        return Single.fromCallable(new Callable<MediaItem>() {
            @Override
            public MediaItem call() {
                try {
                    listener.update(2, 0);
                    YoutubeInfo info = YoutubeExtractor.getExtractor(0).getInfo("https://www.youtube.com/watch?v=" + item.getId());
                    // Fake progress values: random()*20+32 truncates to 32–51, and random()*30+64
                    // truncates to 64–93, the second always above the first.
                    listener.update(2, (int)(Math.random() * 20D + 32D));
                    info.resolve();
                    listener.update(2, (int)(Math.random() * 30D + 64D));
                    for (int index = 0; index < info.getAudioFormats().size(); index++) {
                        YoutubeAudioFormat audioFormat = (YoutubeAudioFormat) info.getAudioFormats().get(index);
                        // Only M4A formats are probed and added. Every other audio format is only
                        // logged by the line at the end of the loop.
                        if (audioFormat.getFormat().id == MediaFormat.M4A.id) {
                            // check if url can be resolved
                            String url = audioFormat.getUrl();
                            // Each probe is a full GET through a new client with redirect logging,
                            // so every redirect hop of the media URL is logged.
                            Request.Builder reqBuilder = new Request.Builder();
                            reqBuilder.url(url);
                            Request req = reqBuilder.build();
                            OkHttpClient client = createHttpClient(true);
                            Response res = client.newCall(req).execute();
                            // check if it has valid content length > 0
                            ResponseBody body = res.body();
                            if (body == null) {
                                logDebug("body is null retry=" + retry);
                                // With retry starting at 0, the restarts run with retry 1, 2 and
                                // 3, so there are at most four extractor runs. At retry 3 a failed
                                // probe returns the item as it is. In that case setResolved is not
                                // called and no final progress update is sent.
                                if (retry >= 3) {
                                    return item;
                                }
                                // The nested run happens on the current thread through
                                // blockingGet, and its result replaces this call's result.
                                return extractStreams(context, item, kind, listener, retry + 1).blockingGet();
                            }
                            long contentLength = body.contentLength();
                            // Only the header-derived length is needed, so the body is closed
                            // unread to release the connection.
                            body.close();
                            if (contentLength <= 0) {
                                logDebug("content length is 0 retry=" + retry);
                                if (retry >= 3) {
                                    return item;
                                }
                                return extractStreams(context, item, kind, listener, retry + 1).blockingGet();
                            }
                            logDebug("got url content length is " + contentLength + ", retry=" + retry);
                            // add to stream
                            item.getAudioStreams().add(
                                    new AudioStream(
                                            audioFormat.getUrl(),
                                            MediaFormat.getFormatById(audioFormat.getFormat().id),
                                            audioFormat.getSampleRate(),
                                            "api"));
                        }
                        logDebug("audio: id=" + audioFormat.getFormat().id + " q:" + audioFormat.getQuality() + " - c:" + audioFormat.getCodec() + " - b:" + audioFormat.getBitrate() + " - u:" + audioFormat.getUrl());
                    }
                    for (int index = 0; index < info.getVideoFormats().size(); index++) {
                        YoutubeVideoFormat videoFormat = (YoutubeVideoFormat) info.getVideoFormats().get(index);
                        // Video URLs are taken without any reachability check, unlike audio.
                        if (videoFormat.getFormat().id == MediaFormat.MPEG_4.id) {
                            item.getVideoStreams().add(new VideoStream(videoFormat.getUrl(), MediaFormat.getFormatById(videoFormat.getFormat().id), videoFormat.getResolution()));
                        }
                        logDebug("video: id=" + videoFormat.getFormat().id + " q:" + videoFormat.getQuality() + " - c:" + videoFormat.getCodec() + " - b:" + videoFormat.getBitrate() + " - u:" + videoFormat.getUrl());
                    }
                    // Reached only when both loops finish without a returning retry or an
                    // exception.
                    item.setResolved(true);
                    listener.update(4, 100);
                } catch (ExtractionException e2) {
                    // failed
                    listener.update(-2, 0);
                    // All three catches report stage -2. Only the first two print a stack trace.
                    e2.printStackTrace();
                } catch (IOException e) {
                    // failed
                    listener.update(-2, 0);
                    e.printStackTrace();
                } catch (Exception e) {
                    // failed
                    listener.update(-2, 0);
                }
                // The item is returned on success and failure alike. Callers tell them apart by
                // the listener updates and by whether streams were added.
                return item;
            }
        });

    }

    /**
     * Tries the extractors for the kind one per round. The flatMap picks the entry at
     * extractorIndex and runs it, and each path's errors are swallowed into the item. The map then
     * advances the index and sets isFinished when the list is used up or the kind's stream list is
     * non-empty. repeatUntil re-subscribes the chain for the next round. Example: audio list
     * [record, api] where record adds nothing: the index becomes 1, api adds a stream, and the
     * loop stops after two rounds. An empty list finishes after one round.
     */
    public static Single<MediaItem> fetchSources(final Context context,
                                            final MediaItem item,
                                            final MediaKind kind,
                                            final ProgressListener listener) {
        // Both counters are created per call and survive across repeat rounds, because repeatUntil
        // re-subscribes the same chain.
        final AtomicInteger extractorIndex = new AtomicInteger(0);
        final AtomicBoolean isFinished = new AtomicBoolean(false);


        return Single.just(item)
                .flatMap((item1) -> {
                    ExtractorSpec extractor;
                    if (kind == MediaKind.AUDIO_STREAM) {
                        extractor = extractorIndex.get() < AppContainer.getInstance().config.extractors.audio.size()
                                ? AppContainer.getInstance().config.extractors.audio.get(extractorIndex.get()) : null;
                    } else {
                        extractor = extractorIndex.get() < AppContainer.getInstance().config.extractors.video.size()
                                ? AppContainer.getInstance().config.extractors.video.get(extractorIndex.get()) : null;
                    }
                    if (extractor != null) {
                        logDebug(String.format("Trying %s now!", extractor.name));
                        // Each case returns, so only names other than these three reach the
                        // runExtractor call after the switch.
                        switch (extractor.name) {
                            case "record":
                                // The nested poll loop finishes on its own before this round's map
                                // step runs.
                                return pollConversion(context, item, kind, listener).onErrorReturn(error -> item);
                            case "api":
                                // The flag passed is the inverse of extractor.proxied. Load errors
                                // become a new ProgressResponse, which the flatMap below treats
                                // like any other response.
                                return ChannelLoader.load(AppContainer.createChannelPage(kind, item.getId(), !extractor.proxied), listener).lastOrError()
                                        .onErrorReturn(error -> new ChannelPage.ProgressResponse())
                                        .flatMap((resp) -> {
                                            if (resp.success) {
                                                // Only a successful response with action "download"
                                                // adds a stream. Any other response passes the item
                                                // on unchanged.
                                                if (resp.action.equals("download")) {
                                                    if (kind == MediaKind.AUDIO_STREAM) {
                                                        item.getAudioStreams().add(new AudioStream(resp.url, MediaFormat.MP3, 250, "api"));
                                                    } else {
                                                        item.getVideoStreams().add(new VideoStream(resp.url, MediaFormat.MPEG_4, "800x600"));
                                                    }
                                                    listener.update(4, 100);
                                                }
                                            }
                                            return Single.just(item);
                                        }).onErrorReturn(error -> item);

                            case "internal":
                                return extractStreams(context, item, kind, listener, 0).onErrorReturn(error -> item);
                        }
                        // Any other extractor name is handled by the WebView-based ExtractTask,
                        // which uses the spec itself.
                        return runExtractor(extractor, context, item, kind, listener).onErrorReturn(error -> item);
                    } else {
                        // Reached when the list has no entry at this index, for example when it is
                        // empty. The map below then marks the loop finished.
                        return Single.just(item);
                    }
                })
                .map((result) -> {
                    // move on to the next extractor and stop when none is left or a stream was found
                    extractorIndex.set(extractorIndex.get() + 1);
                    // The index is compared with the current list size each round, so the config
                    // list is re-read rather than captured.
                    if (kind == MediaKind.AUDIO_STREAM) {
                        if (extractorIndex.get() >= AppContainer.getInstance().config.extractors.audio.size()) {
                            isFinished.set(true);
                            logDebug("end of extractors.");
                        }
                    } else if (extractorIndex.get() >= AppContainer.getInstance().config.extractors.video.size()) {
                        isFinished.set(true);
                        logDebug("end of extractors.");
                    }
                    // Streams already on the item before fetchSources was called also count, so in
                    // that case the first round ends the loop.
                    if (kind == MediaKind.AUDIO_STREAM) {
                        if (item.getAudioStreams().size() > 0) {
                            isFinished.set(true);
                            logDebug("success!");
                        }
                    } else if (item.getVideoStreams().size() > 0) {
                        isFinished.set(true);
                        logDebug("success!");
                    }
                    return result;
                })
                .onErrorReturn(error -> {
                    // Catches anything the per-extractor handlers did not, such as an exception
                    // thrown in the map step. It ends the loop with stage -1 and 0.
                    error.printStackTrace();
                    logDebug(String.format("error happened => %s", error.getMessage()));
                    isFinished.set(true);
                    listener.update(-1, 0);
                    return item;
                })
                .repeatUntil(new BooleanSupplier() {
                    // Evaluated after each round. lastOrError then emits the item from the final
                    // round.
                    @Override
                    public boolean getAsBoolean() {
                        return isFinished.get();
                    }
                })
                .lastOrError();
    }

    /**
     * The unchecked generic cast is erased, so no cast happens at runtime and the original checked
     * Throwable is thrown unwrapped from a lambda that cannot declare it. The RuntimeException
     * return type only allows callers to write "throw sneakyThrow(th)". The method never returns
     * normally.
     */
    private static <T extends java.lang.Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        throw (T) t;
    }

}
