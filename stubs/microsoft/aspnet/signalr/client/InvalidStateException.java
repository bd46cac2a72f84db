// Stand-in for the ASP.NET SignalR Java client (microsoft.aspnet.signalr.client, not served):
// thrown when a connection is used in a state that does not allow the call.
package microsoft.aspnet.signalr.client;

/**
 * A call made in the wrong connection state, e.g. a hub proxy created after start, or an invoke
 * on a connection that is not started.
 */
public class InvalidStateException extends RuntimeException {

    public InvalidStateException(String message) {
        super(message);
    }
}
