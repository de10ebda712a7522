package k.a.a0;

import io.reactivex.Scheduler;
import io.reactivex.schedulers.Schedulers;

/** Stand-in for RxJava 2's Schedulers under its obfuscated name. */
public final class a {
    public static Scheduler b() {
        return Schedulers.io();
    }
}
