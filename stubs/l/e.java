package l;

import java.io.IOException;

import okhttp3.Call;

/** Stand-in for OkHttp 3's Call under its obfuscated name. */
public class e {
    final Call call;

    e(Call call) {
        this.call = call;
    }

    public c0 d() throws IOException {
        return new c0(call.execute());
    }
}
