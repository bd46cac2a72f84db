// Stand-in for the ASP.NET SignalR Java client (microsoft.aspnet.signalr.client, not served):
// a callback that gets the result of a SignalRFuture.
package microsoft.aspnet.signalr.client;

/**
 * Run with the value a future completes with.
 */
public interface Action<E> {

    void run(E obj) throws Exception;
}
