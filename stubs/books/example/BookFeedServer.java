// Stand-in for the book feed server at books.example: serves a folder's files
// (feed XMLs and mp3s) under /audiobooksnew/ on the JDK's HTTP server.
package books.example;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class BookFeedServer {
    private static final String PREFIX = "/audiobooksnew/";
    private final HttpServer server;

    private BookFeedServer(File folder, int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> serve(folder, exchange));
        server.start();
    }

    public static BookFeedServer start(File folder, int port) throws IOException {
        return new BookFeedServer(folder, port);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private static void serve(File folder, HttpExchange exchange) throws IOException {
        // A proxied request has an absolute URI; its path is what counts.
        String path = exchange.getRequestURI().getPath();
        String name = path != null && path.startsWith(PREFIX) ? path.substring(PREFIX.length()) : "";
        File file = new File(folder, name);
        boolean ok = "GET".equals(exchange.getRequestMethod()) && !name.isEmpty()
                && !name.contains("/") && !name.contains("..") && file.isFile();
        byte[] body = ok ? Files.readAllBytes(file.toPath()) : new byte[0];
        exchange.sendResponseHeaders(ok ? 200 : 404, body.length > 0 ? body.length : -1);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
        exchange.close();
    }

    public static void main(String[] args) throws IOException {
        File folder = new File(args.length > 0 ? args[0] : "stubs/books/example/audiobooksnew");
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 8080;
        BookFeedServer s = start(folder, port);
        System.out.println("Serving " + folder + " at http://127.0.0.1:" + s.port() + PREFIX);
        System.out.println("Point the app at it with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=" + s.port());
    }
}
