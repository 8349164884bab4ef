/*
 * Stand-in for the CDN that serves offline bundles (plugin and SDK zips, their files): a plain
 * HTTP server on 127.0.0.1 that answers GET /<path> with the file <root>/<path> it is given, and
 * 404 for anything else. Its address is the setting com.aliyun.alink.bone.CdnEnv.host.
 */
package standin.cdn;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;

public class CdnServer {
    private final File root;
    private HttpServer server;

    public CdnServer(File root) {
        this.root = root;
    }

    /** Starts on the port of the given base URL (e.g. CdnEnv.host). */
    public CdnServer start(String baseUrl) throws IOException {
        int port = URI.create(baseUrl).getPort();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        server.start();
        return this;
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
        }
    }

    private void serve(HttpExchange exchange) throws IOException {
        File file = new File(root, exchange.getRequestURI().getPath());
        boolean inside = file.getCanonicalPath().startsWith(root.getCanonicalPath() + File.separator);
        if (!"GET".equals(exchange.getRequestMethod()) || !inside || !file.isFile()) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.sendResponseHeaders(200, file.length());
        OutputStream os = exchange.getResponseBody();
        try {
            Files.copy(file.toPath(), os);
        } finally {
            os.close();
        }
    }
}
