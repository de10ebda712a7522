package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the servers that can't be had here: the maker's pass-key, download-link, conversion, API,
 * search, artist-page and report endpoints, and YouTube's watch pages. Plain JDK HTTP over a small catalog;
 * media bytes also over HTTPS, with the certificate in stubs/standin.p12 (password "standin").
 */
public class StandInServer {
    public static final int PAGE_SIZE = 4;
    // id, title, artist, duration
    public static final String[][] CATALOG = {
            {"nl01", "Morning Light", "Nova Lane", "3:41"},
            {"nl02", "City Rain", "Nova Lane", "4:02"},
            {"nl03", "Night Drive", "Nova Lane", "3:15"},
            {"nl04", "Paper Boats", "Nova Lane", "2:58"},
            {"nl05", "Golden Hour", "Nova Lane", "3:33"},
            {"ms01", "River Song", "Mira Stone", "4:20"},
            {"ms02", "Quiet Hills", "Mira Stone", "3:05"},
            {"tl01", "Echo Valley", "The Lanterns", "5:01"},
            {"tl02", "Summer Light", "The Lanterns", "3:27"},
    };

    private final HttpServer http;
    private final HttpsServer https;
    private final Map<String, Integer> polls = new ConcurrentHashMap<>();
    private final List<String> keys = Collections.synchronizedList(new ArrayList<>());
    private final List<String> hashes = Collections.synchronizedList(new ArrayList<>());
    public final List<String> reports = Collections.synchronizedList(new ArrayList<>());

    public StandInServer(int port) throws Exception {
        http = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        https = HttpsServer.create(new InetSocketAddress("localhost", 0), 0);
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(System.getProperty("standin.keystore", "stubs/standin.p12"))) {
            store.load(in, "standin".toCharArray());
        }
        KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        factory.init(store, "standin".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(factory.getKeyManagers(), null, null);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        for (HttpServer server : new HttpServer[]{http, https}) {
            server.createContext("/", this::handle);
            server.setExecutor(Executors.newCachedThreadPool());
            server.start();
        }
    }

    /** The address that the app's config is pointed at, ending in "/". */
    public String base() {
        return "http://localhost:" + http.getAddress().getPort() + "/";
    }

    public String mediaUrl(String id, String extension) {
        return "//localhost:" + https.getAddress().getPort() + "/media/" + id + "." + extension;
    }

    public void stop() {
        http.stop(0);
        https.stop(0);
    }

    public static void main(String[] args) throws Exception {
        System.out.println("stand-in server at " + new StandInServer(args.length > 0 ? Integer.parseInt(args[0]) : 8089).base());
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        try {
            if (path.startsWith("/media/")) {
                media(exchange, path.substring(7));
                return;
            }
            String reply;
            switch (path) {
                case "/keys": reply = keys(body); break;
                case "/link": reply = link(body); break;
                case "/fetch": reply = fetch(query); break;
                case "/api": reply = api(body); break;
                case "/report": reports.add(body); reply = "{\"success\":true}"; break;
                case "/search": reply = search(query); break;
                case "/channel": reply = "{\"results\":" + results(matching(null, query.get("id")), 0, CATALOG.length) + "}"; break;
                case "/watch": reply = watch(query.get("v")); break;
                case "/page": reply = "<html><head><meta http-equiv=\"refresh\" content=\"0; url=/media/" + query.get("v") + ".mp3\"></head></html>"; break;
                default: reply = null;
            }
            send(exchange, reply == null ? 404 : 200, reply == null ? "{\"error\":\"not found\"}" : reply);
        } catch (RuntimeException e) {
            send(exchange, 400, "{\"error\":" + quote(String.valueOf(e.getMessage())) + "}");
        }
    }

