// Stand-in for androidx.work.ListenableWorker (WorkManager): the base of every worker and home of
// its Result. startWork() hands WorkManager a Single here, where the real class uses a future.
package androidx.work;

import android.content.Context;
import io.reactivex.rxjava3.core.Single;

public abstract class ListenableWorker {

    /**
     * Context and parameters are dropped here; the real class keeps them for
     * getApplicationContext() and getInputData().
     */
    protected ListenableWorker(Context context, WorkerParameters workerParams) {
    }

    /** Called by WorkManager on the main thread; the Single's value decides whether to retry. */
    public abstract Single<Result> startWork();

    /** What a run of the work ended with. */
    public static final class Result {
        private static final Result SUCCESS = new Result(false);
        private static final Result RETRY = new Result(true);

        final boolean retry;

        private Result(boolean retry) {
            this.retry = retry;
        }

        /** The work is done. */
        public static Result success() {
            return SUCCESS;
        }

        /** The work should run again after its backoff delay. */
        public static Result retry() {
            return RETRY;
        }
    }
}
