/*
 * Stand-in for AndroidX WorkManager, in process and in memory: enqueued work runs after its
 * initial delay on a background thread (constraints are not waited on), and its state, progress
 * and output can be read by tag until pruned. Work does not outlive the process.
 */
package androidx.work;

import android.content.Context;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * Unlike WorkManager, whose enqueue and cancelWorkById return an Operation, this stub's enqueue
 * and cancelWorkById return nothing.
 */
public class WorkManager
{
    private static WorkManager instance;

    private final Context appContext;
    private final Map<UUID, Entry> work = new LinkedHashMap<>();
    private final ScheduledExecutorService executor = Executors.newScheduledThreadPool(2, new ThreadFactory()
    {
        public Thread newThread(Runnable r)
        {
            Thread t = new Thread(r, "WorkManager stand-in");
            t.setDaemon(true);
            return t;
        }
    });

    private static final class Entry
    {
        final OneTimeWorkRequest request;
        WorkInfo.State state = WorkInfo.State.ENQUEUED;
        Data output = Data.EMPTY;
        Data progress = Data.EMPTY;
        ScheduledFuture<?> future;

        Entry(OneTimeWorkRequest request)
        {
            this.request = request;
        }
    }

    private WorkManager(Context appContext)
    {
        this.appContext = appContext;
    }

    public static synchronized WorkManager getInstance(Context context)
    {
        if (instance == null)
        {
            Context app = context.getApplicationContext();
            instance = new WorkManager(app != null ? app : context);
        }
        return instance;
    }

    public void enqueue(final OneTimeWorkRequest request)
    {
        final Entry entry = new Entry(request);
        synchronized (this)
        {
            work.put(request.id, entry);
            entry.future = executor.schedule(new Runnable()
            {
                public void run() { runWork(entry); }
            }, request.initialDelayMillis, TimeUnit.MILLISECONDS);
        }
    }

    private void runWork(Entry entry)
    {
        synchronized (this)
        {
            if (entry.state != WorkInfo.State.ENQUEUED)
            {
                return;
            }
            entry.state = WorkInfo.State.RUNNING;
        }
        WorkInfo.State end;
        Data output = Data.EMPTY;
        try
        {
            Constructor<? extends ListenableWorker> constructor = entry.request.workerClass.getConstructor(Context.class, WorkerParameters.class);
            ListenableWorker worker = constructor.newInstance(appContext, new WorkerParameters(entry.request.id, entry.request.inputData, entry.request.tags, this));
            ListenableWorker.Result result = worker.runWork();
            end = result != null && result.isSuccess() ? WorkInfo.State.SUCCEEDED : WorkInfo.State.FAILED;
            if (result != null && result.getOutputData() != null)
            {
                output = result.getOutputData();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            end = WorkInfo.State.FAILED;
        }
        synchronized (this)
        {
            if (entry.state == WorkInfo.State.RUNNING)
            {
                entry.state = end;
                entry.output = output;
                entry.progress = Data.EMPTY;
            }
        }
    }

    synchronized void setProgress(UUID id, Data data)
    {
        Entry entry = work.get(id);
        if (entry != null)
        {
            entry.progress = data;
        }
    }

    public synchronized ListenableFuture<List<WorkInfo>> getWorkInfosByTag(String tag)
    {
        List<WorkInfo> infos = new ArrayList<>();
        for (Entry entry : work.values())
        {
            if (entry.request.tags.contains(tag))
            {
                infos.add(new WorkInfo(entry.request.id, entry.state, entry.output, entry.progress, entry.request.tags));
            }
        }
        return Futures.immediateFuture(infos);
    }

    /** Work not yet running is cancelled; running work finishes. */
    public synchronized void cancelWorkById(UUID id)
    {
        Entry entry = work.get(id);
        if (entry != null && entry.state == WorkInfo.State.ENQUEUED)
        {
            entry.state = WorkInfo.State.CANCELLED;
            entry.future.cancel(false);
        }
    }

    /** Forgets finished work. */
    public synchronized void pruneWork()
    {
        for (Iterator<Entry> it = work.values().iterator(); it.hasNext(); )
        {
            if (it.next().state.isFinished())
            {
                it.remove();
            }
        }
    }
}
