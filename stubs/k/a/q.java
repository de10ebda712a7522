package k.a;

import io.reactivex.Scheduler;
import io.reactivex.Single;

import java.util.concurrent.Callable;

/** Stand-in for RxJava 2's Single under its obfuscated name: hands every call on to io.reactivex.Single. */
public class q<T> implements s<T> {
    final Single<T> single;

    q(Single<T> single) {
        this.single = single;
    }

    public static <T> q<T> a(T item) {
        return new q<>(Single.just(item));
    }

    public static <T> q<T> a(Callable<? extends T> callable) {
        return new q<>(Single.fromCallable(callable));
    }

    public static <T> q<T> a(f<T> flowable) {
        return new q<>(Single.fromPublisher(flowable.flowable));
    }

    @SuppressWarnings("unchecked")
    public <R> q<R> a(k.a.w.e<? super T, ? extends s<? extends R>> mapper) {
        return new q<>(single.flatMap(t -> ((q<R>) mapper.a(t)).single));
    }

    public <R> q<R> b(k.a.w.e<? super T, ? extends R> mapper) {
        return new q<>(single.map(mapper::a));
    }

    public q<T> c(k.a.w.e<? super Throwable, ? extends T> mapper) {
        return new q<>(single.onErrorReturn(mapper::a));
    }

    public q<T> b(Scheduler scheduler) {
        return new q<>(single.subscribeOn(scheduler));
    }

    public q<T> a(Scheduler scheduler) {
        return new q<>(single.observeOn(scheduler));
    }

    public f<T> a(k.a.w.c stop) {
        return new f<T>(single.repeatUntil(stop::a)) {
            @Override
            protected void b(n.c.b<? super T> subscriber) {
            }
        };
    }

    public T a() {
        return single.blockingGet();
    }

    public k.a.u.c a(k.a.w.d<? super T> onSuccess, k.a.w.d<? super Throwable> onError) {
        return k.a.u.c.of(single.subscribe(onSuccess::a, onError::a));
    }
}
