// Stand-in for the ASP.NET SignalR Java client (microsoft.aspnet.signalr.client, not served):
// a callback that gets the error of a future or a connection.
package microsoft.aspnet.signalr.client;

/**
 * Run with the error a future or a connection fails with.
 */
public interface ErrorCallback {

    void onError(Throwable error);
}
