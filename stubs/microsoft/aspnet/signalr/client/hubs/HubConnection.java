// Stand-in for the ASP.NET SignalR Java client (microsoft.aspnet.signalr.client, not served):
// a hub connection that reaches the in-process hub (InProcessHub) instead of a hub server.
package microsoft.aspnet.signalr.client.hubs;

import java.util.ArrayList;
import java.util.List;

import microsoft.aspnet.signalr.client.ErrorCallback;
import microsoft.aspnet.signalr.client.InvalidStateException;
import microsoft.aspnet.signalr.client.LogLevel;
import microsoft.aspnet.signalr.client.Logger;
import microsoft.aspnet.signalr.client.SignalRFuture;
import microsoft.aspnet.signalr.client.http.CookieCredentials;
import microsoft.aspnet.signalr.client.transport.ClientTransport;

/**
 * One client connection. Hub proxies are created before start; start connects at once to the
 * in-process hub and runs the connected callbacks; stop leaves the hub and its groups. Errors in
 * hub callbacks of this connection go to the error callbacks.
 */
public class HubConnection {

    private final String url;
    private final String queryString;
    private final Logger logger;
    private final List<Runnable> connectedCallbacks = new ArrayList<>();
    private final List<ErrorCallback> errorCallbacks = new ArrayList<>();
    private CookieCredentials credentials;
    private boolean connected;

    /**
     * With useDefaultUrl, "/signalr" is appended to the url, as the hub server's default path.
     */
    public HubConnection(String url, String queryString, boolean useDefaultUrl, Logger logger) {
        this.url = useDefaultUrl ? (url.endsWith("/") ? url : url + "/") + "signalr" : url;
        this.queryString = queryString;
        this.logger = logger;
    }

    public void setCredentials(CookieCredentials credentials) {
        this.credentials = credentials;
    }

    public synchronized HubProxy createHubProxy(String hubName) {
        if (connected) {
            throw new InvalidStateException("Hub proxies must be created before the connection starts");
        }
        return new HubProxy(this, hubName);
    }

    public SignalRFuture<Void> start(ClientTransport transport) {
        List<Runnable> callbacks;
        synchronized (this) {
            connected = true;
            callbacks = new ArrayList<>(connectedCallbacks);
        }
        logger.log("Connected to the in-process hub at " + url + "?" + queryString, LogLevel.Information);
        transport.getLogger().log("Transport " + transport.getName() + " started", LogLevel.Verbose);
        for (Runnable callback : callbacks) {
            callback.run();
        }
        SignalRFuture<Void> future = new SignalRFuture<>();
        future.setResult(null);
        return future;
    }

    public synchronized void connected(Runnable callback) {
        connectedCallbacks.add(callback);
    }

    public synchronized void error(ErrorCallback callback) {
        errorCallbacks.add(callback);
    }

    public void stop() {
        synchronized (this) {
            connected = false;
        }
        InProcessHub.HUB.disconnect(this);
        logger.log("Connection stopped", LogLevel.Information);
    }

    synchronized boolean isConnected() {
        return connected;
    }

    void onError(Throwable error) {
        List<ErrorCallback> callbacks;
        synchronized (this) {
            callbacks = new ArrayList<>(errorCallbacks);
        }
        logger.log("Error: " + error, LogLevel.Critical);
        for (ErrorCallback callback : callbacks) {
            callback.onError(error);
        }
    }
}
