package webservices;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the web services the app asks for covers, artist images and biographies (the
 * Last.fm 2.0 XML API, the MusicBrainz artist search and relations, the Wikidata image claim and
 * the Wikimedia thumbnails), which cannot be reached here. A small HTTP server on this machine
 * that answers those requests from the files of one folder:
 * "Artist - Album.jpg" (an album cover), "Artist.jpg" (an artist image) and "Artist.txt" (an
 * artist's biography). The setting "webservices.url" (a system property, read by
 * BPUtils.webServiceUrl) points the app's clients at it.
 */
public final class LocalWebServices {
    private final File folder;
    private final HttpServer server;

    public LocalWebServices(File folder) throws IOException {
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** The address of this server, the value for the "webservices.url" setting. */
    public String url() {
        return "http://localhost:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        try {
            if (path.startsWith("/2.0")) {
                reply(exchange, 200, "text/xml", lastFm(query).getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/ws/2/artist/") && path.length() > 13) {
                reply(exchange, 200, "application/json", artistRelations(path.substring(13)).getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/ws/2/artist")) {
                reply(exchange, 200, "application/json", artistSearch(query.get("query")).getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/w/api.php")) {
                reply(exchange, 200, "application/json", imageClaim(query.get("entity")).getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/w/thumb.php") || path.startsWith("/files/")) {
                String name = path.startsWith("/files/") ? path.substring(7) : query.get("f");
                File file = new File(folder, name == null ? "" : name);
                if (name == null || !file.isFile() || !file.getParentFile().equals(folder)) {
                    reply(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    // The whole file is sent as JPEG whatever width was asked for, whereas
                    // Wikimedia's thumb.php scales the image.
                    reply(exchange, 200, "image/jpeg", Files.readAllBytes(file.toPath()));
                }
            } else {
                reply(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            reply(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** album.search, album.getInfo, artist.search and artist.getInfo. */
    private String lastFm(Map<String, String> query) throws IOException {
        String method = String.valueOf(query.get("method"));
        String artist = query.get("artist");
        String album = query.get("album");
        StringBuilder xml = new StringBuilder();
        if (method.equals("album.search")) {
            for (String[] cover : covers()) {
                if (contains(cover[1], album)) {
                    xml.append(albumXml(cover[0], cover[1]));
                }
            }
            return ok("<results><albummatches>" + xml + "</albummatches></results>");
        }
        if (method.equals("artist.search")) {
            for (String name : artists()) {
                if (contains(name, artist)) {
                    xml.append(artistXml(name, false));
                }
            }
            return ok("<results><artistmatches>" + xml + "</artistmatches></results>");
        }
        if (method.equals("album.getInfo")) {
            for (String[] cover : covers()) {
                if (cover[0].equalsIgnoreCase(String.valueOf(artist)) && cover[1].equalsIgnoreCase(String.valueOf(album))) {
                    return ok(albumXml(cover[0], cover[1]));
                }
            }
            return failed(6, "Album not found");
        }
        if (method.equals("artist.getInfo")) {
            for (String name : artists()) {
                if (name.equalsIgnoreCase(String.valueOf(artist))) {
                    return ok(artistXml(name, true));
                }
            }
            return failed(6, "The artist you supplied could not be found");
        }
        return failed(3, "Invalid Method - No method with that name in this package");
    }

    private String albumXml(String artist, String album) {
        return "<album><name>" + escape(album) + "</name><artist>" + escape(artist) + "</artist><url>"
                + escape(url() + "/music/" + encode(artist) + "/" + encode(album)) + "</url>"
                + images(artist + " - " + album + ".jpg") + "</album>";
    }

    private String artistXml(String artist, boolean withBio) throws IOException {
        String xml = "<artist><name>" + escape(artist) + "</name><mbid>" + mbid(artist) + "</mbid>"
                + (new File(folder, artist + ".jpg").isFile() ? images(artist + ".jpg") : "");
        File bio = new File(folder, artist + ".txt");
        if (withBio && bio.isFile()) {
            String text = new String(Files.readAllBytes(bio.toPath()), StandardCharsets.UTF_8);
            // Summary and content carry the same whole text, whereas Last.fm's summary is a
            // shortened form of the content.
            xml += "<bio><summary>" + escape(text) + "</summary><content>" + escape(text) + "</content></bio>";
        }
        return xml + "</artist>";
    }

    /** One file under the size names the Last.fm answers carry. */
    private String images(String file) {
        String link = escape(url() + "/files/" + encode(file).replace("+", "%20"));
        StringBuilder xml = new StringBuilder();
        // Every size gets the same link to the one file, whereas Last.fm gives a separately scaled
        // image for each size.
        for (String size : new String[] {"small", "medium", "large", "extralarge", "mega"}) {
            xml.append("<image size=\"").append(size).append("\">").append(link).append("</image>");
        }
        return xml.toString();
    }

    private String artistSearch(String name) {
        StringBuilder json = new StringBuilder();
        int count = 0;
        for (String artist : artists()) {
            if (new File(folder, artist + ".jpg").isFile() && contains(artist, name)) {
                json.append(count++ == 0 ? "" : ",").append("{\"id\":\"").append(mbid(artist))
                        .append("\",\"name\":").append(quote(artist)).append('}');
            }
        }
        return "{\"created\":\"" + java.time.Instant.now() + "\",\"count\":" + count + ",\"artists\":[" + json + "]}";
    }

    /** An artist's URL relations: its Wikidata item, whose image claim names the artist's file. */
    private String artistRelations(String mbid) {
        for (String artist : artists()) {
            if (mbid(artist).equals(mbid)) {
                return "{\"name\":" + quote(artist) + ",\"relations\":[{\"type\":\"wikidata\",\"url\":{\"resource\":"
                        + quote("https://www.wikidata.org/wiki/Q" + mbid.replace("-", "")) + "}}]}";
            }
        }
        return "{\"error\":\"Not Found\"}";
    }

    private String imageClaim(String entity) {
        for (String artist : artists()) {
            if (("Q" + mbid(artist).replace("-", "")).equals(entity) && new File(folder, artist + ".jpg").isFile()) {
                return "{\"claims\":{\"P18\":[{\"mainsnak\":{\"datavalue\":{\"type\":\"string\",\"value\":"
                        + quote(encode(artist + ".jpg")) + "}}}]}}";
            }
        }
        return "{\"claims\":{}}";
    }

    /** The covers in the folder, as artist and album. */
    private List<String[]> covers() {
        List<String[]> covers = new ArrayList<>();
        for (String name : fileNames(".jpg")) {
            int dash = name.indexOf(" - ");
            if (dash > 0) {
                covers.add(new String[] {name.substring(0, dash), name.substring(dash + 3)});
            }
        }
        return covers;
    }

    /** The artists that have an image or a biography in the folder. */
    private List<String> artists() {
        List<String> artists = new ArrayList<>();
        for (String suffix : new String[] {".jpg", ".txt"}) {
            for (String name : fileNames(suffix)) {
                if (!name.contains(" - ") && !artists.contains(name)) {
                    artists.add(name);
                }
            }
        }
        return artists;
    }

    private List<String> fileNames(String suffix) {
        List<String> names = new ArrayList<>();
        String[] files = folder.list();
        for (String file : files == null ? new String[0] : files) {
            if (file.endsWith(suffix)) {
                names.add(file.substring(0, file.length() - suffix.length()));
            }
        }
        return names;
    }

    private static String mbid(String artist) {
        // A name-based UUID of the lowercased name, so it is the same on every run and in any
        // letter case; MusicBrainz assigns its ids rather than deriving them from names.
        return UUID.nameUUIDFromBytes(artist.toLowerCase(Locale.ROOT).getBytes(StandardCharsets.UTF_8)).toString();
    }

    private static boolean contains(String name, String term) {
        return term != null && name.toLowerCase(Locale.ROOT).contains(term.toLowerCase(Locale.ROOT));
    }

    private static String ok(String body) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><lfm status=\"ok\">" + body + "</lfm>";
    }

    private static String failed(int code, String message) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><lfm status=\"failed\"><error code=\"" + code + "\">"
                + escape(message) + "</error></lfm>";
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static String encode(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, String> parseQuery(String rawQuery) throws IOException {
        Map<String, String> query = new HashMap<>();
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                query.put(URLDecoder.decode(pair.substring(0, equals), "UTF-8"), URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
            }
        }
        return query;
    }

    private static void reply(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
