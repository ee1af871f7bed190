// Stand-in for androidx.work.WorkerParameters (WorkManager): handed to each worker's constructor;
// the SDK's workers only pass it on, so it carries nothing.
package androidx.work;

public final class WorkerParameters {
    WorkerParameters() {
    }
}
