// Stand-in for the ASP.NET SignalR Java client (microsoft.aspnet.signalr.client, not served):
// the cookies that identify the user of a connection (kept; the in-process hub needs none).
package microsoft.aspnet.signalr.client.http;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Named cookie values, kept in the order they were added, for HubConnection.setCredentials.
 */
public class CookieCredentials {

    private final Map<String, String> cookies = new LinkedHashMap<>();

    public void addCookie(String name, String value) {
        cookies.put(name, value);
    }
}
