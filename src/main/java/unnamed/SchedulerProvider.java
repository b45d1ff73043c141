package unnamed;

import android.os.Handler;
import android.os.Looper;

import io.reactivex.Scheduler;
import io.reactivex.schedulers.Schedulers;

/**
 * RxJava schedulers for the app.
 */
public class SchedulerProvider {
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());
    private static final Scheduler MAIN = Schedulers.from(MAIN_HANDLER::post);

    /** Runs work on the Android main thread. */
    public static Scheduler main() {
        return MAIN;
    }
}
