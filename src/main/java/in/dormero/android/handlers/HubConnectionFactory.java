/*
 * Holds one process-wide SignalR hub connection and its hub proxy. connect builds a future and
 * createObjects fills it: it makes the connection with cookie credentials, creates the proxy,
 * starts the chosen transport, and resolves the future on connect or fails it on an error.
 * getHubConnection and getBroadcastHub return whatever the last createObjects made, and stop sets
 * both back to null.
 */
package in.dormero.android.handlers;

import android.util.Base64;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.parse.ParseUser;

import microsoft.aspnet.signalr.client.Action;
import microsoft.aspnet.signalr.client.ErrorCallback;
import microsoft.aspnet.signalr.client.InvalidStateException;
import microsoft.aspnet.signalr.client.LogLevel;
import microsoft.aspnet.signalr.client.Logger;
import microsoft.aspnet.signalr.client.SignalRFuture;
import microsoft.aspnet.signalr.client.http.CookieCredentials;
import microsoft.aspnet.signalr.client.hubs.HubConnection;
import microsoft.aspnet.signalr.client.hubs.HubProxy;
import microsoft.aspnet.signalr.client.transport.AutomaticTransport;
import microsoft.aspnet.signalr.client.transport.LongPollingTransport;
import microsoft.aspnet.signalr.client.transport.ServerSentEventsTransport;
import microsoft.aspnet.signalr.client.transport.WebsocketTransport;

public class HubConnectionFactory {
    private static final String TAG = "HubConnectionFactory";
    /**
     * Set lazily by getInstance and kept for the life of the process.
     */
    private static HubConnectionFactory mInstance = null;

    private static String CONNECTION_QUERYSTRING = "signalrsource=AndroidApp";
    private static final String HubName = "dormeroHub";

    /**
     * Both are null until createObjects runs and again after stop, so callers must check them
     * before use.
     */
    private HubConnection mConnection;
    private HubProxy mDormeroHub;

    /**
     * Gates Verbose messages in every logger created here; Critical and Information messages
     * always pass.
     */
    private boolean allowVerbose = true;

    /** For hub calls that are not waited for: a failed call is only logged. */
    public static final ErrorCallback LOG_ERROR = new ErrorCallback() {
        @Override
        public void onError(Throwable ex) {
            Crashlytics.logException(ex);
        }
    };

    protected HubConnectionFactory() {}

    /**
     * Synchronized on the class, so two threads racing on first use still share one instance.
     */
    public static synchronized HubConnectionFactory getInstance() {
        if (mInstance == null) {
            mInstance = new HubConnectionFactory();
        }
        return mInstance;
    }

    public HubConnection getHubConnection() {
        return this.mConnection;
    }

    public HubProxy getBroadcastHub() {
        return this.mDormeroHub;
    }

    /**
     * Returns at once; the future completes later through the callbacks wired in createObjects.
     */
    public SignalRFuture<Void> connect(String url, boolean useDefaultUrl, final String authToken, String transportType) {
        SignalRFuture<Void> future = new SignalRFuture<>();
        createObjects(url, useDefaultUrl, future, authToken, transportType);
        return future;
    }

    public void createObjects(String url, boolean useDefaultUrl, final SignalRFuture<Void> future, final String authToken, String transportType) {
        // The query string is sent as URL-safe Base64 with no line breaks, so it travels as a
        // single URL-safe token.
        String encodedQueryString =  Base64.encodeToString(CONNECTION_QUERYSTRING.getBytes(), Base64.URL_SAFE|Base64.NO_WRAP);
        mConnection = new HubConnection(url, encodedQueryString, useDefaultUrl, new Logger() {
            @Override
            public void log(String message, LogLevel level) {
                if(level == LogLevel.Critical || level == LogLevel.Information || (level == LogLevel.Verbose && allowVerbose))
                    Log.d(HubName, level.toString() + ": " + message );
            }
        });
        CookieCredentials cc = new CookieCredentials();
        // Precondition: a Parse user must be logged in, because its object id becomes the UserId
        // cookie.
        cc.addCookie("UserId", ParseUser.getCurrentUser().getObjectId());
        cc.addCookie("BearerToken", authToken);
        mConnection.setCredentials(cc);

        try{
            // The proxy is made before start because the SignalR client rejects new proxies on a
            // started connection. If creation fails, the future is failed, but the connection is
            // still started below.
            mDormeroHub = mConnection.createHubProxy(HubName);
        }catch(InvalidStateException e){
            Crashlytics.getInstance().core.log(Log.DEBUG, TAG, ("Error creating proxy:" + e.toString()) );
            Crashlytics.logException(e);
            future.triggerError(e);
        }
        final SignalRFuture<Void> connectionFuture;
        // transportType must be non-null, since a string switch on null throws. Any unrecognised
        // name falls through to AutomaticTransport, which picks a transport itself.
        switch (transportType) {
            case "WebSocket":
                connectionFuture = mConnection.start(new WebsocketTransport(new Logger() {
                    public void log(String message, LogLevel level) {

                        if (level == LogLevel.Critical || level == LogLevel.Information || (level == LogLevel.Verbose && allowVerbose))
                            Log.d(HubName, level.toString() + ": " + message);
                    }

                })
                );
                break;

            case "ServerSentEvents":
                connectionFuture = mConnection.start(new ServerSentEventsTransport(new Logger() {
                    public void log(String message, LogLevel level) {

                        if (level == LogLevel.Critical || level == LogLevel.Information || (level == LogLevel.Verbose && allowVerbose))
                            Log.d(HubName, level.toString() + ": " + message);
                    }

                })
                );
                break;
            case "LongPolling":
                connectionFuture = mConnection.start(new LongPollingTransport(new Logger() {
                    public void log(String message, LogLevel level) {

                        if (level == LogLevel.Critical || level == LogLevel.Information || (level == LogLevel.Verbose && allowVerbose))
                            Log.d(HubName, level.toString() + ": " + message);
                    }

                }));

                break;
            default:
                connectionFuture = mConnection.start(new AutomaticTransport(new Logger() {
                    public void log(String message, LogLevel level) {

                        if (level == LogLevel.Critical || level == LogLevel.Information || (level == LogLevel.Verbose && allowVerbose))
                            Log.d(HubName, level.toString() + ": " + message);
                    }

                })
                );
                break;
        }



        // Either the connected callback or the done action of start resolves the caller's future.
        mConnection.connected(new Runnable() {
            @Override
            public void run() {
                future.setResult(null);
            }
        });
        connectionFuture.done(new Action<Void>() {
            @Override
            public void run(Void aVoid) throws Exception {
                future.setResult(null);
            }
        });
        // A failed start fails the caller's future directly.
        connectionFuture.onError(new ErrorCallback() {
            @Override
            public void onError(Throwable throwable) {
                future.triggerError(throwable);
            }
        });
        mConnection.error(new ErrorCallback() {
            @Override
            public void onError(Throwable throwable) {
                Crashlytics.getInstance().core.log(Log.DEBUG, HubName,
                        "Connection error: " + throwable.toString());
                Crashlytics.logException(throwable);
                // Errors that arrive after the future is done are only logged, so a later drop
                // does not try to fail a connect that already resolved.
                if(!future.isDone()) {
                    future.triggerError(throwable);
                }
            }
        });
    }

    /**
     * Clears the proxy first; a second call finds mConnection null and skips stop.
     */
    public void stop(){
        mDormeroHub = null;
        if(mConnection!=null){
            mConnection.stop();
            mConnection = null;
        }
    }
}
