package com.elvelix.gratis.abb.util;

import com.elvelix.gratis.audiosource.AudioSourceManager;

import org.json.JSONObject;

import java.io.IOException;

public class AppUtils {

    /** GETs url, or POSTs body as JSON when it is given, and gives the reply's text. */
    public static String fetch(String url, JSONObject body) throws IOException {
        l.a0.a request = new l.a0.a();
        request.b(url);
        if (body != null) request.a(l.b0.a(l.v.a("application/json; charset=utf-8"), body.toString()));
        try (l.d0 reply = AudioSourceManager.createHttpClient(false).a(request.a()).d().d()) {
            return reply.i();
        }
    }
}
