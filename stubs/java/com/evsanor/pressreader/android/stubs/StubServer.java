// Stand-in for the servers the app talks to (README, "Stand-ins").
package com.evsanor.pressreader.android.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

/**
 * Stand-in for the servers the app talks to and that can't be had here: the content service
 * (catalog.json, bundles.json), the RSS feed and the media service. It serves the files of a
 * folder by the request's path (a folder's path by its file "index"), on this machine only. It
 * also answers as an HTTP proxy (a request line with a whole URL is served by its path too), so
 * that useAsProxy() brings the media service's fixed host name to it through the JVM's
 * http.proxyHost and http.proxyPort.
 */
public class StubServer {

    private final HttpServer mServer;

    public StubServer(final File folder) throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mServer.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                File file = new File(folder, exchange.getRequestURI().getPath());
                if (file.isDirectory()) {
                    file = new File(file, "index");
                }
                if (file.isFile()) {
                    byte[] body = Files.readAllBytes(file.toPath());
                    exchange.sendResponseHeaders(200, body.length);
                    OutputStream out = exchange.getResponseBody();
                    out.write(body);
                    out.close();
                } else {
                    exchange.sendResponseHeaders(404, -1);
                }
                exchange.close();
            }
        });
        mServer.start();
    }

    /**
     * The server's address, ending with a slash.
     */
    public String getUrl() {
        return "http://localhost:" + mServer.getAddress().getPort() + "/";
    }

    public void useAsProxy() {
        System.setProperty("http.proxyHost", "localhost");
        System.setProperty("http.proxyPort", String.valueOf(mServer.getAddress().getPort()));
    }

    public void stop() {
        mServer.stop(0);
    }
}
