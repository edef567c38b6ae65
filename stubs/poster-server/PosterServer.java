// Poster server stand-in: serves the poster categories, templates and images that lie in a data folder, on 127.0.0.1.
// Start from the repository root: java stubs/poster-server/PosterServer.java <port> [dataDir]  (default dataDir:
// stubs/poster-server/data). In tests: PosterServer.start(0, dir) returns the server; getAddress().getPort() is its port.
package posterserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Data folder layout:
 * <pre>
 * categories/&lt;cat_id&gt;/name.txt        the category name
 * categories/&lt;cat_id&gt;/&lt;post_id&gt;.json   one template: {"ratio", "back_image", "texts":[…], "stickers":[…]}
 * upload/thumb/&lt;post_id&gt;.png           the template's thumbnail
 * upload/...                            every other file a template names (backgrounds, stickers)
 * </pre>
 * Paths: GET /api/categories, GET /api/template/&lt;post_id&gt;, GET /upload/&lt;path&gt;.
 */
public final class PosterServer {
    private static final Pattern NUMBER = Pattern.compile("\\d+");
    private static final Pattern RATIO = Pattern.compile("\"ratio\"\\s*:\\s*\"([^\"]*)\"");

    private final File dataDir;

    private PosterServer(File dataDir) {
        this.dataDir = dataDir;
    }

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        File dataDir = new File(args.length > 1 ? args[1] : "stubs/poster-server/data");
        HttpServer server = start(port, dataDir);
        System.out.println("Poster server on http://127.0.0.1:" + server.getAddress().getPort() + " serving " + dataDir);
    }

    /** Binds 127.0.0.1:port (0 = a free port) and starts serving dataDir. */
    public static HttpServer start(int port, File dataDir) throws IOException {
        PosterServer poster = new PosterServer(dataDir);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", poster::handle);
        server.start();
        return server;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (!"GET".equals(exchange.getRequestMethod())) {
                send(exchange, 404, "application/json", error());
            } else if (path.equals("/api/categories")) {
                send(exchange, 200, "application/json", categories(exchange).getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/api/template/")) {
                String template = template(path.substring("/api/template/".length()));
                send(exchange, template == null ? 404 : 200, "application/json",
                        template == null ? error() : template.getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/upload/")) {
                File file = new File(dataDir, path.substring(1)).getCanonicalFile();
                boolean inside = file.getPath().startsWith(new File(dataDir, "upload").getCanonicalPath() + File.separator);
                if (inside && file.isFile()) {
                    send(exchange, 200, path.endsWith(".png") ? "image/png" : "application/octet-stream", Files.readAllBytes(file.toPath()));
                } else {
                    send(exchange, 404, "application/json", error());
                }
            } else {
                send(exchange, 404, "application/json", error());
            }
        } finally {
            exchange.close();
        }
    }

    /** {"data":[{"cat_id","cat_name","poster_list":[{"post_id","post_thumb","ratio"}]}]}, in number order. */
    private String categories(HttpExchange exchange) throws IOException {
        String host = exchange.getRequestHeaders().getFirst("Host");
        if (host == null) {
            host = "127.0.0.1:" + exchange.getLocalAddress().getPort();
        }
        StringBuilder json = new StringBuilder("{\"data\":[");
        List<File> categories = numbered(new File(dataDir, "categories").listFiles(File::isDirectory), "");
        for (int c = 0; c < categories.size(); c++) {
            File category = categories.get(c);
            String name = read(new File(category, "name.txt")).trim();
            json.append(c == 0 ? "" : ",").append("{\"cat_id\":").append(quote(category.getName()))
                    .append(",\"cat_name\":").append(quote(name)).append(",\"poster_list\":[");
            List<File> posters = numbered(category.listFiles((dir, file) -> file.endsWith(".json")), ".json");
            for (int p = 0; p < posters.size(); p++) {
                File poster = posters.get(p);
                String postId = poster.getName().substring(0, poster.getName().length() - ".json".length());
                Matcher ratio = RATIO.matcher(read(poster));
                json.append(p == 0 ? "" : ",").append("{\"post_id\":").append(postId)
                        .append(",\"post_thumb\":").append(quote("http://" + host + "/upload/thumb/" + postId + ".png"))
                        .append(",\"ratio\":").append(quote(ratio.find() ? ratio.group(1) : "")).append('}');
            }
            json.append("]}");
        }
        return json.append("]}").toString();
    }

    /** {"data":{"post_id","cat_id", …the template file's own fields}}, or null when no such template lies here. */
    private String template(String postId) throws IOException {
        if (!NUMBER.matcher(postId).matches()) {
            return null;
        }
        File[] categories = new File(dataDir, "categories").listFiles(File::isDirectory);
        for (File category : categories == null ? new File[0] : categories) {
            File poster = new File(category, postId + ".json");
            if (poster.isFile()) {
                String body = read(poster).trim();
                body = body.substring(1, body.length() - 1).trim();
                return "{\"data\":{\"post_id\":" + postId + ",\"cat_id\":" + quote(category.getName())
                        + (body.isEmpty() ? "" : "," + body) + "}}";
            }
        }
        return null;
    }

    /** The files whose names are a number followed by suffix, in number order. */
    private static List<File> numbered(File[] files, String suffix) {
        List<File> list = new ArrayList<>();
        for (File file : files == null ? new File[0] : files) {
            String name = file.getName();
            if (name.endsWith(suffix) && NUMBER.matcher(name.substring(0, name.length() - suffix.length())).matches()) {
                list.add(file);
            }
        }
        list.sort(Comparator.comparingLong(file -> Long.parseLong(file.getName().substring(0, file.getName().length() - suffix.length()))));
        return list;
    }

    private static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    private static String quote(String text) {
        StringBuilder out = new StringBuilder("\"");
        for (char ch : text.toCharArray()) {
            if (ch == '"' || ch == '\\') {
                out.append('\\').append(ch);
            } else if (ch < 0x20) {
                out.append(String.format("\\u%04x", (int) ch));
            } else {
                out.append(ch);
            }
        }
        return out.append('"').toString();
    }

    private static byte[] error() {
        return "{\"error\":\"not found\"}".getBytes(StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type.equals("application/json") ? type + "; charset=utf-8" : type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
