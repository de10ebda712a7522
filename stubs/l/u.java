package l;

import java.io.IOException;

/** Stand-in for OkHttp 3's Interceptor under its obfuscated name; {@link a} is its Chain. */
public interface u {
    c0 a(a chain) throws IOException;

    interface a {
        a0 e();

        c0 a(a0 request) throws IOException;
    }
}
