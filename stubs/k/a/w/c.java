package k.a.w;

/** Stand-in for RxJava 2's BooleanSupplier under its obfuscated name. */
public interface c {
    boolean a() throws Exception;
}
