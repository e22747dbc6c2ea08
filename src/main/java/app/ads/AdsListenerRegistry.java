/*
 * Shared static state used by UnityAdsBroadcaster: weakly held listeners that receive forwarded ad
 * callbacks, and tasks queued to run on the next ready callback.
 */
package app.ads;

import com.unity3d.ads.IUnityAdsListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class AdsListenerRegistry {
    public static LinkedList<Runnable> pendingTasks = new LinkedList<>();
    public static List<WeakReference<IUnityAdsListener>> listeners = new ArrayList<>();
}
