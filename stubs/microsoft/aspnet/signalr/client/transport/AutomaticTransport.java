// Stand-in for the ASP.NET SignalR Java client (microsoft.aspnet.signalr.client, not served):
// the "automatic" transport (reaches the in-process hub).
package microsoft.aspnet.signalr.client.transport;

import microsoft.aspnet.signalr.client.Logger;

/**
 * The automatic transport, chosen by name in HubConnection.start.
 */
public class AutomaticTransport extends ClientTransport {

    public AutomaticTransport(Logger logger) {
        super("automatic", logger);
    }
}
