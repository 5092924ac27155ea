/*
 * Stand-in for the reader-service API server that the app talks to (Constants.Urls), which can't
 * be had here. It serves the routes the app calls from the catalogue in catalogue.json beside this
 * file, on http://localhost:PORT/api/, and a small solid PNG for every image URL it hands out.
 * Sign-in checks the catalogue's users and issues a fresh token; every other route wants a live
 * token in Authorization and answers 401 without one. Tests start it in-process with start(0);
 * main starts it alone on the port it is given.
 */
package readerservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReaderService {

    private static final Pattern TOKEN = Pattern.compile("token=\"([^\"]*)\"");

    private final HttpServer mServer;
    private final JSONObject mCatalogue;
    private final Set<String> mTokens = ConcurrentHashMap.newKeySet();

    private ReaderService(int port) throws IOException, JSONException {
        try (InputStream in = ReaderService.class.getResourceAsStream("catalogue.json")) {
            mCatalogue = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        mServer = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        mServer.createContext("/", this::handle);
        mServer.start();
    }

    /** Starts the server on the port, or on a free one for 0. */
    public static ReaderService start(int port) throws IOException, JSONException {
        return new ReaderService(port);
    }

    public static void main(String[] args) throws Exception {
        ReaderService service = start(Integer.parseInt(args[0]));
        System.out.println("Reader service at " + service.apiEndpoint());
    }

    public String apiEndpoint() {
        return base() + "/api/";
    }

    public void stop() {
        mServer.stop(0);
    }

    private String base() {
        return "http://localhost:" + mServer.getAddress().getPort();
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String method = exchange.getRequestMethod();
            if (path.startsWith("/images/") && path.endsWith(".png")) {
                send(exchange, 200, "image/png", image(path));
            } else if (path.equals("/api/sessions") && method.equals("POST")) {
                sendJson(exchange, 200, signIn(new JSONObject(new String(
                        exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8))));
            } else if (!mTokens.contains(token(exchange))) {
                sendJson(exchange, 401, new JSONObject().put("success", false).put("info", "Not signed in"));
            } else if (path.equals("/api/sessions") && method.equals("DELETE")) {
                mTokens.remove(token(exchange));
                sendJson(exchange, 200, new JSONObject().put("success", true).put("info", "Signed out"));
            } else {
                Object answer = method.equals("GET") ? route(path.substring("/api/".length()).split("/")) : null;
                if (answer == null) {
                    sendJson(exchange, 404, new JSONObject().put("success", false).put("info", "Not found"));
                } else {
                    sendJson(exchange, 200, answer);
                }
            }
        } catch (JSONException | RuntimeException e) {
            send(exchange, 400, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private JSONObject signIn(JSONObject body) throws JSONException {
        JSONObject session = body.optJSONObject("session");
        JSONArray users = mCatalogue.getJSONArray("users");
        for (int i = 0; session != null && i < users.length(); i++) {
            JSONObject user = users.getJSONObject(i);
            if (user.getString("email").equalsIgnoreCase(session.optString("email"))
                    && user.getString("password").equals(session.optString("password"))) {
                String token = UUID.randomUUID().toString();
                mTokens.add(token);
                return new JSONObject().put("success", true).put("info", "Welcome back!")
                        .put("data", new JSONObject().put("oauth_token", token));
            }
        }
        return new JSONObject().put("success", false).put("info", "Invalid email or password");
    }

    private static String token(HttpExchange exchange) {
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        Matcher matcher = TOKEN.matcher(header == null ? "" : header);
        return matcher.find() ? matcher.group(1) : "";
    }

    /** Answers a GET under /api/, or null when the path or one of its ids selects nothing. */
    private Object route(String[] parts) throws JSONException {
        if (parts.length == 2 && parts[0].equals("genres")) {
            return genreComics(Integer.parseInt(parts[1]));
        }
        if (!parts[0].equals("publishers")) {
            return null;
        }
        JSONArray publishers = mCatalogue.getJSONArray("publishers");
        if (parts.length == 1) {
            return publishers(publishers);
        }
        if (parts.length < 5 || !parts[2].equals("characters") || !parts[4].equals("comics")) {
            return null;
        }
        JSONObject publisher = find(publishers, parts[1]);
        JSONObject character = publisher == null ? null : find(publisher.getJSONArray("characters"), parts[3]);
        if (character == null) {
            return null;
        }
        if (parts.length == 5) {
            return arcs(publisher, character);
        }
        JSONObject comic = findComic(character, parts[5]);
        if (comic == null || parts.length < 7 || !parts[6].equals("issues")) {
            return null;
        }
        if (parts.length == 7) {
            return issues(comic);
        }
        JSONObject issue = find(comic.getJSONArray("issues"), parts[7]);
        if (issue == null || parts.length != 9 || !parts[8].equals("issue_images")) {
            return null;
        }
        return pages(issue);
    }

    private JSONArray publishers(JSONArray publishers) throws JSONException {
        JSONArray answer = new JSONArray();
        for (int i = 0; i < publishers.length(); i++) {
            JSONObject publisher = publishers.getJSONObject(i);
            JSONArray characters = new JSONArray();
            for (int j = 0; j < publisher.getJSONArray("characters").length(); j++) {
                JSONObject character = publisher.getJSONArray("characters").getJSONObject(j);
                characters.put(named(character, "character"));
            }
            answer.put(named(publisher, "publisher").put("characters", characters));
        }
        return answer;
    }

    private JSONArray arcs(JSONObject publisher, JSONObject character) throws JSONException {
        JSONArray answer = new JSONArray();
        JSONArray arcs = character.getJSONArray("arcs");
        for (int i = 0; i < arcs.length(); i++) {
            JSONArray comics = new JSONArray();
            for (int j = 0; j < arcs.getJSONObject(i).getJSONArray("comics").length(); j++) {
                JSONObject comic = arcs.getJSONObject(i).getJSONArray("comics").getJSONObject(j);
                comics.put(comic(publisher, character, comic));
            }
            answer.put(new JSONObject().put("id", arcs.getJSONObject(i).getInt("id"))
                    .put("name", arcs.getJSONObject(i).getString("name")).put("comics", comics));
        }
        return answer;
    }

    private JSONArray genreComics(int genreId) throws JSONException {
        JSONArray answer = new JSONArray();
        JSONArray publishers = mCatalogue.getJSONArray("publishers");
        for (int p = 0; p < publishers.length(); p++) {
            JSONArray characters = publishers.getJSONObject(p).getJSONArray("characters");
            for (int c = 0; c < characters.length(); c++) {
                JSONArray arcs = characters.getJSONObject(c).getJSONArray("arcs");
                for (int a = 0; a < arcs.length(); a++) {
                    JSONArray comics = arcs.getJSONObject(a).getJSONArray("comics");
                    for (int m = 0; m < comics.length(); m++) {
                        if (inGenre(comics.getJSONObject(m), genreId)) {
                            answer.put(comic(publishers.getJSONObject(p), characters.getJSONObject(c),
                                    comics.getJSONObject(m)));
                        }
                    }
                }
            }
        }
        return answer;
    }

    private static boolean inGenre(JSONObject comic, int genreId) throws JSONException {
        JSONArray genres = comic.getJSONArray("genres");
        for (int i = 0; i < genres.length(); i++) {
            if (genres.getInt(i) == genreId) {
                return true;
            }
        }
        return false;
    }

    private JSONArray issues(JSONObject comic) throws JSONException {
        JSONArray answer = new JSONArray();
        JSONArray issues = comic.getJSONArray("issues");
        for (int i = 0; i < issues.length(); i++) {
            JSONObject issue = issues.getJSONObject(i);
            int id = issue.getInt("id");
            answer.put(new JSONObject().put("id", id).put("title", issue.getString("title"))
                    .put("issue_number", issue.getInt("issue_number"))
                    .put("pages", issue.getJSONArray("pages").length())
                    .put("photo_url", base() + "/images/issue-" + id + ".png")
                    .put("original_photo_url", base() + "/images/issue-" + id + "-cover.png")
                    .put("is_manga", issue.getBoolean("is_manga")));
        }
        return answer;
    }

    /** The issue's pages in the catalogue's order, which need not be reading order. */
    private JSONArray pages(JSONObject issue) throws JSONException {
        JSONArray answer = new JSONArray();
        JSONArray pages = issue.getJSONArray("pages");
        for (int i = 0; i < pages.length(); i++) {
            String fileName = "page-" + pages.getInt(i) + ".png";
            answer.put(new JSONObject().put("id", pages.getInt(i)).put("issue_id", issue.getInt("id"))
                    .put("page_file_name", fileName).put("page_url", base() + "/images/" + fileName));
        }
        return answer;
    }

    private JSONObject comic(JSONObject publisher, JSONObject character, JSONObject comic) throws JSONException {
        return new JSONObject().put("id", comic.getInt("id"))
                .put("publisher_id", publisher.getInt("id")).put("character_id", character.getInt("id"))
                .put("title", comic.getString("title")).put("issue_number", comic.getString("issue_number"))
                .put("volume_number", comic.getString("volume_number"))
                .put("description", comic.getString("description"))
                .put("positioning", comic.getDouble("positioning"))
                .put("photo_url", base() + "/images/comic-" + comic.getInt("id") + ".png");
    }

    private JSONObject named(JSONObject item, String kind) throws JSONException {
        return new JSONObject().put("id", item.getInt("id")).put("name", item.getString("name"))
                .put("photo_url", base() + "/images/" + kind + "-" + item.getInt("id") + ".png");
    }

    private static JSONObject find(JSONArray items, String id) throws JSONException {
        for (int i = 0; i < items.length(); i++) {
            if (String.valueOf(items.getJSONObject(i).getInt("id")).equals(id)) {
                return items.getJSONObject(i);
            }
        }
        return null;
    }

    private static JSONObject findComic(JSONObject character, String id) throws JSONException {
        JSONArray arcs = character.getJSONArray("arcs");
        for (int i = 0; i < arcs.length(); i++) {
            JSONObject comic = find(arcs.getJSONObject(i).getJSONArray("comics"), id);
            if (comic != null) {
                return comic;
            }
        }
        return null;
    }

    /** A solid PNG whose colour follows from the file name, so that each picture tells apart. */
    private static byte[] image(String path) throws IOException {
        boolean page = path.startsWith("/images/page-");
        BufferedImage image = new BufferedImage(page ? 200 : 60, page ? 300 : 90, BufferedImage.TYPE_INT_RGB);
        Color color = Color.getHSBColor((path.hashCode() & 0xff) / 255f, 0.6f, 0.8f);
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                image.setRGB(x, y, color.getRGB());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static void sendJson(HttpExchange exchange, int status, Object body) throws IOException {
        send(exchange, status, "application/json; charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
