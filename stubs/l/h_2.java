package l;

import okhttp3.CipherSuite;

/** Stand-in for OkHttp 3's CipherSuite under its obfuscated name: TLS 1.2 suites that the JDK here offers. */
public final class h_2 {
    public static final h_2 s = new h_2(CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_128_GCM_SHA256);
    public static final h_2 x = new h_2(CipherSuite.TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256);
    public static final h_2 u = new h_2(CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_256_GCM_SHA384);
    public static final h_2 l = new h_2(CipherSuite.TLS_ECDHE_RSA_WITH_AES_256_GCM_SHA384);
    public static final h_2 o = new h_2(CipherSuite.TLS_ECDHE_ECDSA_WITH_CHACHA20_POLY1305_SHA256);
    public static final h_2 n = new h_2(CipherSuite.TLS_ECDHE_RSA_WITH_CHACHA20_POLY1305_SHA256);
    public static final h_2 q = new h_2(CipherSuite.TLS_ECDHE_RSA_WITH_AES_128_CBC_SHA);
    public static final h_2 r = new h_2(CipherSuite.TLS_ECDHE_RSA_WITH_AES_256_CBC_SHA);
    public static final h_2 m = new h_2(CipherSuite.TLS_RSA_WITH_AES_128_GCM_SHA256);
    public static final h_2 p = new h_2(CipherSuite.TLS_RSA_WITH_AES_256_GCM_SHA384);
    public static final h_2 g = new h_2(CipherSuite.TLS_RSA_WITH_AES_128_CBC_SHA);
    public static final h_2 f = new h_2(CipherSuite.TLS_RSA_WITH_AES_256_CBC_SHA);
    public static final h_2 i = new h_2(CipherSuite.TLS_RSA_WITH_3DES_EDE_CBC_SHA);

    final CipherSuite suite;

    private h_2(CipherSuite suite) {
        this.suite = suite;
    }
}
