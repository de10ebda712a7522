package l;

import okhttp3.MediaType;

/** Stand-in for OkHttp 3's MediaType under its obfuscated name. */
public final class v {
    final MediaType type;

    private v(MediaType type) {
        this.type = type;
    }

    public static v a(String type) {
        return new v(MediaType.get(type));
    }
}
