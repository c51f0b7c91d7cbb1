/*
 * Stand-in for the two outside services the app calls: the board/ranking API and Twitter's
 * OAuth and status-update endpoints. It runs on this machine for tests and the start example;
 * state lives in memory only and no OAuth signature is checked.
 *
 * Run: java stubs/server/StandInServer.java DIR  (JDK 17 only; -Dhttp.port / -Dhttps.port
 * override 80 / 443). DIR gets server.p12 (self-signed key), server.pem and truststore.p12
 * (password changeit) for clients. Runs read back GET /inquires, /records, /stand-in/statuses.
 */

import com.sun.net.httpserver.*;
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.regex.*;
import javax.net.ssl.SSLContext;

public class StandInServer {
    static final String JSON = "application/json; charset=utf-8";
    static final String FORM = "application/x-www-form-urlencoded; charset=utf-8";
    static final SecureRandom RANDOM = new SecureRandom();
    static final String PROCESS_HEX = randomHex(5);
    static final long USER_ID = 100000001L;

    static class Post {
        String id, lang, content;
        long level, liked, violation;
    }

    // Board state
    static final Map<String, Post> posts = new LinkedHashMap<>();
    static final List<String> inquiries = new ArrayList<>();
    static final long[] records = new long[11];
    // Twitter state: request token -> {secret, callback, verifier}, and the posted status texts
    static final Map<String, String[]> requestTokens = new HashMap<>();
    static final List<String> statuses = new ArrayList<>();

