package l;

import java.util.ArrayList;
import java.util.List;

import okhttp3.ConnectionSpec;
import okhttp3.OkHttpClient;

/** Stand-in for OkHttp 3's OkHttpClient under its obfuscated name: hands on to okhttp3.OkHttpClient. */
public class x {
    final OkHttpClient client;

    x(OkHttpClient client) {
        this.client = client;
    }

    public e a(a0 request) {
        return new e(client.newCall(request.request));
    }

    /** OkHttpClient.Builder. */
    public static class b {
        final OkHttpClient.Builder builder = new OkHttpClient.Builder();

        public b a(List<k_2> specs) {
            List<ConnectionSpec> real = new ArrayList<>();
            for (k_2 spec : specs) real.add(spec.spec);
            builder.connectionSpecs(real);
            return this;
        }

        public b a(l.h0.a logging) {
            builder.addInterceptor(logging.logging);
            return this;
        }

        public b b(u interceptor) {
            builder.addNetworkInterceptor(chain -> interceptor.a(new u.a() {
                @Override
                public a0 e() {
                    return new a0(chain.request());
                }

                @Override
                public c0 a(a0 request) throws java.io.IOException {
                    return new c0(chain.proceed(request.request));
                }
            }).response);
            return this;
        }

        public x a() {
            return new x(builder.build());
        }
    }
}
