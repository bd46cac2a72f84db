// Stand-in for the ASP.NET SignalR Java client (microsoft.aspnet.signalr.client, not served):
// the levels of the client's log messages.
package microsoft.aspnet.signalr.client;

/**
 * How important a log message of the client is.
 */
public enum LogLevel {
    Critical,
    Information,
    Verbose
}
