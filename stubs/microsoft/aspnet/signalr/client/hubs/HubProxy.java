// Stand-in for the ASP.NET SignalR Java client (microsoft.aspnet.signalr.client, not served):
// the client side of one hub: calls go to the in-process hub, its callbacks come back here.
package microsoft.aspnet.signalr.client.hubs;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import microsoft.aspnet.signalr.client.InvalidStateException;
import microsoft.aspnet.signalr.client.SignalRFuture;

/**
 * invoke sends a hub method call; the returned future completes once the hub has handled it (and
 * fails for an unknown method, bad arguments or a connection that is not started). A callback from
 * the hub runs, on the calling thread, each subscribed object's public method of the callback's
 * name and argument count.
 */
public class HubProxy {

    private final HubConnection connection;
    private final String hubName;
    private final List<Object> handlers = new CopyOnWriteArrayList<>();

    HubProxy(HubConnection connection, String hubName) {
        this.connection = connection;
        this.hubName = hubName;
    }

    public void subscribe(Object handler) {
        handlers.add(handler);
    }

    public SignalRFuture<Void> invoke(String method, Object... args) {
        SignalRFuture<Void> future = new SignalRFuture<>();
        if (!connection.isConnected()) {
            future.triggerError(new InvalidStateException("The connection to " + hubName + " is not started"));
            return future;
        }
        try {
            InProcessHub.HUB.invoke(this, method, args);
            future.setResult(null);
        } catch (RuntimeException e) {
            future.triggerError(e);
        }
        return future;
    }

    HubConnection getConnection() {
        return connection;
    }

    /**
     * Runs the named callback on every subscribed object that has it; a failing callback is
     * reported to the connection's error callbacks.
     */
    void deliver(String callback, Object... args) {
        for (Object handler : handlers) {
            for (Method m : handler.getClass().getMethods()) {
                if (m.getName().equals(callback) && m.getParameterTypes().length == args.length) {
                    try {
                        m.invoke(handler, args);
                    } catch (InvocationTargetException e) {
                        connection.onError(e.getCause());
                    } catch (IllegalAccessException | IllegalArgumentException e) {
                        connection.onError(e);
                    }
                }
            }
        }
    }
}
