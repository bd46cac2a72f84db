// Stand-in for the ASP.NET SignalR Java client (microsoft.aspnet.signalr.client, not served):
// the common part of the transports a connection can start with.
package microsoft.aspnet.signalr.client.transport;

import microsoft.aspnet.signalr.client.Logger;

/**
 * A named transport with its own logger. In this stand-in every transport reaches the same
 * in-process hub, so the choice only shows in the log.
 */
public abstract class ClientTransport {

    private final String name;
    private final Logger logger;

    protected ClientTransport(String name, Logger logger) {
        this.name = name;
        this.logger = logger;
    }

    public String getName() {
        return name;
    }

    public Logger getLogger() {
        return logger;
    }
}
