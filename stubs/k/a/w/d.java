package k.a.w;

/** Stand-in for RxJava 2's Consumer under its obfuscated name. */
public interface d<T> {
    void a(T t) throws Exception;
}
