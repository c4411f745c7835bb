/* Stand-in for AndroidX WorkManager's WorkerParameters: what a worker is made with. */
package androidx.work;

import java.util.Set;
import java.util.UUID;

public final class WorkerParameters
{
    final UUID id;
    final Data inputData;
    final Set<String> tags;
    final WorkManager workManager;

    WorkerParameters(UUID id, Data inputData, Set<String> tags, WorkManager workManager)
    {
        this.id = id;
        this.inputData = inputData;
        this.tags = tags;
        this.workManager = workManager;
    }
}