    public static void main(String[] args) throws Exception {
        Path dir = Path.of(args[0]);
        Files.createDirectories(dir);
        for (String name : List.of("server.p12", "server.pem", "truststore.p12")) {
            Files.deleteIfExists(dir.resolve(name));
        }
        String keytool = System.getProperty("java.home") + "/bin/keytool";
        for (String options : List.of(
                "-genkeypair -keyalg RSA -keysize 2048 -validity 3650 -keystore server.p12 -dname CN=board-api.example"
                        + " -ext SAN=dns:board-api.example,dns:board.example,dns:localhost",
                "-exportcert -rfc -keystore server.p12 -file server.pem",
                "-importcert -noprompt -file server.pem -keystore truststore.p12")) {
            List<String> command = new ArrayList<>(List.of(keytool, "-alias", "stand-in", "-storetype", "PKCS12"));
            command.addAll(List.of((options + " -storepass changeit").split(" ")));
            if (new ProcessBuilder(command).directory(dir.toFile()).inheritIO().start().waitFor() != 0) {
                throw new IOException("keytool failed: " + command);
            }
        }

        // The default SSLContext takes its key from these properties.
        System.setProperty("javax.net.ssl.keyStore", dir.resolve("server.p12").toString());
        System.setProperty("javax.net.ssl.keyStorePassword", "changeit");
        System.setProperty("javax.net.ssl.keyStoreType", "PKCS12");
        int httpPort = Integer.getInteger("http.port", 80), httpsPort = Integer.getInteger("https.port", 443);
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 0);
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", httpsPort), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
        for (HttpServer server : List.of(http, https)) {
            server.createContext("/", StandInServer::handle);
            server.start();
        }
        System.out.println("stand-in ready");
    }

    static synchronized void handle(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod(), path = ex.getRequestURI().getPath();
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> query = form(ex.getRequestURI().getRawQuery());
        String route = method + " " + path.replaceAll("(.)/$", "$1");      // a trailing slash is optional
        try {
            if (route.equals("GET /posts/lang")) {
                send(ex, 200, JSON, listPosts(query));
            } else if (route.equals("POST /posts")) {
                Object post = field(Json.parse(body), "post");
                send(ex, 200, JSON, addPost(text(post, "lang"), text(post, "content"), number(post, "level")));
            } else if (route.matches("POST /posts/[^/]+/(like|violation)")) {
                Post post = posts.get(path.split("/")[2]);
                if (post == null) {
                    send(ex, 404, JSON, error("no post with id " + path.split("/")[2]));
                    return;
                }
                post.liked += route.endsWith("/like") ? 1 : 0;
                post.violation += route.endsWith("/violation") ? 1 : 0;
                send(ex, 200, JSON, postJson(post));
            } else if (route.equals("POST /inquires")) {
                inquiries.add(text(field(Json.parse(body), "inquire"), "content"));
                send(ex, 200, JSON, "{\"ok\":true}");
            } else if (route.equals("GET /inquires")) {
                send(ex, 200, JSON, jsonArray(inquiries));
            } else if (route.equals("POST /records")) {
                long level = number(field(Json.parse(body), "records"), "level");
                if (level < 1 || level > 10) {
                    throw new IllegalArgumentException("level must be 1..10");
                }
                send(ex, 200, JSON, "{\"level\":" + level + ",\"count\":" + ++records[(int) level] + "}");
            } else if (route.equals("GET /records")) {
                send(ex, 200, JSON, listRecords());
            } else if (route.matches("(POST /oauth/(request|access)_token|GET /oauth/authorize"
                    + "|POST /1\\.1/statuses/update\\.json|GET /stand-in/statuses)")) {
                twitter(ex, route, query, body);
            } else {
                send(ex, 404, JSON, error("no route for " + route));
            }
        } catch (IllegalArgumentException e) {
            send(ex, 400, JSON, error(e.getMessage()));
        }
    }

    // ---- board/ranking API ----

    static String listPosts(Map<String, String> query) {
        String lang = query.get("lang"), order = query.getOrDefault("order", "new");
        int page = Integer.parseInt(query.getOrDefault("page", "1"));
        if (lang == null || page < 1 || !(order.equals("new") || order.equals("high"))) {
            throw new IllegalArgumentException("need lang, page >= 1 and order new or high");
        }
        Comparator<Post> newest = Comparator.comparing((Post p) -> p.id).reversed();   // ObjectIds sort by creation
        Comparator<Post> mostLiked = Comparator.comparingLong((Post p) -> -p.liked).thenComparing(newest);
        List<String> page20 = posts.values().stream().filter(p -> p.lang.equals(lang))
                .sorted(order.equals("new") ? newest : mostLiked).skip((page - 1) * 20L).limit(20)
                .map(StandInServer::postJson).toList();
        return "{\"posts\":[" + String.join(",", page20) + "]}";
    }

    static String addPost(String lang, String content, long level) {
        Post post = new Post();
        // Seconds, per-process random, and the counter at chars 16-21, which the app shows as the post's number
        int counter = (posts.size() + 1) & 0xffffff;
        post.id = String.format("%08x%s%06x%s", System.currentTimeMillis() / 1000, PROCESS_HEX.substring(0, 8),
                counter, PROCESS_HEX.substring(8));
        post.lang = lang;
        post.content = content;
        post.level = level;
        posts.put(post.id, post);
        return postJson(post);
    }

    static String postJson(Post p) {
        return "{\"id\":{\"$oid\":\"" + p.id + "\"},\"content\":" + quote(p.content) + ",\"liked\":" + p.liked
                + ",\"violation\":" + p.violation + ",\"level\":" + p.level + "}";
    }

    static String listRecords() {
        String today = quote(new SimpleDateFormat("yyyy/MM/dd").format(new Date()));
        List<String> out = new ArrayList<>();
        for (int level = 10; level >= 1; level--) {
            if (records[level] > 0) {
                out.add("{\"level\":" + level + ",\"count\":" + records[level] + ",\"date\":" + today + "}");
            }
        }
        return "[" + String.join(",", out) + "]";
    }

    // ---- Twitter stand-in ----

    static void twitter(HttpExchange ex, String route, Map<String, String> query, String body) throws IOException {
        // twitter4j puts oauth_callback and oauth_verifier in the form body, the rest in the Authorization header.
        Map<String, String> params = new HashMap<>(query);
        params.putAll(form(body));
        String header = ex.getRequestHeaders().getFirst("Authorization");
        if (header != null) {
            params.putAll(form(header.replaceFirst("^OAuth ", "").replaceAll("[\"\\s]", "").replace(',', '&')));
        }
        String token = params.get("oauth_token");
        String[] request = token == null ? null : requestTokens.get(token);

        if (route.equals("POST /oauth/request_token")) {
            String newToken = randomHex(16), secret = randomHex(16);
            requestTokens.put(newToken, new String[] {secret, params.getOrDefault("oauth_callback", "oob"), null});
            send(ex, 200, FORM, "oauth_token=" + newToken + "&oauth_token_secret=" + secret
                    + "&oauth_callback_confirmed=true");
        } else if (route.equals("GET /oauth/authorize") && request != null) {
            // The stub redirects at once with a fresh verifier, while Twitter first shows the user
            // a sign-in and approval page. With the default callback "oob", the stub still sends a
            // 302 to a relative "oob?oauth_token=...&oauth_verifier=..." location, where Twitter
            // would show the user a PIN instead.
            request[2] = randomHex(8);
            String callback = request[1] + (request[1].contains("?") ? "&" : "?");
            ex.getResponseHeaders().set("Location", callback + "oauth_token=" + token
                    + "&oauth_verifier=" + request[2]);
            ex.sendResponseHeaders(302, -1);
            ex.close();
        } else if (route.equals("POST /oauth/access_token") && request != null && request[2] != null
                && request[2].equals(params.get("oauth_verifier"))) {
            requestTokens.remove(token);
            // The access token always belongs to the one fixed USER_ID and screen name
            // stand_in_user, whoever approved, unlike Twitter, which issues it for the account
            // that signed in.
            send(ex, 200, FORM, "oauth_token=" + USER_ID + "-" + randomHex(16) + "&oauth_token_secret=" + randomHex(16)
                    + "&user_id=" + USER_ID + "&screen_name=stand_in_user");
        } else if (route.equals("POST /1.1/statuses/update.json") && token != null && params.get("status") != null) {
            statuses.add(params.get("status"));
            // The status id is only the running count of posted statuses (1, 2, 3, ...), not a
            // Twitter snowflake id.
            send(ex, 200, JSON, statusJson(statuses.size(), params.get("status")));
        } else if (route.equals("GET /stand-in/statuses")) {
            send(ex, 200, JSON, jsonArray(statuses));
        } else {
            send(ex, 401, JSON, error("unknown token, wrong verifier or no status"));
        }
    }

    /** A status as twitter4j's StatusJSONImpl reads it; the text is HTML-escaped like Twitter does. */
    static String statusJson(long id, String text) {
        SimpleDateFormat format = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        String now = quote(format.format(new Date()));
        String escaped = text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
        // The user's created_at is the current time, not the account's creation date as Twitter
        // returns it.
        String user = "{\"id\":" + USER_ID + ",\"id_str\":\"" + USER_ID + "\",\"name\":\"Stand-in User\","
                + "\"screen_name\":\"stand_in_user\",\"created_at\":" + now + "}";
        return "{\"created_at\":" + now + ",\"id\":" + id + ",\"id_str\":\"" + id + "\",\"text\":" + quote(escaped)
                + ",\"truncated\":false,\"source\":\"stand-in\",\"user\":" + user
                + ",\"retweet_count\":0,\"favorite_count\":0,\"favorited\":false,\"retweeted\":false}";
    }

    // ---- helpers ----

    static Map<String, String> form(String encoded) {
        Map<String, String> out = new HashMap<>();
        for (String pair : encoded == null || encoded.isEmpty() ? new String[0] : encoded.split("&")) {
            String[] kv = pair.split("=", 2);
            out.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                    URLDecoder.decode(kv.length == 2 ? kv[1] : "", StandardCharsets.UTF_8));
        }
        return out;
    }

    static void send(HttpExchange ex, int status, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    static String error(String message) {
        return "{\"error\":" + quote(message) + "}";
    }

    static String jsonArray(List<String> texts) {
        return "[" + String.join(",", texts.stream().map(StandInServer::quote).toList()) + "]";
    }

    static String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        return HexFormat.of().formatHex(b);
    }

    static Object field(Object parent, String name) {
        Object value = parent instanceof Map<?, ?> map ? map.get(name) : null;
        if (value == null) {
            throw new IllegalArgumentException("missing field " + name);
        }
        return value;
    }

    static String text(Object parent, String name) {
        return String.valueOf(field(parent, name));
    }

    static long number(Object parent, String name) {
        return field(parent, name) instanceof Number n ? n.longValue() : Long.parseLong(text(parent, name));
    }

    static String quote(String s) {
        StringBuilder out = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            out.append(c == '"' || c == '\\' ? "\\" + c
                    : c < ' ' ? String.format("\\u%04x", (int) c) : String.valueOf(c));
        }
        return out.append('"').toString();
    }

    /** Minimal JSON parser: objects become Maps, arrays Lists, numbers Long or Double. */
    static class Json {
        static final Pattern ATOM = Pattern.compile("true|false|null|-?\\d+(\\.\\d+)?([eE][-+]?\\d+)?");
        String s;
        int i;

        static Object parse(String text) {
            Json json = new Json();
            json.s = text;
            Object value = json.value();
            if (!text.substring(json.i).isBlank()) {
                throw json.fail();
            }
            return value;
        }

        IllegalArgumentException fail() {
            return new IllegalArgumentException("malformed JSON at offset " + i);
        }

        /** Skips whitespace, then consumes c if it comes next. */
        boolean take(char c) {
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) {
                i++;
            }
            boolean found = i < s.length() && s.charAt(i) == c;
            i += found ? 1 : 0;
            return found;
        }

        void expect(char c) {
            if (!take(c)) {
                throw fail();
            }
        }

        Object value() {
            if (take('{')) {
                Map<String, Object> map = new LinkedHashMap<>();
                while (!take('}')) {
                    if (!map.isEmpty()) {
                        expect(',');
                    }
                    String key = string();
                    expect(':');
                    map.put(key, value());
                }
                return map;
            } else if (take('[')) {
                List<Object> list = new ArrayList<>();
                while (!take(']')) {
                    if (!list.isEmpty()) {
                        expect(',');
                    }
                    list.add(value());
                }
                return list;
            } else if (s.startsWith("\"", i)) {
                return string();
            }
            Matcher m = ATOM.matcher(s).region(i, s.length());
            if (!m.lookingAt()) {
                throw fail();
            }
            i = m.end();
            String atom = m.group();
            if (atom.equals("true") || atom.equals("false")) {
                return Boolean.valueOf(atom);
            }
            if (atom.equals("null")) {
                return null;
            }
            return atom.matches("-?\\d+") ? (Object) Long.valueOf(atom) : Double.valueOf(atom);
        }

        String string() {
            expect('"');
            StringBuilder out = new StringBuilder();
            while (i < s.length()) {
                char c = s.charAt(i++);
                if (c == '"') {
                    return out.toString();
                } else if (c != '\\' || i == s.length()) {
                    out.append(c);
                } else if (s.charAt(i) == 'u') {
                    out.append((char) Integer.parseInt(s.substring(i + 1, Math.min(i + 5, s.length())), 16));
                    i += 5;
                } else {
                    int escape = "ntrbf".indexOf(s.charAt(i));
                    out.append(escape >= 0 ? "\n\t\r\b\f".charAt(escape) : s.charAt(i));
                    i++;
                }
            }
            throw fail();
        }
    }
}
