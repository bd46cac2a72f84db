// Stand-in for the ASP.NET SignalR Java client (microsoft.aspnet.signalr.client, not served):
// receives the client's log messages.
package microsoft.aspnet.signalr.client;

/**
 * Where a connection and its transport write their log messages.
 */
public interface Logger {

    void log(String message, LogLevel level);
}
