/*
 * Stand-in for the app's schedule server, which can't be reached from here. It runs on the JDK's
 * HTTP server and answers the GET methods of index.php/api4/v4 from the rows of a JSON data file,
 * serves the video files of a folder under static/upload/video/ and keeps the state that the app
 * changes. It answers whatever host a request names, so the JVM's http.proxyHost / http.proxyPort
 * point the app at it.
 * Start: ScheduleServer <schedule.json> <video folder> [port]
 */
package schedule;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ScheduleServer {
    private static final String VIDEO_PATH = "/static/upload/video/";

    final JsonArray rows;
    final File videos;
    /** Every API request received, as its decoded query string. */
    public final List<String> received = Collections.synchronizedList(new ArrayList<String>());
    private HttpServer server;

    public ScheduleServer(File data, File videos) throws IOException {
        String json = new String(Files.readAllBytes(data.toPath()), StandardCharsets.UTF_8);
        this.rows = new Gson().fromJson(json, JsonArray.class);
        this.videos = videos;
    }

    /** Starts listening on the given port (0 picks a free one) and returns the port. */
    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The row with the given id, whose state the requests change. */
    public synchronized JsonObject row(String id) {
        for (int i = 0; i < rows.size(); i++) {
            JsonObject row = rows.get(i).getAsJsonObject();
            if (id.equals(row.get("id").getAsString())) {
                return row;
            }
        }
        return null;
    }

    private void handle(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        String path = uri.getPath();
        if (path.contains(VIDEO_PATH)) {
            File file = new File(videos, path.substring(path.indexOf(VIDEO_PATH) + VIDEO_PATH.length()));
            if (!file.isFile() || !file.getParentFile().equals(videos)) {
                send(exchange, 404, "not found".getBytes(StandardCharsets.UTF_8));
            } else {
                send(exchange, 200, Files.readAllBytes(file.toPath()));
            }
            return;
        }
        Map<String, String> query = parse(uri.getRawQuery());
        received.add(URLDecoder.decode(uri.getRawQuery() == null ? "" : uri.getRawQuery(), "UTF-8"));
        String answer = answer(query);
        send(exchange, answer == null ? 404 : 200, (answer == null ? "unknown method" : answer).getBytes(StandardCharsets.UTF_8));
    }

    synchronized String answer(Map<String, String> query) {
        String method = "" + query.get("method");
        String kode = "" + query.get("kode_cabang");
        JsonObject result = new JsonObject();
        JsonArray list = new JsonArray();
        switch (method) {
            case "check_schedule":
                for (int i = 0; i < rows.size(); i++) {
                    JsonObject row = rows.get(i).getAsJsonObject();
                    if (kode.equals(row.get("kodeCabang").getAsString())) {
                        JsonObject answer = row.deepCopy();
                        answer.addProperty("fileSize", sizeOf(row, "urlDownload"));
                        answer.addProperty("fileSizeMidnight", sizeOf(row, "urlMidNight"));
                        list.add(answer);
                    }
                }
                result.add("draleRoJson", list);
                break;
            case "update_status_download":
                for (int i = 0; i < rows.size(); i++) {
                    JsonObject row = rows.get(i).getAsJsonObject();
                    String id = "" + query.get("id_download");
                    boolean midnight = id.equals(row.get("idMidnight").getAsString());
                    if (kode.equals(row.get("kodeCabang").getAsString())
                            && (midnight || id.equals(row.get("idDownload").getAsString()))) {
                        row.addProperty(midnight ? "playMidNight" : "statusDownload", midnight ? "0" : "1");
                        JsonObject video = new JsonObject();
                        video.addProperty("id", id);
                        video.addProperty("size", sizeOf(row, midnight ? "urlMidNight" : "urlDownload"));
                        video.addProperty("url", query.get("url_download"));
                        video.addProperty("isDownload", "1");
                        video.addProperty("isMidnight", midnight ? "1" : "0");
                        video.addProperty("group", row.get("id").getAsString());
                        video.addProperty("kodeCabang", kode);
                        list.add(video);
                    }
                }
                result.add("draleroVideo", list);
                break;
            case "update_status_delete":
                for (int i = 0; i < rows.size(); i++) {
                    JsonObject row = rows.get(i).getAsJsonObject();
                    if (kode.equals(row.get("kodeCabang").getAsString())
                            && ("" + query.get("id")).equals(row.get("idDelete").getAsString())) {
                        row.addProperty("statusDel", "1");
                        JsonObject video = new JsonObject();
                        video.addProperty("kodeCabang", kode);
                        video.addProperty("urlDelete", query.get("urlDelete"));
                        video.addProperty("status", "1");
                        list.add(video);
                    }
                }
                result.add("draleroVideo", list);
                break;
            case "set_log_data":
            case "update_monitor_cabang":
                System.out.println("ScheduleServer " + method + " " + kode + " " + query);
                result.addProperty("status", "1");
                break;
            default:
                return null;
        }
        return result.toString();
    }

    private long sizeOf(JsonObject row, String urlField) {
        return new File(videos, row.get(urlField).getAsString()).length();
    }

    private static Map<String, String> parse(String raw) throws IOException {
        Map<String, String> query = new LinkedHashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return query;
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        ScheduleServer server = new ScheduleServer(new File(args[0]), new File(args[1]));
        int port = server.start(args.length > 2 ? Integer.parseInt(args[2]) : 8080);
        System.out.println("ScheduleServer listening on 127.0.0.1:" + port);
    }
}
