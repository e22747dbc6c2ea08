/*
 * Tests for TaskFuture, the app's async result holder, and for TaskExecutor. They check that
 * background work runs off the main thread and delivers on it, that then and FlatMapListener pass
 * values, failures and cancellation along a chain, and that listeners fire after completion even
 * when added late. They also cover get with and without a timeout, and the timeoutMillis deadline
 * measured on the main looper's clock. Because the test expects listeners not to fire until the
 * main looper runs, most steps call settle before asserting. A last test checks TextHelper's text
 * for a RecyclerView.
 */
package app.async;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.os.Looper;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.text.TextHelper;

import com.solsaza.magic.font.AppTestCase;
import com.solsaza.magic.font.base.FontApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

public class TaskFutureTest extends AppTestCase {

    /**
     * Doubles its input. A null input fails on unboxing with NullPointerException, which the then
     * test uses to show that a mapper's exception becomes the target's failure.
     */
    public static TaskFuture.Mapper<Integer, Integer> twice = new TaskFuture.Mapper<Integer, Integer>() {
        @Override
        public Integer apply(Integer value) {
            return value * 2;
        }
    };

    /**
     * Listener names in the order they fired. JUnit makes a new test instance for each test
     * method, so each test starts with an empty list.
     */
    public final List<String> heard = new ArrayList<>();

    public <T> TaskFuture.Listener<T> listener(final String name) {
        return new TaskFuture.Listener<T>() {
            @Override
            public void onComplete(TaskFuture<T> future) {
                heard.add(name);
            }
        };
    }

    @Test
    public void backgroundTaskRunsOffTheMainThreadAndDeliversOnIt() {
        final Thread[] threads = new Thread[2];
        final String[] delivered = {null};
        // With param "x", doInBackground returns "done x". Each callback records its thread, so
        // the test can compare them with the main looper's thread.
        TaskExecutor.getInstance().executeTask("x", new BackgroundTask<String, String>() {
            @Override
            public String doInBackground(String param) {
                threads[0] = Thread.currentThread();
                return "done " + param;
            }

            @Override
            public void onPostExecute(String result) {
                threads[1] = Thread.currentThread();
                delivered[0] = result;
            }
        });
        // The result has to cross back to the main looper, so settle drains both the worker and
        // the looper before the assertions.
        settle();
        assertEquals("done x", delivered[0]);
        assertNotSame(Looper.getMainLooper().getThread(), threads[0]);
        assertEquals(Looper.getMainLooper().getThread(), threads[1]);
    }

    @Test
    public void thenMapsTheValueAndCarriesFailureAndCancel() {
        TaskFuture<Integer> source = new TaskFuture<>();
        TaskFuture<Integer> mapped = new TaskFuture<>();
        // Chains source to mapped through twice, so 21 arrives as 42. The second setValue returns
        // false because the source has already completed.
        source.then(mapped, twice);
        source.setValue(21);
        assertFalse(source.setValue(1));
        settle();
        assertEquals(Integer.valueOf(42), mapped.value);

        TaskFuture<Integer> failing = new TaskFuture<>();
        TaskFuture<Integer> failed = new TaskFuture<>();
        failing.then(failed, twice);
        failing.setException(new IllegalStateException("no"));
        settle();
        assertEquals("no", failed.exception.getMessage());

        TaskFuture<Integer> throwing = new TaskFuture<>();
        TaskFuture<Integer> thrown = new TaskFuture<>();
        throwing.then(thrown, twice);
        // setValue(null) succeeds on the source itself. Only the mapping step throws, and that
        // NullPointerException ends up on the target.
        throwing.setValue(null);
        settle();
        assertTrue(thrown.exception instanceof NullPointerException);

        TaskFuture<Integer> cancelling = new TaskFuture<>();
        TaskFuture<Integer> cancelled = new TaskFuture<>();
        cancelling.then(cancelled, twice);
        // Only the first cancel reports success. The cancellation reaches the chained future,
        // which is then done but not successful.
        assertTrue(cancelling.cancel(true));
        assertFalse(cancelling.cancel(true));
        settle();
        assertTrue(cancelled.isCancelled());
        assertFalse(cancelled.isSuccessful());
    }

