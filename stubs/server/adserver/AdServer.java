/*
 * Stand-in for the ad server (a server that cannot be had here). It answers signed ad requests
 * from inventory.json beside it, leaving out the requesting app's own package, and serves the
 * pictures named there. Start: java stubs/server/adserver/AdServer.java [port] (default 8080).
 */
package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AdServer {

    static final String SECRET = "fullad-2014";
    static final Path DIR = Paths.get("stubs/server/adserver");

    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/ad", AdServer::answerAds);
        server.createContext("/pics/", exchange -> {
            Path file = DIR.resolve(Paths.get(exchange.getRequestURI().getPath()).getFileName());
            send(exchange, Files.exists(file) ? 200 : 404, Files.exists(file) ? Files.readAllBytes(file) : new byte[0]);
        });
        server.start();
        return server;
    }

    static void answerAds(HttpExchange exchange) throws IOException {
        String query = String.valueOf(exchange.getRequestURI().getRawQuery());
        int at = query.lastIndexOf("&sign=");
        if (at < 0 || !md5(query.substring(0, at) + SECRET).equals(query.substring(at + 6))) {
            send(exchange, 403, "bad sign".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String app = URLDecoder.decode(find(query, "(?:^|&)appPackname=([^&]*)"), StandardCharsets.UTF_8);
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/pics/";
        String inventory = Files.readString(DIR.resolve("inventory.json"));
        int start = inventory.indexOf('[', inventory.indexOf("\"ad_content\""));
        int end = inventory.indexOf(']', start);
        StringBuilder ads = new StringBuilder();
        Matcher item = Pattern.compile("\\{[^{}]*\\}").matcher(inventory.substring(start, end));
        while (item.find()) {
            if (!find(item.group(), "id=([^&\"]*)").equals(app)) {
                ads.append(ads.length() == 0 ? "" : ",")
                   .append(item.group().replaceFirst("(\"pic\"\\s*:\\s*\")", "$1" + base));
            }
        }
        String answer = inventory.substring(0, start + 1) + ads + inventory.substring(end);
        send(exchange, 200, answer.getBytes(StandardCharsets.UTF_8));
    }

    static String find(String text, String regex) {
        Matcher m = Pattern.compile(regex).matcher(text);
        return m.find() ? m.group(1) : "";
    }

    static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        System.out.println("ad server stand-in on http://localhost:" + start(port).getAddress().getPort());
    }
}
