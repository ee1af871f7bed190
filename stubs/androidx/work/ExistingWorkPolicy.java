// Stand-in for androidx.work.ExistingWorkPolicy (WorkManager): only the policy the SDK uses.
package androidx.work;

/**
 * Only REPLACE; WorkManager also has KEEP and APPEND.
 */
public enum ExistingWorkPolicy {
    /** New work drops the pending (not yet started) work of the same unique name. */
    REPLACE
}
