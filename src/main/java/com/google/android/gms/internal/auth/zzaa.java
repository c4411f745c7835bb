package com.google.android.gms.internal.auth;

import android.os.Bundle;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.TaskCompletionSource;

/**
 * Holds the completion source so that the status and bundle given to zzb are passed on together
 * with it.
 */
final class zzaa extends zzj {
    final TaskCompletionSource zza;

    zzaa(zzab h, TaskCompletionSource tcs) {
        super();
        this.zza = tcs;
        return;
    }

    @Override
    public final void zzb(Status status, Bundle b) {
        zzab.access$16500(status, b, this.zza);
        return;
    }
}
