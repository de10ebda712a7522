package l;

import okhttp3.CipherSuite;
import okhttp3.ConnectionSpec;
import okhttp3.TlsVersion;

/** Stand-in for OkHttp 3's ConnectionSpec under its obfuscated name: h is MODERN_TLS, i is CLEARTEXT. */
public class k_2 {
    public static final k_2 h = new k_2(ConnectionSpec.MODERN_TLS);
    public static final k_2 i = new k_2(ConnectionSpec.CLEARTEXT);

    final ConnectionSpec spec;

    k_2(ConnectionSpec spec) {
        this.spec = spec;
    }

    /** ConnectionSpec.Builder. */
    public static class a {
        final ConnectionSpec.Builder builder;

        public a(k_2 spec) {
            builder = new ConnectionSpec.Builder(spec.spec);
        }

        public a a(boolean supportsTlsExtensions) {
            builder.supportsTlsExtensions(supportsTlsExtensions);
            return this;
        }

        public a a(f0... versions) {
            TlsVersion[] real = new TlsVersion[versions.length];
            for (int n = 0; n < versions.length; n++) real[n] = versions[n].version;
            builder.tlsVersions(real);
            return this;
        }

        public a a(h_2... suites) {
            CipherSuite[] real = new CipherSuite[suites.length];
            for (int n = 0; n < suites.length; n++) real[n] = suites[n].suite;
            builder.cipherSuites(real);
            return this;
        }

        public k_2 a() {
            return new k_2(builder.build());
        }
    }
}
