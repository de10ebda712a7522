package k.a;

/** Stand-in for RxJava 2's SingleSource under its obfuscated name; {@link q} is the one kind there is. */
public interface s<T> {
}