    private String keys(String body) {
        String passme = field(body, "passme"), packageName = field(body, "package");
        if (passme.isEmpty() || packageName.isEmpty()) throw new IllegalArgumentException("passme and package are required");
        String first = "k1" + Integer.toHexString((packageName + passme).hashCode()), second = "k2" + Integer.toHexString((passme + keys.size()).hashCode());
        keys.add(first + "/" + second);
        return "{\"downUrl\":" + quote(base() + "link") + ",\"zamankontrol\":\"" + System.currentTimeMillis() / 1000 + "\",\"arabulpasskoy\":" + quote(base() + "search")
                + ",\"birpassbk1\":" + quote(first) + ",\"fbiprepass2\":" + quote(second) + "}";
    }

    /** Each call issues a new hash; its "hash" is the one issued before, which is stale by then, and "hash_yedek" the new one. */
    private String link(String body) {
        if (!keys.contains(field(body, "Primerdifpass1") + "/" + field(body, "Secpass2key"))) throw new IllegalArgumentException("unknown pass keys");
        String fresh = "hash=" + Integer.toHexString((body + hashes.size()).hashCode());
        String primary = hashes.isEmpty() ? fresh : hashes.get(hashes.size() - 1);
        hashes.add(fresh);
        return "{\"hash\":" + quote(primary) + ",\"hash_yedek\":" + quote(fresh) + ",\"site\":" + quote(base()) + ",\"site_yedek\":" + quote(base())
                + ",\"site_mp4\":" + quote(base()) + ",\"site_mp4_yedek\":" + quote(base()) + "}";
    }

    /** A conversion: queued, then converting, then done, one step a poll. */
    private String fetch(Map<String, String> query) {
        String hash = query.get("hash");
        if (!hashes.contains("hash=" + hash)) return "{\"status\":\"error\",\"message\":\"unknown hash\"}";
        if (!hashes.get(hashes.size() - 1).equals("hash=" + hash)) return "{\"status\":\"error\",\"message\":\"hash disabled\"}";
        String id = query.get("v").substring(query.get("v").indexOf("v=") + 2);
        if (find(id) == null) return "{\"status\":\"error\",\"message\":\"video not found\"}";
        String key = id + query.get("type");
        int poll = polls.merge(key, 1, Integer::sum);
        if (poll == 1) return "{\"status\":\"queued\",\"step_id\":\"in_queue\",\"step_progress\":0,\"progress\":10,\"timeout\":0}";
        if (poll == 2) return "{\"status\":\"ok\",\"step_id\":\"converting\",\"step_progress\":50,\"progress\":60,\"timeout\":0}";
        polls.remove(key);
        return "{\"status\":\"ok\",\"step_id\":\"done\",\"ready\":true,\"progress\":100,\"url\":" + quote(mediaUrl(id, "mp3")) + ",\"video_url\":" + quote(mediaUrl(id, "mp4")) + "}";
    }

    /** The app's API: "wait" once, then "download" with the url (straight from the media host when direct, else through this server). */
    private String api(String body) {
        String id = field(body, "id"), extension = field(body, "kind");
        if (find(id) == null) return "{\"success\":false,\"action\":\"error\"}";
        if (field(body, "token").isEmpty()) return "{\"success\":true,\"action\":\"wait\",\"progress\":50,\"timeout\":0,\"token\":" + quote("t-" + id) + "}";
        String url = body.contains("\"direct\":true") ? "https:" + mediaUrl(id, extension) : base() + "media/" + id + "." + extension;
        return "{\"success\":true,\"action\":\"download\",\"progress\":100,\"url\":" + quote(url) + "}";
    }

    /** Words of the query matched in title or artist; page N starts at (N-1) * PAGE_SIZE, and needs the token that page N-1 gave. */
    private String search(Map<String, String> query) {
        String text = query.getOrDefault("q", "").trim().toLowerCase();
        if (text.isEmpty()) return "{\"error\":\"empty query\"}";
        int page = Integer.parseInt(query.getOrDefault("page", "1"));
        String token = Integer.toHexString(text.hashCode());
        if (page > 1 && !query.getOrDefault("next", "").endsWith(token)) return "{\"error\":\"bad page token\"}";
        List<String[]> found = matching(text, null);
        int from = (page - 1) * PAGE_SIZE;
        String header = null;
        for (String[] track : CATALOG) if (text.contains(track[2].toLowerCase())) header = track[2];
        return "{\"results\":" + results(found, from, PAGE_SIZE) + ",\"header\":" + (header == null ? "null" : quote(header))
                + ",\"nextPage\":" + (from + PAGE_SIZE < found.size() ? quote((page + 1) + "-" + token) : "null") + "}";
    }

