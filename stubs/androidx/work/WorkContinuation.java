// Stand-in for androidx.work.WorkContinuation (WorkManager): a unique work waiting for enqueue().
package androidx.work;

public final class WorkContinuation {
    private final WorkManager workManager;
    private final String uniqueWorkName;
    private final OneTimeWorkRequest request;

    WorkContinuation(WorkManager workManager, String uniqueWorkName, OneTimeWorkRequest request) {
        this.workManager = workManager;
        this.uniqueWorkName = uniqueWorkName;
        this.request = request;
    }

    /**
     * Unlike WorkManager's, enqueue() here returns no Operation.
     */
    public void enqueue() {
        workManager.enqueueUnique(uniqueWorkName, request);
    }
}
