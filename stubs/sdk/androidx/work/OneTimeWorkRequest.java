/* Stand-in for AndroidX WorkManager's OneTimeWorkRequest: worker class, input, tags, constraints and delay. */
package androidx.work;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

/**
 * Requests here reach their id only inside the package, while WorkManager's requests expose it
 * through the public getId().
 */
public final class OneTimeWorkRequest
{
    final UUID id = UUID.randomUUID();
    final Class<? extends ListenableWorker> workerClass;
    final Data inputData;
    final Set<String> tags;
    final Constraints constraints;
    final long initialDelayMillis;

    private OneTimeWorkRequest(Builder builder)
    {
        workerClass = builder.workerClass;
        inputData = builder.inputData;
        tags = new LinkedHashSet<>(builder.tags);
        constraints = builder.constraints;
        initialDelayMillis = builder.initialDelayMillis;
    }

    public static final class Builder
    {
        private final Class<? extends ListenableWorker> workerClass;
        private Data inputData = Data.EMPTY;
        private final Set<String> tags = new LinkedHashSet<>();
        private Constraints constraints = new Constraints.Builder().build();
        private long initialDelayMillis;

        public Builder(Class<? extends ListenableWorker> workerClass)
        {
            this.workerClass = workerClass;
            tags.add(workerClass.getName());
        }

        public Builder setInputData(Data inputData)
        {
            this.inputData = inputData;
            return this;
        }

        public Builder addTag(String tag)
        {
            tags.add(tag);
            return this;
        }

        public Builder setConstraints(Constraints constraints)
        {
            this.constraints = constraints;
            return this;
        }

        public Builder setInitialDelay(long duration, TimeUnit timeUnit)
        {
            initialDelayMillis = timeUnit.toMillis(duration);
            return this;
        }

        public OneTimeWorkRequest build()
        {
            return new OneTimeWorkRequest(this);
        }
    }
}
