/* Stand-in for AndroidX WorkManager's ListenableWorker: a worker's inputs, progress and result. */
package androidx.work;

import android.content.Context;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;

import java.util.Set;
import java.util.UUID;

/**
 * WorkManager calls a worker's public startWork, which returns a future; this stub runs the
 * package-private runWork below and waits for its result.
 */
public abstract class ListenableWorker
{
    private final Context appContext;
    private final WorkerParameters params;

    public ListenableWorker(Context appContext, WorkerParameters params)
    {
        this.appContext = appContext;
        this.params = params;
    }

    public final UUID getId() { return params.id; }

    public final Data getInputData() { return params.inputData; }

    public final Set<String> getTags() { return params.tags; }

    public ListenableFuture<Void> setProgressAsync(Data data)
    {
        params.workManager.setProgress(params.id, data);
        return Futures.immediateVoidFuture();
    }

    public void onStopped() {}

    abstract Result runWork();

    public abstract static class Result
    {
        private final Data outputData;
        private final boolean succeeded;

        Result(Data outputData, boolean succeeded)
        {
            this.outputData = outputData;
            this.succeeded = succeeded;
        }

        Data getOutputData() { return outputData; }

        boolean isSuccess() { return succeeded; }

        public static Result success(Data outputData)
        {
            return new Result(outputData, true) {};
        }
    }
}
