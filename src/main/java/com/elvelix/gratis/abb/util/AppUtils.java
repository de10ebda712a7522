package com.elvelix.gratis.abb.util;

import com.elvelix.gratis.audiosource.AudioSourceManager;

import org.json.JSONObject;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

public class AppUtils {

    /** GETs url, or POSTs body as JSON when it is given, and gives the reply's text. */
    public static String fetch(String url, JSONObject body) throws IOException {
        Request.Builder request = new Request.Builder();
        request.url(url);
        // Without a body the builder stays a GET.
        if (body != null) request.post(RequestBody.create(MediaType.get("application/json; charset=utf-8"), body.toString()));
        // The try closes the body, which hands the connection back once the text is read. Any HTTP
        // status returns its body text; only a failed call throws.
        try (ResponseBody reply = AudioSourceManager.createHttpClient(false).newCall(request.build()).execute().body()) {
            return reply.string();
        }
    }
}
