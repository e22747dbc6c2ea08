/*
 * Handler bound to the given Looper, or to the current thread's when built with no argument, that
 * passes every message through the normal Handler dispatch unchanged.
 */
package com.google.android.gms.internal.tasks;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public final class zzb extends Handler {
    private static zza zza;

    public zzb() {
    }

    public zzb(Looper looper) {
        super(looper);
    }

    @Override
    public final void dispatchMessage(Message message) {
        super.dispatchMessage(message);
    }
}
