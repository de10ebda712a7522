package k.a.u;

import io.reactivex.disposables.Disposable;

/** Stand-in for RxJava 2's Disposable under its obfuscated name. */
public interface c {
    boolean isDisposed();

    void dispose();

    static c of(Disposable disposable) {
        return new c() {
            @Override
            public boolean isDisposed() {
                return disposable.isDisposed();
            }

            @Override
            public void dispose() {
                disposable.dispose();
            }
        };
    }
}
