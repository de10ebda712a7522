package k.a.w;

/** Stand-in for RxJava 2's Action under its obfuscated name. */
public interface a {
    void a() throws Exception;
}
