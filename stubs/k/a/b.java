package k.a;

import io.reactivex.Completable;
import io.reactivex.Scheduler;

/** Stand-in for RxJava 2's Completable under its obfuscated name: hands every call on to io.reactivex.Completable. */
public class b {
    final Completable completable;

    b(Completable completable) {
        this.completable = completable;
    }

    public static b a(k.a.w.a action) {
        return new b(Completable.fromAction(action::a));
    }

    public b b(Scheduler scheduler) {
        return new b(completable.subscribeOn(scheduler));
    }

    public b a(Scheduler scheduler) {
        return new b(completable.observeOn(scheduler));
    }

    public k.a.u.c a(k.a.w.a onComplete, k.a.w.d<? super Throwable> onError) {
        return k.a.u.c.of(completable.subscribe(onComplete::a, onError::a));
    }
}
