// Stand-in for the ASP.NET SignalR Java client (microsoft.aspnet.signalr.client, not served):
// the future of a start or a hub call, with done / error callbacks.
package microsoft.aspnet.signalr.client;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;

/**
 * Completes once, with a result or an error; later completions are ignored. Callbacks added after
 * completion run at once; get() waits for the outcome. An exception thrown by a done action goes
 * to the error callbacks.
 */
public class SignalRFuture<V> {

    private final CountDownLatch latch = new CountDownLatch(1);
    private final List<Action<V>> doneActions = new ArrayList<>();
    private final List<ErrorCallback> errorCallbacks = new ArrayList<>();
    private boolean done;
    private V result;
    private Throwable error;

    public void setResult(V value) {
        List<Action<V>> actions;
        synchronized (this) {
            if (done) {
                return;
            }
            result = value;
            done = true;
            actions = new ArrayList<>(doneActions);
        }
        latch.countDown();
        for (Action<V> action : actions) {
            runAction(action);
        }
    }

    public void triggerError(Throwable throwable) {
        List<ErrorCallback> callbacks;
        synchronized (this) {
            if (done) {
                return;
            }
            error = throwable;
            done = true;
            callbacks = new ArrayList<>(errorCallbacks);
        }
        latch.countDown();
        for (ErrorCallback callback : callbacks) {
            callback.onError(throwable);
        }
    }

    public SignalRFuture<V> done(Action<V> action) {
        synchronized (this) {
            if (!done) {
                doneActions.add(action);
                return this;
            }
            if (error != null) {
                return this;
            }
        }
        runAction(action);
        return this;
    }

    public SignalRFuture<V> onError(ErrorCallback callback) {
        synchronized (this) {
            if (!done) {
                errorCallbacks.add(callback);
                return this;
            }
            if (error == null) {
                return this;
            }
        }
        callback.onError(error);
        return this;
    }

    private void runAction(Action<V> action) {
        try {
            action.run(result);
        } catch (Exception e) {
            List<ErrorCallback> callbacks;
            synchronized (this) {
                callbacks = new ArrayList<>(errorCallbacks);
            }
            for (ErrorCallback callback : callbacks) {
                callback.onError(e);
            }
        }
    }

    public synchronized boolean isDone() {
        return done;
    }

    public V get() throws InterruptedException, ExecutionException {
        latch.await();
        return outcome();
    }

    private synchronized V outcome() throws ExecutionException {
        if (error != null) {
            throw new ExecutionException(error);
        }
        return result;
    }
}
