package n.c;

/** Stand-in for Reactive Streams' Subscriber under its obfuscated name: b is onNext, a() is onComplete, a(Throwable) is onError. */
public interface b<T> {
    void b(T item);

    void a();

    void a(Throwable error);
}
