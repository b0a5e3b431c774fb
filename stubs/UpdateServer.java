// A stand-in for the app's update server (the real one can't be had): an HTTP server on
// 127.0.0.1 that serves the files of one folder by name, i.e. version.json and the apk it names.
// By hand, from the repo root: java stubs/UpdateServer.java [port] [folder]   (defaults: 8765, stubs/update)
// Tests run it in-process with UpdateServer.start(port, folder) and stop it with server.stop(0).
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class UpdateServer {

    public static HttpServer start(int port, final File folder) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // only the last name of the path: nothing outside the folder is served
                String name = new File(exchange.getRequestURI().getPath()).getName();
                File file = new File(folder, name);
                System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI());
                if (name.isEmpty() || !file.isFile()) {
                    exchange.sendResponseHeaders(404, -1);
                    exchange.close();
                    return;
                }
                byte[] body = Files.readAllBytes(file.toPath());
                exchange.getResponseHeaders().set("Content-Type", name.endsWith(".json")
                        ? "application/json" : "application/vnd.android.package-archive");
                exchange.sendResponseHeaders(200, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        File folder = new File(args.length > 1 ? args[1] : "stubs/update");
        start(port, folder);
        System.out.println("Update server stand-in on http://127.0.0.1:" + port + "/ serving " + folder.getAbsolutePath());
    }
}
