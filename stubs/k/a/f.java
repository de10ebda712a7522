package k.a;

import io.reactivex.Flowable;
import io.reactivex.internal.subscriptions.BooleanSubscription;

/** Stand-in for RxJava 2's Flowable under its obfuscated name: {@link #b} is subscribeActual, run by a real io.reactivex.Flowable. */
public abstract class f<T> {
    final Flowable<T> flowable;

    protected f() {
        flowable = Flowable.unsafeCreate(subscriber -> {
            subscriber.onSubscribe(new BooleanSubscription());
            b(new n.c.b<T>() {
                @Override
                public void b(T item) {
                    subscriber.onNext(item);
                }

                @Override
                public void a() {
                    subscriber.onComplete();
                }

                @Override
                public void a(Throwable error) {
                    subscriber.onError(error);
                }
            });
        });
    }

    f(Flowable<T> flowable) {
        this.flowable = flowable;
    }

    protected abstract void b(n.c.b<? super T> subscriber);

    public q<T> a() {
        return new q<>(flowable.lastOrError());
    }
}
