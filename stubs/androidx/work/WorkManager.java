// Stand-in for androidx.work.WorkManager: runs unique one-time work in this process. Work is
// timed on the main Looper (so Robolectric's ShadowLooper.idleFor moves it on); each run creates
// the worker, subscribes its Single and, back on the main Looper, retries it after the backoff
// when the result is retry(). Nothing survives the process.
package androidx.work;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import io.reactivex.rxjava3.core.Single;
import java.util.HashMap;
import java.util.Map;

public final class WorkManager {
    private static final String TAG = "WorkManager";
    private static final long MAX_BACKOFF_MILLIS = 5 * 60 * 60 * 1000L;

    private static WorkManager instance;

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** The current work of each unique name, from enqueue until it ends. */
    private final Map<String, Work> uniqueWork = new HashMap<>();

    private WorkManager(Context context) {
        this.context = context;
    }

    /** One instance per application (a new application, as in each Robolectric test, gets a new one). */
    public static synchronized WorkManager getInstance(Context context) {
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (instance == null || instance.context != appContext) {
            instance = new WorkManager(appContext);
        }
        return instance;
    }

    /** REPLACE is the only policy. */
    public WorkContinuation beginUniqueWork(String uniqueWorkName, ExistingWorkPolicy existingWorkPolicy,
                                            OneTimeWorkRequest work) {
        // The policy argument is never read, so every call replaces. WorkManager keeps the
        // existing work under KEEP and chains onto it under APPEND.
        return new WorkContinuation(this, uniqueWorkName, work);
    }

    /**
     * Drops the waiting run of the work already under this name; one already running finishes,
     * but is not retried.
     */
    synchronized void enqueueUnique(String uniqueWorkName, OneTimeWorkRequest request) {
        Work old = uniqueWork.get(uniqueWorkName);
        if (old != null) {
            mainHandler.removeCallbacks(old);
        }
        Work work = new Work(uniqueWorkName, request);
        uniqueWork.put(uniqueWorkName, work);
        mainHandler.postDelayed(work, request.initialDelayMillis);
    }

    /** Called on the main Looper when a run ends; result is null when it failed. */
    private synchronized void runEnded(Work work, ListenableWorker.Result result) {
        if (uniqueWork.get(work.name) != work) {
            return; // replaced meanwhile
        }
        if (result != null && result.retry) {
            work.retries++;
            long delay = work.request.backoffDelayMillis << Math.min(work.retries - 1, 30);
            mainHandler.postDelayed(work, Math.min(delay, MAX_BACKOFF_MILLIS));
        } else {
            uniqueWork.remove(work.name);
        }
    }

    /** One unique work; each run() is one attempt. */
    private final class Work implements Runnable {
        final String name;
        final OneTimeWorkRequest request;
        int retries = 0;

        Work(String name, OneTimeWorkRequest request) {
            this.name = name;
            this.request = request;
        }

        @Override
        public void run() {
            Single<ListenableWorker.Result> result;
            try {
                ListenableWorker worker = request.workerClass
                        .getDeclaredConstructor(Context.class, WorkerParameters.class)
                        .newInstance(context, new WorkerParameters());
                result = worker.startWork();
            } catch (Exception e) {
                Log.e(TAG, "Work " + name + " failed to start", e);
                runEnded(this, null);
                return;
            }
            result.subscribe(
                    value -> mainHandler.post(() -> runEnded(this, value)),
                    error -> {
                        Log.e(TAG, "Work " + name + " failed", error);
                        mainHandler.post(() -> runEnded(this, null));
                    });
        }
    }
}
