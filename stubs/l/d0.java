package l;

import java.io.IOException;
import java.io.InputStream;

import okhttp3.ResponseBody;

/** Stand-in for OkHttp 3's ResponseBody under its obfuscated name. */
public final class d0 implements java.io.Closeable {
    final ResponseBody body;

    d0(ResponseBody body) {
        this.body = body;
    }

    public String i() throws IOException {
        return body.string();
    }

    public long e() {
        return body.contentLength();
    }

    public InputStream a() {
        return body.byteStream();
    }

    @Override
    public void close() {
        body.close();
    }
}
