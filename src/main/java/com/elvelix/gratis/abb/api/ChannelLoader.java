package com.elvelix.gratis.abb.api;

import com.elvelix.gratis.abb.AppContainer;
import com.elvelix.gratis.abb.player.download.progress.ProgressListener;
import com.elvelix.gratis.abb.util.AppUtils;

import org.json.JSONObject;

/** Client of the app's API: stream requests and download reports. */
public class ChannelLoader {
    private static final ChannelLoader instance = new ChannelLoader();

    public static ChannelLoader getInstance() {
        return instance;
    }

    /** Asks the API until it answers something other than "wait"; each answer is emitted, the last one holds the url. */
    public static k.a.f<ChannelPage.ProgressResponse> load(ChannelPage page, ProgressListener listener) {
        return new k.a.f<ChannelPage.ProgressResponse>() {
            @Override
            protected void b(n.c.b<? super ChannelPage.ProgressResponse> subscriber) {
                try {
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
                        listener.update(3, res.optInt("progress"));
                        subscriber.b(resp);
                        if (!resp.success || !resp.action.equals("wait")) break;
                        token = res.optString("token");
                        Thread.sleep(res.optInt("timeout") * 1000L);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                subscriber.a();
            }
        };
    }

    public k.a.b reportDownload(String packageName, String extractor, String id, String title, String thumbnail, String duration, String url, String uploader) {
        return k.a.b.a(() -> {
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
