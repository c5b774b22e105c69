// Stand-in for the home-automation server (a server that commands other machines, not in this
// repository): JSON-RPC 2.0 over HTTP on 127.0.0.1, with Basic auth, holding variables, scripts and
// media in memory. Its paths are /api/ and /proxy/ (the view proxy, which wants view and viewid).
package homeserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeServer {

    private final String user;
    private final String password;
    private final Map<Integer, Object> variables = new TreeMap<>();
    private final Map<Integer, String> scripts = new TreeMap<>();
    private final Map<Integer, String> media = new TreeMap<>();
    private final List<JSONObject> scriptRuns = new ArrayList<>();
    private final List<String> requests = new ArrayList<>();
    private HttpServer http;

    public HomeServer(String user, String password) {
        this.user = user;
        this.password = password;
    }

    /** A server holding what the data file names: user, password, variables, scripts (their output), media. */
    public static HomeServer load(Path dataFile) throws Exception {
        JSONObject data = new JSONObject(new String(Files.readAllBytes(dataFile), StandardCharsets.UTF_8));
        HomeServer server = new HomeServer(data.getString("user"), data.getString("password"));
        JSONObject variables = data.getJSONObject("variables");
        JSONObject scripts = data.getJSONObject("scripts");
        JSONObject media = data.getJSONObject("media");
        for (Iterator<String> ids = variables.keys(); ids.hasNext(); ) {
            String id = ids.next();
            server.setVariable(Integer.parseInt(id), variables.get(id));
        }
        for (Iterator<String> ids = scripts.keys(); ids.hasNext(); ) {
            String id = ids.next();
            server.setScript(Integer.parseInt(id), scripts.getString(id));
        }
        for (Iterator<String> ids = media.keys(); ids.hasNext(); ) {
            String id = ids.next();
            server.setMedia(Integer.parseInt(id), media.get(id).toString());
        }
        return server;
    }

    /** Starts on 127.0.0.1 at the port (0: a free one) and returns the port. */
    public int start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.start();
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public synchronized void setVariable(int id, Object value) { variables.put(id, value); }

    public synchronized Object getVariable(int id) { return variables.get(id); }

    public synchronized void setScript(int id, String output) { scripts.put(id, output); }

    public synchronized void setMedia(int id, String content) { media.put(id, content); }

    /** Each run: {"id": script, "parameters": {...}}. */
    public synchronized List<JSONObject> getScriptRuns() { return new ArrayList<>(scriptRuns); }

    /** Each request as "path?query method params", in order. */
    public synchronized List<String> getRequests() { return new ArrayList<>(requests); }

    public synchronized String toString() {
        return "variables " + variables + ", script runs " + scriptRuns;
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String answer;
        try {
            String expected = "Basic " + Base64.getEncoder().encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8));
            String path = exchange.getRequestURI().getPath();
            String query = exchange.getRequestURI().getRawQuery();
            // A 401 here is sent without the WWW-Authenticate header that HTTP requires on a 401.
            if (!expected.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
                status = 401;
                answer = "Unauthorized";
            } else if (!path.equals("/api/") && !(path.equals("/proxy/") && query != null
                    && query.matches("view=[^&]*&viewid=-?\\d+"))) {
                status = 404;
                answer = "Not found";
            } else {
                JSONObject request = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                synchronized (this) {
                    requests.add(path + (query == null ? "" : "?" + query) + " " + request.getString("method") + " " + request.get("params"));
                }
                answer = answer(request).put("jsonrpc", "2.0").put("id", request.get("id")).toString();
            }
        } catch (Exception e) {
            // A body that is not JSON, or that lacks method or usable params, gets HTTP 400 with
            // the exception text. JSON-RPC 2.0 answers these cases in JSON instead, with error
            // -32700, -32600 or -32602.
            status = 400;
            answer = String.valueOf(e);
        }
        byte[] body = answer.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private synchronized JSONObject answer(JSONObject request) throws Exception {
        String method = request.getString("method");
        JSONArray params = request.getJSONArray("params");
        int id = params.getInt(0);
        switch (method) {
            case "GetValue":
                return variables.containsKey(id) ? result(variables.get(id)) : error("Variable", id);
            case "SetValue":
            case "RequestAction":
                if (!variables.containsKey(id)) return error("Variable", id);
                variables.put(id, params.get(1));
                return result(true);
            case "IPS_RunScriptWaitEx":
                if (!scripts.containsKey(id)) return error("Script", id);
                scriptRuns.add(new JSONObject().put("id", id).put("parameters", params.getJSONObject(1)));
                return result(scripts.get(id));
            case "IPS_GetMediaContent":
                return media.containsKey(id)
                        ? result(Base64.getEncoder().encodeToString(media.get(id).getBytes(StandardCharsets.UTF_8)))
                        : error("Media", id);
            default:
                return new JSONObject().put("error", new JSONObject().put("code", -32601).put("message", "Method not found: " + method));
        }
    }

    private static JSONObject result(Object value) throws Exception {
        return new JSONObject().put("result", value);
    }

    private static JSONObject error(String kind, int id) throws Exception {
        return new JSONObject().put("error", new JSONObject().put("code", -32603).put("message", kind + " #" + id + " does not exist"));
    }
}
