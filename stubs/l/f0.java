package l;

import okhttp3.TlsVersion;

/** Stand-in for OkHttp 3's TlsVersion under its obfuscated name. */
public enum f0 {
    TLS_1_2(TlsVersion.TLS_1_2), TLS_1_1(TlsVersion.TLS_1_1), TLS_1_0(TlsVersion.TLS_1_0);

    final TlsVersion version;

    f0(TlsVersion version) {
        this.version = version;
    }
}
