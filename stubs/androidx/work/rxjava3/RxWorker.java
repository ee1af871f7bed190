// Stand-in for androidx.work.rxjava3.RxWorker (WorkManager RxJava 3): a worker whose work is a Single.
package androidx.work.rxjava3;

import android.content.Context;
import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;
import io.reactivex.rxjava3.core.Scheduler;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.schedulers.Schedulers;

public abstract class RxWorker extends ListenableWorker {

    public RxWorker(Context appContext, WorkerParameters workerParams) {
        super(appContext, workerParams);
    }

    /** The work to do; built on the main thread, subscribed on getBackgroundScheduler(). */
    public abstract Single<Result> createWork();

    /** Where createWork()'s Single is subscribed. */
    protected Scheduler getBackgroundScheduler() {
        // WorkManager's RxWorker uses the worker's background executor here; this stub uses
        // Schedulers.io().
        return Schedulers.io();
    }

    @Override
    public final Single<Result> startWork() {
        return createWork().subscribeOn(getBackgroundScheduler());
    }
}
