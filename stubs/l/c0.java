package l;

import okhttp3.Response;

/** Stand-in for OkHttp 3's Response under its obfuscated name. */
public final class c0 {
    final Response response;

    c0(Response response) {
        this.response = response;
    }

    public d0 d() {
        return response.body() == null ? null : new d0(response.body());
    }
}
