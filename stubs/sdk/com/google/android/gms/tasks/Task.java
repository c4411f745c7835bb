/*
 * Stand-in for Google Play services' Task: a finished result or failure. Stand-in services hand
 * back tasks that are already complete, so each listener runs as soon as it is added (on the
 * given executor when there is one).
 */
package com.google.android.gms.tasks;

import android.app.Activity;

import java.util.concurrent.Executor;

public class Task<TResult>
{
    private final TResult result;
    private final Exception exception;

    Task(TResult result, Exception exception)
    {
        this.result = result;
        this.exception = exception;
    }

    public boolean isComplete() { return true; }

    public boolean isSuccessful() { return exception == null; }

    public Exception getException() { return exception; }

    /** Like the real task, a failed one throws its failure wrapped in a RuntimeExecutionException. */
    public TResult getResult()
    {
        if (exception != null)
        {
            throw new RuntimeExecutionException(exception);
        }
        return result;
    }

    public Task<TResult> addOnCompleteListener(final OnCompleteListener<TResult> listener)
    {
        listener.onComplete(this);
        return this;
    }

    public Task<TResult> addOnCompleteListener(Activity activity, OnCompleteListener<TResult> listener)
    {
        return addOnCompleteListener(listener);
    }

    public Task<TResult> addOnCompleteListener(Executor executor, final OnCompleteListener<TResult> listener)
    {
        final Task<TResult> task = this;
        executor.execute(new Runnable()
        {
            public void run() { listener.onComplete(task); }
        });
        return this;
    }

    public Task<TResult> addOnSuccessListener(OnSuccessListener<? super TResult> listener)
    {
        if (exception == null)
        {
            listener.onSuccess(result);
        }
        return this;
    }

    public Task<TResult> addOnSuccessListener(Activity activity, OnSuccessListener<? super TResult> listener)
    {
        return addOnSuccessListener(listener);
    }

    public Task<TResult> addOnFailureListener(OnFailureListener listener)
    {
        if (exception != null)
        {
            listener.onFailure(exception);
        }
        return this;
    }

    public Task<TResult> addOnFailureListener(Activity activity, OnFailureListener listener)
    {
        return addOnFailureListener(listener);
    }

    public Task<TResult> addOnFailureListener(Executor executor, final OnFailureListener listener)
    {
        if (exception != null)
        {
            final Exception e = exception;
            executor.execute(new Runnable()
            {
                public void run() { listener.onFailure(e); }
            });
        }
        return this;
    }

    /**
     * Runs the continuation on the executor; the returned task finishes with its value or with
     * what it threw. The caller gets the new task once the continuation has run.
     */
    public <TContinuationResult> Task<TContinuationResult> continueWith(Executor executor, final Continuation<TResult, TContinuationResult> continuation)
    {
        final Task<TResult> task = this;
        final Object[] outcome = new Object[2];
        final java.util.concurrent.CountDownLatch done = new java.util.concurrent.CountDownLatch(1);
        executor.execute(new Runnable()
        {
            public void run()
            {
                try
                {
                    outcome[0] = continuation.then(task);
                }
                catch (Exception e)
                {
                    outcome[1] = e;
                }
                finally
                {
                    done.countDown();
                }
            }
        });
        try
        {
            done.await();
        }
        catch (InterruptedException e)
        {
            Thread.currentThread().interrupt();
            return new Task<>(null, e);
        }
        @SuppressWarnings("unchecked")
        TContinuationResult value = (TContinuationResult) outcome[0];
        return new Task<>(value, (Exception) outcome[1]);
    }
}
