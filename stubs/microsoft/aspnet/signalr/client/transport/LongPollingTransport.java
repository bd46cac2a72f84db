// Stand-in for the ASP.NET SignalR Java client (microsoft.aspnet.signalr.client, not served):
// the "longPolling" transport (reaches the in-process hub).
package microsoft.aspnet.signalr.client.transport;

import microsoft.aspnet.signalr.client.Logger;

/**
 * The longPolling transport, chosen by name in HubConnection.start.
 */
public class LongPollingTransport extends ClientTransport {

    public LongPollingTransport(Logger logger) {
        super("longPolling", logger);
    }
}
