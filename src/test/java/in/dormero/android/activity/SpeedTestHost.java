package in.dormero.android.activity;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Collections;
import java.util.List;

import in.dormero.android.handlers.SampleSpiceService;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the broadcast screens' internet speed test needs around it in a test: the app's RoboSpice
 * service bound as Android would bind it, and an answer from the test image's host
 * (streaming.example, not reachable here), given by a local server the JVM's proxy selector
 * routes that host to. Every other host is reached directly.
 */
final class SpeedTestHost {

    /** A 1x1 PNG. */
    private static final byte[] TEST_IMAGE = {
            (byte) 0x89, 0x50, 0x4e, 0x47, 0x0d, 0x0a, 0x1a, 0x0a, 0x00, 0x00, 0x00, 0x0d, 0x49, 0x48,
            0x44, 0x52, 0x00, 0x00, 0x00, 0x01, 0x00, 0x00, 0x00, 0x01, 0x08, 0x06, 0x00, 0x00, 0x00,
            0x1f, 0x15, (byte) 0xc4, (byte) 0x89, 0x00, 0x00, 0x00, 0x0b, 0x49, 0x44, 0x41, 0x54, 0x78,
            (byte) 0x9c, 0x63, 0x60, 0x00, 0x02, 0x00, 0x00, 0x05, 0x00, 0x01, 0x7a, 0x5e, (byte) 0xab,
            0x3f, 0x00, 0x00, 0x00, 0x00, 0x49, 0x45, 0x4e, 0x44, (byte) 0xae, 0x42, 0x60, (byte) 0x82};

    private final HttpServer server;
    private final ProxySelector previous = ProxySelector.getDefault();

    SpeedTestHost() throws IOException {
        Application application = RuntimeEnvironment.getApplication();
        IBinder binder = Robolectric.buildService(SampleSpiceService.class).create().get()
                .onBind(new Intent(application, SampleSpiceService.class));
        shadowOf(application).setComponentNameAndServiceForBindService(
                new ComponentName(application, SampleSpiceService.class), binder);

        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                exchange.getResponseHeaders().add("Content-Type", "image/png");
                exchange.sendResponseHeaders(200, TEST_IMAGE.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(TEST_IMAGE);
                }
            }
        });
        server.start();
        final Proxy toServer = new Proxy(Proxy.Type.HTTP, server.getAddress());
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                return Collections.singletonList("streaming.example".equals(uri.getHost()) ? toServer : Proxy.NO_PROXY);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
    }

    void stop() {
        ProxySelector.setDefault(previous);
        server.stop(0);
    }
}
