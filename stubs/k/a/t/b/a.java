package k.a.t.b;

import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;

/** Stand-in for RxAndroid's AndroidSchedulers under its obfuscated name. */
public final class a {
    public static Scheduler a() {
        return AndroidSchedulers.mainThread();
    }
}
