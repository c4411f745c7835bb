/* Stand-in for AndroidX WorkManager's WorkInfo: a snapshot of one piece of work. */
package androidx.work;

import java.util.Set;
import java.util.UUID;

/**
 * Tags are stored but never handed out here, whereas WorkManager's WorkInfo offers getTags().
 */
public final class WorkInfo
{
    public enum State
    {
        ENQUEUED,
        RUNNING,
        SUCCEEDED,
        FAILED,
        BLOCKED,
        CANCELLED;

        public boolean isFinished()
        {
            return this == SUCCEEDED || this == FAILED || this == CANCELLED;
        }
    }

    private final UUID id;
    private final State state;
    private final Data outputData;
    private final Data progress;
    private final Set<String> tags;

    WorkInfo(UUID id, State state, Data outputData, Data progress, Set<String> tags)
    {
        this.id = id;
        this.state = state;
        this.outputData = outputData;
        this.progress = progress;
        this.tags = tags;
    }

    public UUID getId() { return id; }

    public State getState() { return state; }

    public Data getOutputData() { return outputData; }

    public Data getProgress() { return progress; }
}
