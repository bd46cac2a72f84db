// Stand-in for the ASP.NET SignalR Java client (microsoft.aspnet.signalr.client, not served):
// the "serverSentEvents" transport (reaches the in-process hub).
package microsoft.aspnet.signalr.client.transport;

import microsoft.aspnet.signalr.client.Logger;

/**
 * The serverSentEvents transport, chosen by name in HubConnection.start.
 */
public class ServerSentEventsTransport extends ClientTransport {

    public ServerSentEventsTransport(Logger logger) {
        super("serverSentEvents", logger);
    }
}
