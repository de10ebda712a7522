package l.h0;

import okhttp3.logging.HttpLoggingInterceptor;

/** Stand-in for OkHttp 3's HttpLoggingInterceptor under its obfuscated name; {@link a_2} is its Level. */
public class a {
    public final HttpLoggingInterceptor logging = new HttpLoggingInterceptor();

    public enum a_2 {
        BODY
    }

    public void a(a_2 level) {
        logging.setLevel(HttpLoggingInterceptor.Level.valueOf(level.name()));
    }
}