    private String watch(String id) {
        String[] track = find(id);
        if (track == null) return null;
        String media = base() + "media/" + id;
        return "<html><body><script>var ytInitialPlayerResponse = {\"videoDetails\":{\"videoId\":" + quote(id) + ",\"title\":" + quote(track[1]) + "},"
                + "\"streamingData\":{\"formats\":[{\"itag\":18,\"url\":" + quote(media + ".mp4") + ",\"mimeType\":\"video/mp4; codecs=\\\"avc1.42001E, mp4a.40.2\\\"\","
                + "\"bitrate\":500000,\"quality\":\"medium\",\"qualityLabel\":\"360p\"}],"
                + "\"adaptiveFormats\":[{\"itag\":140,\"url\":" + quote(media + ".m4a") + ",\"mimeType\":\"audio/mp4; codecs=\\\"mp4a.40.2\\\"\","
                + "\"bitrate\":128000,\"audioQuality\":\"AUDIO_QUALITY_MEDIUM\",\"audioSampleRate\":\"44100\"},"
                + "{\"itag\":251,\"signatureCipher\":\"s=x\",\"mimeType\":\"audio/webm; codecs=\\\"opus\\\"\"}]}};</script></body></html>";
    }

    /** A track's bytes: its id and extension repeated, 16 KiB. */
    private void media(HttpExchange exchange, String name) throws IOException {
        if (find(name.substring(0, name.indexOf('.'))) == null) {
            send(exchange, 404, "not found");
            return;
        }
        byte[] data = new byte[16384];
        byte[] unit = (name + " ").getBytes(StandardCharsets.UTF_8);
        for (int n = 0; n < data.length; n++) data[n] = unit[n % unit.length];
        exchange.getResponseHeaders().set("Content-Disposition", "attachment; filename=\"" + name + "\"");
        exchange.sendResponseHeaders(200, data.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(data);
        }
    }

    private static List<String[]> matching(String words, String artist) {
        List<String[]> found = new ArrayList<>();
        for (String[] track : CATALOG) {
            boolean match = artist == null || track[2].equalsIgnoreCase(artist);
            for (String word : words == null ? new String[0] : words.split("\\s+"))
                match &= (track[1] + " " + track[2]).toLowerCase().contains(word);
            if (match) found.add(track);
        }
        return found;
    }

    private static String results(List<String[]> tracks, int from, int count) {
        StringBuilder json = new StringBuilder("[");
        for (int n = from; n < Math.min(tracks.size(), from + count); n++) {
            String[] t = tracks.get(n);
            json.append(n > from ? "," : "").append("{\"id\":").append(quote(t[0])).append(",\"title\":").append(quote(t[1]))
                    .append(",\"channelTitle\":").append(quote(t[2])).append(",\"duration\":").append(quote(t[3])).append("}");
        }
        return json.append("]").toString();
    }

    private static String[] find(String id) {
        for (String[] track : CATALOG) if (track[0].equals(id)) return track;
        return null;
    }

    private static String field(String json, String name) {
        Matcher m = Pattern.compile("\"" + name + "\"\\s*:\\s*\"([^\"]*)\"").matcher(json);
        return m.find() ? m.group(1) : "";
    }

    private static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static void send(HttpExchange exchange, int status, String text) throws IOException {
        byte[] data = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", text.startsWith("<") ? "text/html" : "application/json");
        exchange.sendResponseHeaders(status, data.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(data);
        }
    }
}
