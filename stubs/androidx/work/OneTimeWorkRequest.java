// Stand-in for androidx.work.OneTimeWorkRequest (WorkManager): which worker to run, after what
// delay, and how long to wait before a retry.
package androidx.work;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public final class OneTimeWorkRequest {
    /** Used when the request sets no backoff: 30 seconds, exponential. */
    static final long DEFAULT_BACKOFF_MILLIS = 30_000L;

    final Class<? extends ListenableWorker> workerClass;
    final Set<String> tags;
    final long initialDelayMillis;
    final long backoffDelayMillis;

    private OneTimeWorkRequest(Builder builder) {
        workerClass = builder.workerClass;
        tags = builder.tags;
        initialDelayMillis = builder.initialDelayMillis;
        backoffDelayMillis = builder.backoffDelayMillis;
    }

    public static final class Builder {
        private final Class<? extends ListenableWorker> workerClass;
        private final Set<String> tags = new LinkedHashSet<>();
        private long initialDelayMillis = 0L;
        private long backoffDelayMillis = DEFAULT_BACKOFF_MILLIS;

        public Builder(Class<? extends ListenableWorker> workerClass) {
            this.workerClass = workerClass;
        }

        /** Tags only label the work; nothing here looks work up by tag. */
        public Builder addTag(String tag) {
            tags.add(tag);
            return this;
        }

        public Builder setInitialDelay(long duration, TimeUnit timeUnit) {
            initialDelayMillis = timeUnit.toMillis(duration);
            return this;
        }

        /** EXPONENTIAL is the only policy, so only the delay is kept. */
        public Builder setBackoffCriteria(BackoffPolicy backoffPolicy, long backoffDelay, TimeUnit timeUnit) {
            // Any delay is kept as given, whereas WorkManager clamps the backoff delay to between
            // 10 seconds and 5 hours.
            backoffDelayMillis = timeUnit.toMillis(backoffDelay);
            return this;
        }

        public OneTimeWorkRequest build() {
            return new OneTimeWorkRequest(this);
        }
    }
}