    @Test
    public void flatMapFollowsTheInnerTask() {
        final TaskFuture<Integer> inner = new TaskFuture<>();
        TaskFuture<Integer> outer = new TaskFuture<>();
        TaskFuture<Integer> target = new TaskFuture<>();
        TaskFuture<Integer> next = new TaskFuture<>();
        // Arguments are the outer future, the target that takes outer failures, the mapper to the
        // inner future, and next, which follows the inner result. next stays pending until inner
        // completes, then takes its 7.
        outer.addListener(new FlatMapListener(outer, target, new TaskFuture.Mapper<TaskFuture<Integer>, Integer>() {
            @Override
            public TaskFuture<Integer> apply(Integer value) {
                return inner;
            }
        }, next));
        outer.setValue(1);
        settle();
        assertFalse(next.isDone());
        inner.setValue(7);
        settle();
        assertEquals(Integer.valueOf(7), next.value);

        TaskFuture<Integer> failing = new TaskFuture<>();
        // The mapper is null here, yet the test expects only the failure to reach target, so the
        // failure path must not call the mapper.
        failing.addListener(new FlatMapListener(failing, target, null, next));
        failing.setException(new IllegalStateException("outer"));
        settle();
        assertEquals("outer", target.exception.getMessage());
    }

    @Test
    public void listenersHearEveryOutcomeEvenWhenAddedLate() throws Exception {
        TaskFuture<String> future = new TaskFuture<>();
        future.addListener(this.<String>listener("early"));
        future.setValue("v");
        future.addListener(this.<String>listener("late"));
        // Neither listener has fired yet, even though "early" was added before completion. After
        // settle, both fire in the order they were added.
        assertTrue(heard.isEmpty());
        settle();
        assertEquals("[early, late]", heard.toString());
        assertEquals("v", future.get());
        // On a completed future, the timed get returns the value at once.
        assertEquals("v", future.get(1, TimeUnit.MILLISECONDS));
    }

    @Test
    public void failureAndTimeouts() throws Exception {
        TaskFuture<String> failed = new TaskFuture<>();
        failed.addListener(this.<String>listener("failed"));
        // The first outcome wins: setValue after setException returns false and leaves value null,
        // and both forms of get throw ExecutionException.
        assertTrue(failed.setException(new IllegalStateException("bad")));
        assertFalse(failed.setValue("late"));
        assertFalse(failed.isSuccessful());
        assertEquals(null, failed.value);
        try {
            failed.get();
            fail();
        } catch (ExecutionException expected) {
        }
        try {
            failed.get(1, TimeUnit.MILLISECONDS);
            fail();
        } catch (ExecutionException expected) {
        }
        TaskFuture<String> cancelled = new TaskFuture<>();
        cancelled.cancel(true);
        try {
            cancelled.get();
            fail();
        } catch (CancellationException expected) {
        }

        TaskFuture<String> waiting = new TaskFuture<>();
        try {
            // Nothing ever completes this future, so the timed get gives up after 10 ms with
            // TimeoutException.
            waiting.get(10, TimeUnit.MILLISECONDS);
            fail();
        } catch (TimeoutException expected) {
        }

        TaskFuture<String> timed = new TaskFuture<>();
        // The deadline runs on the main looper clock. At 999 ms the future is still pending, and
        // one more millisecond fails it with TimeoutException. heard also holds "failed", because
        // that listener was added earlier in this same test.
        timed.timeoutMillis = 1000;
        timed.addListener(this.<String>listener("timed out"));
        ShadowLooper.idleMainLooper(999, TimeUnit.MILLISECONDS);
        assertFalse(timed.isDone());
        ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS);
        settle();
        assertTrue(timed.exception instanceof TimeoutException);
        assertEquals("[failed, timed out]", heard.toString());

        TaskFuture<String> inTime = new TaskFuture<>();
        inTime.timeoutMillis = 1000;
        inTime.addListener(this.<String>listener("in time"));
        // Completing before the deadline holds, even when the clock runs to twice the timeout.
        inTime.setValue("v");
        ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
        assertTrue(inTime.isSuccessful());
    }

    @Test
    public void textHelperDescribesARecyclerView() {
        RecyclerView list = new RecyclerView(FontApplication.instance);
        list.setLayoutManager(new LinearLayoutManager(FontApplication.instance));
        // The expected text has the view's own toString, then the adapter (null), the layout
        // manager's class name and the context.
        String text = TextHelper.appendItemInfo(list, TextHelper.newBuilder("RecyclerView:"));
        assertTrue(text, text.startsWith("RecyclerView: " + list + ", adapter:null, layout:androidx.recyclerview.widget.LinearLayoutManager"));
        assertTrue(text, text.contains(", context:"));
    }
}
