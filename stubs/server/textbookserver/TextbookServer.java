package textbookserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the textbook server that the app calls at http://textbook.example. It answers the
 * app's requests from catalogue.json and the files folder beside it. Requests reach it through
 * the JVM's HTTP proxy settings, so they carry absolute addresses.
 */
public class TextbookServer implements HttpHandler {

    private static final String HOST = "http://textbook.example";
    private static final int PAGE = 10;
    private static final String[] FIELDS = {"id", "title", "author", "description", "gender", "age",
            "sets", "type", "publisher", "file_type", "download_cnt", "score"};

    private final File folder;
    private final JSONObject catalogue;

    private TextbookServer(File folder) throws IOException, JSONException {
        this.folder = folder;
        catalogue = new JSONObject(new String(Files.readAllBytes(new File(folder, "catalogue.json").toPath()), "UTF-8"));
    }

    /** Starts a server on a free loopback port, answering from the data in the folder. */
    public static HttpServer start(File folder) throws IOException, JSONException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", new TextbookServer(folder));
        server.start();
        return server;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getRawPath().split("/");
        for (int i = 0; i < path.length; i++) {
            path[i] = URLDecoder.decode(path[i], "UTF-8");
        }

        byte[] body = null;
        try {
            body = answer(path);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NumberFormatException e) {
            // an address with a part that is not a number is not found
        }

        exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
        if (body != null) {
            OutputStream output = exchange.getResponseBody();
            output.write(body);
        }
        exchange.close();
    }

    private byte[] answer(String[] path) throws IOException, JSONException {
        String route = String.join("/", path);
        if (path.length == 3 && (path[1].equals("files") || path[1].equals("images"))) {
            File file = new File(new File(folder, "files"), path[2]);
            return file.isFile() ? Files.readAllBytes(file.toPath()) : null;
        }
        if (route.equals("/contents/textbook/get_sets")) return sets().toString().getBytes("UTF-8");
        if (route.equals("/contents/textbook/update")) {
            return new JSONObject().put("version_code", catalogue.getInt("version_code")).toString().getBytes("UTF-8");
        }
        if (path.length == 6 && route.startsWith("/contents/textbook/get_list/")) {
            return page(Integer.parseInt(path[4]), null, Integer.parseInt(path[5])).toString().getBytes("UTF-8");
        }
        if (path.length == 6 && route.startsWith("/contents/textbook/search/")) {
            return page(1, path[4].toLowerCase(), Integer.parseInt(path[5])).toString().getBytes("UTF-8");
        }
        return null;
    }

    /** The categories with their counts; category 1 holds every treatise. */
    private JSONArray sets() throws JSONException {
        JSONArray categories = catalogue.getJSONArray("categories");
        JSONArray answer = new JSONArray();
        for (int i = 0; i < categories.length(); i++) {
            JSONObject category = categories.getJSONObject(i);
            int id = category.getInt("id");
            answer.put(new JSONObject().put("id", id).put("title", category.getString("title"))
                    .put("cnt", matching(id, null).size()));
        }
        return answer;
    }

    /** At most a page of the category's treatises that hold the query, from the offset. */
    private JSONArray page(int category, String query, int offset) throws JSONException {
        List<JSONObject> found = matching(category, query);
        JSONArray answer = new JSONArray();
        for (int i = offset; i < found.size() && i < offset + PAGE; i++) {
            JSONObject treatise = found.get(i);
            JSONObject item = new JSONObject(treatise, FIELDS);
            item.put("file_size", new File(new File(folder, "files"), treatise.getString("file")).length());
            item.put("image_path", HOST + "/images/" + treatise.getString("picture"));
            item.put("download_path", HOST + "/files/" + treatise.getString("file"));
            answer.put(item);
        }
        return answer;
    }

    private List<JSONObject> matching(int category, String query) throws JSONException {
        JSONArray treatises = catalogue.getJSONArray("treatises");
        List<JSONObject> found = new ArrayList<>();
        for (int i = 0; i < treatises.length(); i++) {
            JSONObject treatise = treatises.getJSONObject(i);
            if (category != 1 && treatise.getInt("category") != category) continue;
            if (query != null && !(text(treatise, "title") + "\n" + text(treatise, "author") + "\n"
                    + text(treatise, "description")).toLowerCase().contains(query)) continue;
            found.add(treatise);
        }
        return found;
    }

    private static String text(JSONObject treatise, String key) throws JSONException {
        return treatise.isNull(key) ? "" : treatise.getString(key);
    }
}
