package l;

import okhttp3.HttpUrl;
import okhttp3.Request;

/** Stand-in for OkHttp 3's Request under its obfuscated name; {@link a} is its Builder. */
public final class a0 {
    final Request request;

    a0(Request request) {
        this.request = request;
    }

    public HttpUrl g() {
        return request.url();
    }

    public static class a {
        final Request.Builder builder = new Request.Builder();

        public a b(String url) {
            builder.url(url);
            return this;
        }

        public a a(b0 body) {
            builder.post(body.body);
            return this;
        }

        public a b() {
            builder.get();
            return this;
        }

        public a0 a() {
            return new a0(builder.build());
        }
    }
}
