// Stub ads server: a small working replacement for the maker's ads API, which can't be had here.
// Run it with the JDK alone: java stubs/adsserver/AdsServer.java [port]. It listens on localhost at
// the given port, or ADS_PORT, or 18642 (the port of the base URL that the app's native library
// holds). The account is in account.properties beside it, the ads in ads/<packageName>.json.
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.HexFormat;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AdsServer {
    private static final Path HOME = Path.of(System.getProperty("ads.home", "stubs/adsserver"));
    private static final Set<String> TOKENS = ConcurrentHashMap.newKeySet();
    private static final SecureRandom RANDOM = new SecureRandom();
    private static Properties account;

    public static void main(String[] args) throws IOException {
        account = new Properties();
        try (InputStream in = Files.newInputStream(HOME.resolve("account.properties"))) {
            account.load(in);
        }
        String port = args.length > 0 ? args[0] : System.getenv().getOrDefault("ADS_PORT", "18642");
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", Integer.parseInt(port)), 0);
        server.createContext("/auth/login", AdsServer::login);
        server.createContext("/ads/", AdsServer::ads);
        server.start();
        System.out.println("Stub ads server on http://localhost:" + port + "/");
    }

    private static void login(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        if (!"POST".equals(exchange.getRequestMethod())
                || !account.getProperty("email").equals(field(body, "email"))
                || !account.getProperty("password").equals(field(body, "password"))) {
            send(exchange, 401, "{\"error\": \"unauthorized\"}");
            return;
        }
        byte[] bytes = new byte[24];
        RANDOM.nextBytes(bytes);
        String token = HexFormat.of().formatHex(bytes);
        TOKENS.add(token);
        send(exchange, 200, "{\"token\": \"" + token + "\"}");
    }

    private static void ads(HttpExchange exchange) throws IOException {
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        if (auth == null || !auth.startsWith("Bearer ") || !TOKENS.contains(auth.substring(7))) {
            send(exchange, 401, "{\"error\": \"unauthorized\"}");
            return;
        }
        String packageName = exchange.getRequestURI().getPath().substring("/ads/".length());
        Path file = HOME.resolve("ads").resolve(packageName + ".json");
        if (packageName.matches("[A-Za-z0-9_.]+") && Files.isRegularFile(file)) {
            send(exchange, 200, Files.readString(file));
        } else {
            send(exchange, 200, "{\"ads\": []}");
        }
    }

    /** The string value of a top-level field of a flat JSON object, or null. */
    private static String field(String json, String name) {
        Matcher m = Pattern.compile("\"" + name + "\"\\s*:\\s*\"([^\"]*)\"").matcher(json);
        return m.find() ? m.group(1) : null;
    }

    private static void send(HttpExchange exchange, int code, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
