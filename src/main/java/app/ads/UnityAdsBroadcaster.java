/*
 * Passes each Unity Ads callback on to every listener in AdsListenerRegistry.listeners whose weak
 * reference still holds a target. Each callback walks a copy of the list, so a listener can
 * register or unregister during dispatch without breaking the loop. The ready callback also drains
 * AdsListenerRegistry.pendingTasks after the listeners have been notified.
 */
package app.ads;

import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public final class UnityAdsBroadcaster implements IUnityAdsListener {
    @Override
    public void onUnityAdsError(UnityAds.UnityAdsError unityAdsError, String s) {
        // Copying first avoids a ConcurrentModificationException if a listener changes the
        // registry while it is being called. The same pattern repeats in every callback.
        ArrayList<WeakReference<IUnityAdsListener>> listenerItems =
                new ArrayList<>(AdsListenerRegistry.listeners);
        for (WeakReference<IUnityAdsListener> ref : listenerItems) {
            IUnityAdsListener listener = ref.get();
            // Cleared references are skipped here but stay in the registry list.
            if (listener != null) {
                listener.onUnityAdsError(unityAdsError, s);
            }
        }
    }

    @Override
    public void onUnityAdsFinish(String s, UnityAds.FinishState finishState) {
        ArrayList<WeakReference<IUnityAdsListener>> listenerItems =
                new ArrayList<>(AdsListenerRegistry.listeners);
        for (WeakReference<IUnityAdsListener> ref : listenerItems) {
            IUnityAdsListener listener = ref.get();
            if (listener != null) {
                listener.onUnityAdsFinish(s, finishState);
            }
        }
    }

    @Override
    public void onUnityAdsReady(String s) {
        ArrayList<WeakReference<IUnityAdsListener>> listenerItems =
                new ArrayList<>(AdsListenerRegistry.listeners);
        for (WeakReference<IUnityAdsListener> ref : listenerItems) {
            IUnityAdsListener listener = ref.get();
            if (listener != null) {
                listener.onUnityAdsReady(s);
            }
        }

        // take loading tasks executes
        Runnable task;
        // poll removes each task before running it, so every queued task runs at most once. A task
        // queued by a running task is also run before this loop ends.
        while ((task = AdsListenerRegistry.pendingTasks.poll()) != null) {
            task.run();
        }
    }

    @Override
    public void onUnityAdsStart(String s) {
        ArrayList<WeakReference<IUnityAdsListener>> listenerItems =
                new ArrayList<>(AdsListenerRegistry.listeners);
        for (WeakReference<IUnityAdsListener> ref : listenerItems) {
            IUnityAdsListener listener = ref.get();
            if (listener != null) {
                listener.onUnityAdsStart(s);
            }
        }
    }
}
