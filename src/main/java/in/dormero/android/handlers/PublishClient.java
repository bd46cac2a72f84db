package in.dormero.android.handlers;

import android.util.Log;

import org.red5.server.messaging.IMessage;
import org.red5.server.stream.message.RTMPMessage;

import java.io.IOException;
import java.util.Map;

import streaming.standin.RtmpSink;

/**
 * Publishes a stream to the RTMP ingest server at host:port/app: start() connects, creates a
 * stream and publishes it under a name on a background thread, stepping the state from CONNECTING
 * to PUBLISHED (4); pushMessage sends the stream's packets; stop() unpublishes and disconnects
 * (state 0). The ingest server is the in-process stand-in streaming.standin.RtmpSink.
 */
public class PublishClient {
    private static final String TAG = "PublishClient";

    public static final int UNPUBLISHED = 0;
    public static final int CONNECTING = 1;
    public static final int STREAM_CREATING = 2;
    public static final int PUBLISH_PENDING = 3;
    public static final int PUBLISHED = 4;

    private String host;
    private int port = 1935;
    private String app;

    private volatile int state = UNPUBLISHED;
    private RtmpSink.Connection connection;
    private int generation;

    public void setHost(String host) {
        this.host = host;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public void setApp(String app) {
        this.app = app;
    }

    /**
     * Returns at once; the state reaches PUBLISHED once the stream is published, or falls back to
     * UNPUBLISHED if connecting or publishing fails. params are extra connection parameters (the
     * stand-in server takes none).
     */
    public synchronized void start(final String publishName, final String publishMode, final Map<String, Object> params) {
        state = CONNECTING;
        final int session = ++generation;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    RtmpSink.Connection conn = RtmpSink.getInstance().connect(host, port, app);
                    if (!advance(CONNECTING, STREAM_CREATING, conn)) return;
                    int streamId = conn.createStream();
                    if (!advance(STREAM_CREATING, PUBLISH_PENDING, conn)) return;
                    conn.publish(streamId, publishName, publishMode);
                    if (!advance(PUBLISH_PENDING, PUBLISHED, conn)) return;
                    Log.i(TAG, "Publishing " + publishName + " (" + publishMode + ") to rtmp://" + host + ":" + port + "/" + app);
                } catch (IOException ioex) {
                    Log.e(TAG, "Publishing " + publishName + " failed", ioex);
                    synchronized (PublishClient.this) {
                        if (session == generation) stop();
                    }
                }
            }
        }, "PublishClient").start();
    }

    /**
     * Moves from one start step to the next; false (and the connection closed) if stop() came in
     * between.
     */
    private synchronized boolean advance(int from, int to, RtmpSink.Connection conn) {
        if (state != from) {
            conn.close();
            return false;
        }
        connection = conn;
        state = to;
        return true;
    }

    public int getState() {
        return state;
    }

    /**
     * Sends one RTMP message of the stream. Fails while the stream is not published.
     */
    public void pushMessage(IMessage message) throws IOException {
        RtmpSink.Connection conn = connection;
        if (state != PUBLISHED || conn == null) {
            throw new IOException("Not publishing");
        }
        if (!(message instanceof RTMPMessage)) {
            throw new IOException("Only RTMP messages can be pushed");
        }
        conn.write(((RTMPMessage) message).getBody());
    }

    public synchronized void stop() {
        if (connection != null) {
            connection.close();
            connection = null;
        }
        state = UNPUBLISHED;
    }
}
