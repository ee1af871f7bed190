// Stand-in for androidx.work.BackoffPolicy (WorkManager): only the policy the SDK uses.
package androidx.work;

/**
 * Only EXPONENTIAL; WorkManager also has LINEAR.
 */
public enum BackoffPolicy {
    /** The n-th retry waits backoffDelay * 2^(n-1). */
    EXPONENTIAL
}
