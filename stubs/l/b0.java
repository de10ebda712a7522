package l;

import okhttp3.RequestBody;

/** Stand-in for OkHttp 3's RequestBody under its obfuscated name. */
public final class b0 {
    final RequestBody body;

    private b0(RequestBody body) {
        this.body = body;
    }

    public static b0 a(v type, String content) {
        return new b0(RequestBody.create(type.type, content));
    }
}
