// Stand-in for the ASP.NET SignalR Java client (microsoft.aspnet.signalr.client, not served):
// the "webSockets" transport (reaches the in-process hub).
package microsoft.aspnet.signalr.client.transport;

import microsoft.aspnet.signalr.client.Logger;

/**
 * The webSockets transport, chosen by name in HubConnection.start.
 */
public class WebsocketTransport extends ClientTransport {

    public WebsocketTransport(Logger logger) {
        super("webSockets", logger);
    }
}
