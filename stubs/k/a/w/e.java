package k.a.w;

/** Stand-in for RxJava 2's Function under its obfuscated name. */
public interface e<T, R> {
    R a(T t) throws Exception;
}
