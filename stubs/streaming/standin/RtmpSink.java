// Stand-in for the RTMP streaming server the Publisher broadcasts to (the app's ingest server
// cannot be had): an in-process sink that accepts connections to any host, port and application,
// lets one client publish a stream name in a mode ("live", ...) and takes the stream's packets.
// It keeps, per published stream, how many packets and bytes arrived and the last timestamp, and
// sends nothing anywhere.
package streaming.standin;

import org.red5.server.api.stream.IStreamPacket;
import org.red5.server.net.rtmp.event.IRTMPEvent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * In-process RTMP ingest: connect, createStream, publish, write packets, close.
 */
public final class RtmpSink {

    private static final RtmpSink INSTANCE = new RtmpSink();

    /** Published streams by path ("rtmp://host:port/app/name"), also after they have ended. */
    private final Map<String, PublishedStream> streams = new HashMap<String, PublishedStream>();

    private RtmpSink() {
    }

    public static RtmpSink getInstance() {
        return INSTANCE;
    }

    /**
     * Opens a connection to an application. Fails for a missing host or application, or a port
     * outside 1..65535.
     */
    public Connection connect(String host, int port, String app) throws IOException {
        if (host == null || host.isEmpty() || app == null || app.isEmpty() || port < 1 || port > 65535) {
            throw new IOException("Cannot connect to rtmp://" + host + ":" + port + "/" + app);
        }
        return new Connection(host, port, app);
    }

    /** The stream published under this path, or null if none was. */
    public synchronized PublishedStream getStream(String path) {
        return streams.get(path);
    }

    public synchronized List<PublishedStream> getStreams() {
        return new ArrayList<PublishedStream>(streams.values());
    }

    private synchronized PublishedStream publish(String path, String name, String mode) throws IOException {
        PublishedStream existing = streams.get(path);
        if (existing != null && existing.isLive()) {
            throw new IOException("Stream " + path + " is already being published");
        }
        PublishedStream stream = new PublishedStream(path, name, mode);
        streams.put(path, stream);
        return stream;
    }

    /** One client connection to an application of the sink. */
    public final class Connection {
        private final String host;
        private final int port;
        private final String app;
        private int nextStreamId = 1;
        private PublishedStream publishing;
        private boolean closed;

        private Connection(String host, int port, String app) {
            this.host = host;
            this.port = port;
            this.app = app;
        }

        /** Returns the id of a new stream on this connection. */
        public synchronized int createStream() throws IOException {
            if (closed) {
                throw new IOException("Connection closed");
            }
            return nextStreamId++;
        }

        public synchronized void publish(int streamId, String name, String mode) throws IOException {
            if (closed || streamId < 1 || streamId >= nextStreamId) {
                throw new IOException("No stream " + streamId + " on this connection");
            }
            if (name == null || name.isEmpty()) {
                throw new IOException("No stream name");
            }
            publishing = RtmpSink.this.publish("rtmp://" + host + ":" + port + "/" + app + "/" + name, name, mode);
        }

        /** Takes one packet of the published stream. */
        public synchronized void write(IRTMPEvent event) throws IOException {
            if (closed || publishing == null) {
                throw new IOException("Nothing is being published on this connection");
            }
            publishing.received(event);
        }

        /** Ends the publication, if any, and the connection. */
        public synchronized void close() {
            if (publishing != null) {
                publishing.end();
            }
            closed = true;
        }
    }

    /** What the sink got for one published stream. */
    public static final class PublishedStream {
        private final String path;
        private final String name;
        private final String mode;
        private volatile boolean live = true;
        private volatile int packets;
        private volatile long bytes;
        private volatile int lastTimestamp = -1;

        private PublishedStream(String path, String name, String mode) {
            this.path = path;
            this.name = name;
            this.mode = mode;
        }

        private synchronized void received(IRTMPEvent event) {
            packets++;
            lastTimestamp = event.getTimestamp();
            if (event instanceof IStreamPacket && ((IStreamPacket) event).getData() != null) {
                bytes += ((IStreamPacket) event).getData().limit();
            }
        }

        private void end() {
            live = false;
        }

        public String getPath() {
            return path;
        }

        public String getName() {
            return name;
        }

        public String getMode() {
            return mode;
        }

        public boolean isLive() {
            return live;
        }

        public int getPackets() {
            return packets;
        }

        public long getBytes() {
            return bytes;
        }

        public int getLastTimestamp() {
            return lastTimestamp;
        }
    }
}
