// Stand-in for the servers that the app calls and that can't be had here: the vendor's back end
// (player-backend.example, appvendor.example), the search suggestion service, oEmbed and the
// video thumbnails. One small web server on 127.0.0.1, reached through the JVM's proxy settings
// (http.proxyHost, https.proxyHost), so that the app's URLs stay as they are. It answers from the
// data files beside it: settings.properties (the back end's switches), phrases.txt (the
// suggestions) and catalogue.txt (id|title|author|colour of the known videos; one with no colour
// has no thumbnail).
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StandInServer {

    private static final Path DATA = Paths.get("stubs", "standin");

    private final Properties settings = new Properties();
    private final List<String> phrases;
    private final Map<String, String[]> catalogue = new HashMap<>();
    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    private final HttpServer http;
    private final HttpsServer https;
    private final ServerSocket tunnel;
    private volatile CountDownLatch held = new CountDownLatch(0);

    private StandInServer() throws Exception {
        try (InputStream in = Files.newInputStream(DATA.resolve("settings.properties"))) {
            settings.load(in);
        }
        phrases = Files.readAllLines(DATA.resolve("phrases.txt"), StandardCharsets.UTF_8);
        for (String line : Files.readAllLines(DATA.resolve("catalogue.txt"), StandardCharsets.UTF_8)) {
            String[] fields = line.split("\\|");
            catalogue.put(fields[0], fields);
        }

        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        for (HttpServer server : new HttpServer[] { http, https }) {
            server.createContext("/", this::handle);
            server.setExecutor(Executors.newCachedThreadPool());
            server.start();
        }
        tunnel = new ServerSocket(0, 50, http.getAddress().getAddress());
        Thread acceptor = new Thread(this::acceptTunnels, "stand-in tunnel");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    /** Starts the server and points this JVM's http and https proxy settings at it. */
    public static StandInServer start() throws Exception {
        StandInServer server = new StandInServer();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.http.getAddress().getPort()));
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(server.tunnel.getLocalPort()));
        return server;
    }

    /** Sets the answer of a back end switch, named as in settings.properties. */
    public void set(String name, String answer) {
        settings.setProperty(name, answer);
    }

    /** Holds each answer from now on until release(), or for five seconds at most. */
    public void hold() {
        held = new CountDownLatch(1);
    }

    public void release() {
        held.countDown();
    }

    /** The URLs asked for so far, in order. */
    public List<String> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    public void stop() {
        http.stop(0);
        https.stop(0);
        try {
            tunnel.close();
        } catch (IOException e) {
            // already closed
        }
    }

    private static SSLContext sslContext() throws Exception {
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), null, null);
        return context;
    }

    /**
     * The method and any request body are never read, so every request, whatever its method, gets
     * the same answer as a GET and is logged as one.
     */
    private void handle(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        String host = uri.getHost() != null ? uri.getHost()
                : exchange.getRequestHeaders().getFirst("Host").replaceAll(":\\d+$", "");
        String path = uri.getRawPath();
        String url = (exchange instanceof HttpsExchange ? "https://" : "http://")
                + host + path + (uri.getRawQuery() != null ? "?" + uri.getRawQuery() : "");
        requests.add(url);
        System.out.println("stand-in: GET " + url);
        try {
            held.await(5, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        Map<String, String> query = query(uri.getRawQuery());

        String type = "text/plain";
        byte[] body = null;
        String name = path.substring(path.lastIndexOf('/') + 1).replace(".php", "");
        if (host.endsWith("player-backend.example") || host.endsWith("appvendor.example")) {
            body = settings.getProperty(name, "0").getBytes(StandardCharsets.UTF_8);
        } else if (host.equals("suggestqueries.google.com")) {
            type = "application/json";
            body = suggestions(query.get("q")).getBytes(StandardCharsets.UTF_8);
        } else if (host.equals("www.youtube.com") && path.equals("/oembed")) {
            String[] video = catalogue.get(videoId(query.get("url")));
            if (video != null) {
                // Only title and author_name are sent, while the real oEmbed answer also carries
                // fields such as type, html, thumbnail_url and provider_name.
                type = "application/json";
                body = ("{\"title\":" + quote(video[1]) + ",\"author_name\":" + quote(video[2]) + "}")
                        .getBytes(StandardCharsets.UTF_8);
            }
        } else if (host.equals("i.ytimg.com") && path.startsWith("/vi/")) {
            // Every path under /vi/<id>/ gives the same 320 by 180 solid-colour JPEG, whatever
            // file name or size is asked for, unlike the real thumbnails.
            String[] video = catalogue.get(path.split("/")[2]);
            if (video != null && video.length > 3) {
                type = "image/jpeg";
                body = thumbnail(Color.decode(video[3]));
            }
        }

        int status = body == null ? 404 : 200;
        if (body == null) {
            body = "Not Found".getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> query(String rawQuery) {
        Map<String, String> values = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    values.put(pair.substring(0, eq),
                            URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return values;
    }

    private static String videoId(String watchUrl) {
        return watchUrl == null ? null : watchUrl.substring(watchUrl.indexOf("v=") + 2);
    }

    private String suggestions(String text) {
        StringBuilder json = new StringBuilder("[").append(quote(text)).append(",[");
        int count = 0;
        for (String phrase : phrases) {
            if (count < 10 && phrase.toLowerCase().startsWith(text.toLowerCase())) {
                json.append(count++ > 0 ? "," : "").append(quote(phrase));
            }
        }
        return json.append("]]").toString();
    }

    private static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static byte[] thumbnail(Color colour) throws IOException {
        BufferedImage image = new BufferedImage(320, 180, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) {
                image.setRGB(x, y, colour.getRGB());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", out);
        return out.toByteArray();
    }

    /** Answers each CONNECT and pipes the tunnel into the https side. */
    private void acceptTunnels() {
        while (!tunnel.isClosed()) {
            try {
                final Socket client = tunnel.accept();
                new Thread(() -> connect(client), "stand-in connect").start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void connect(Socket client) {
        try (Socket server = new Socket(https.getAddress().getAddress(), https.getAddress().getPort())) {
            InputStream in = client.getInputStream();
            int last = 0;
            for (int b; (b = in.read()) != -1; ) {
                last = (last << 8) | b;
                if (last == 0x0d0a0d0a) {
                    break;
                }
            }
            client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n"
                    .getBytes(StandardCharsets.US_ASCII));
            Thread upstream = new Thread(() -> pipe(in, server), "stand-in pipe");
            upstream.start();
            pipe(server.getInputStream(), client);
            upstream.join();
        } catch (IOException | InterruptedException e) {
            // the tunnel ends with either side
        } finally {
            try {
                client.close();
            } catch (IOException e) {
                // already closed
            }
        }
    }

    private static void pipe(InputStream in, Socket to) {
        try {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                to.getOutputStream().write(buffer, 0, n);
            }
            to.shutdownOutput();
        } catch (IOException e) {
            // the other side has closed
        }
    }
}
