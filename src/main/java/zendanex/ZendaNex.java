/*
 * Talks to the home-automation server with JSON-RPC over HTTP POST. Setters fill in the connection
 * settings, every typed helper goes through call, and call runs post on a new thread and waits for
 * it. Each request resets lastError, which is shared by every call on the instance, so callers
 * must check it right after the call they care about.
 */
package zendanex;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Base64;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Client of the home-automation server's JSON-RPC 2.0 API. A failed request never throws: it is
 * remembered as the last error and the call returns a neutral value.
 */
public class ZendaNex {

    /**
     * Shared by all instances, so every request in the process gets a new id, counting from 1.
     */
    private static final AtomicInteger requestIds = new AtomicInteger();

    /**
     * Empty defaults: an empty host makes hasHost false, and an empty port is left out of the
     * address.
     */
    private String host = "";
    private String port = "";
    private boolean useHttps;
    private boolean useViewProxy;
    private String username = "";
    private String password = "";
    private String view = "";
    /**
     * Stays -1 until set; it goes into the proxy address and is the media id that is fetched as
     * the view.
     */
    private int viewId = -1;
    private boolean ignoreCertErrors;

    /** The last request's error, null when it succeeded. */
    protected String lastError;

    public void setHost(String host) { this.host = host; }

    public void setPort(String port) { this.port = port; }

    public void setUseHttps(boolean useHttps) { this.useHttps = useHttps; }

    public void setUseViewProxy(boolean useViewProxy) { this.useViewProxy = useViewProxy; }

    public void setUsername(String username) { this.username = username; }

    public void setPassword(String password) { this.password = password; }

    public void setView(String view) { this.view = view; }

    public void setViewId(int viewId) { this.viewId = viewId; }

    public int getViewId() { return viewId; }

    public void setIgnoreCertErrors(boolean ignoreCertErrors) { this.ignoreCertErrors = ignoreCertErrors; }

    public boolean hasHost() {
        return host != null && !host.isEmpty();
    }

    public boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm == null ? null : cm.getActiveNetworkInfo();
        // False when the connectivity service is missing or when no active network is connected.
        return network != null && network.isConnected();
    }

    public boolean getBooleanValue(int id) {
        // Only a JSON true counts; a failed request (null), false, 1 or the string "true" all give
        // false.
        return Boolean.TRUE.equals(call("GetValue", id));
    }

    public void requestAction(int id, Object value) {
        call("RequestAction", id, value);
    }

    /** Runs the script with SENDER = sender and the given name/value pairs; null pairs are left out. */
    public String runScriptAndWait(int id, String sender, Object... namesAndValues) {
        Map<String, Object> parameters = new LinkedHashMap<>();
        parameters.put("SENDER", sender);
        // Walks the arguments in pairs, and the check i + 1 < length drops a trailing name that
        // has no value, so ("A", 1, "B", null, "C") sends only SENDER and A.
        for (int i = 0; i + 1 < namesAndValues.length; i += 2) {
            if (namesAndValues[i] != null && namesAndValues[i + 1] != null) {
                // Insertion order is kept, and a later pair whose name repeats an earlier one,
                // SENDER included, replaces that value.
                parameters.put(namesAndValues[i].toString(), namesAndValues[i + 1]);
            }
        }
        Object result = call("IPS_RunScriptWaitEx", id, parameters);
        // Null only when the request failed or the response had no result; any other result comes
        // back in its string form.
        return result == null ? null : result.toString();
    }

    /** The media file's content, base64 encoded as the server sends it; null on error. */
    public String getMediaContent(int id) {
        Object result = call("IPS_GetMediaContent", id);
        // A result that is not a string, such as a number, is treated as missing.
        return result instanceof String ? (String) result : null;
    }

    /** The result of one JSON-RPC call, null when it failed. */
    protected Object call(String method, Object... params) {
        // Cleared first so that a success also clears an earlier failure.
        lastError = null;
        try {
            // For example, call("GetValue", 12345) sends
            // {"jsonrpc":"2.0","method":"GetValue","params":[12345],"id":n}.
            String request = new JSONObject()
                    .put("jsonrpc", "2.0")
                    .put("method", method)
                    .put("params", new JSONArray(Arrays.asList(params)))
                    .put("id", requestIds.incrementAndGet())
                    .toString();
            // Receivers call this on the main thread, where Android allows no network: the request
            // runs on a thread of its own and the caller waits for it.
            FutureTask<String> post = new FutureTask<>(() -> post(request));
            new Thread(post).start();
            // get() blocks until post returns or throws, and a failure inside post arrives as an
            // ExecutionException.
            JSONObject response = new JSONObject(post.get());
            JSONObject error = response.optJSONObject("error");
            if (error != null) {
                // A server-side error becomes an IOException so that it follows the same failure
                // path; the recorded text then reads, for example, "IOException: Variable #99 does
                // not exist (code)".
                throw new IOException(error.optString("message") + " (" + error.optInt("code") + ")");
            }
            // A missing result gives null, the same value a failure returns, so callers can tell
            // the two apart only through lastError.
            return response.opt("result");
        } catch (ExecutionException e) {
            // Unwrapped so that lastError names the real cause, for example "IOException: HTTP 401
            // ...", rather than the wrapper.
            lastError = exceptionMessage((Exception) e.getCause());
        } catch (Exception e) {
            lastError = exceptionMessage(e);
        }
        return null;
    }

    private String post(String request) throws Exception {
        String address = (useHttps ? "https://" : "http://") + host + (port.isEmpty() ? "" : ":" + port)
                + (useViewProxy
                        ? "/proxy/?view=" + URLEncoder.encode(view, "UTF-8") + "&viewid=" + viewId
                        : "/api/");
        HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
        if (ignoreCertErrors && connection instanceof HttpsURLConnection) {
            acceptAnyCertificate((HttpsURLConnection) connection);
        }
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json");
        // Basic authentication is always sent, even when the username and password are empty.
        String credentials = username + ":" + password;
        connection.setRequestProperty("Authorization", "Basic "
                + Base64.encodeToString(credentials.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP));
        // Closing the stream ends the request body before the response code is read.
        try (OutputStream out = connection.getOutputStream()) {
            out.write(request.getBytes(StandardCharsets.UTF_8));
        }
        // Any status other than 200 fails, and the status code goes into the message, for example
        // HTTP 401.
        if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
            throw new IOException("HTTP " + connection.getResponseCode() + " " + connection.getResponseMessage());
        }
        try (InputStream in = connection.getInputStream()) {
            // The \A delimiter makes the whole body a single token; an empty body makes next()
            // throw NoSuchElementException, which call records as the error.
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
    }

    private static void acceptAnyCertificate(HttpsURLConnection connection) throws Exception {
        TrustManager anyCertificate = new X509TrustManager() {
            @Override public void checkClientTrusted(X509Certificate[] chain, String authType) { }
            @Override public void checkServerTrusted(X509Certificate[] chain, String authType) { }
            @Override public X509Certificate[] getAcceptedIssuers() { return new X509Certificate[0]; }
        };
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(null, new TrustManager[] {anyCertificate}, null);
        connection.setSSLSocketFactory(ssl.getSocketFactory());
        connection.setHostnameVerifier((hostName, session) -> true);
    }

    public static String exceptionMessage(Exception e) {
        // For example, an IOException with the message "HTTP 401" gives "IOException: HTTP 401",
        // and an exception without a message gives only its class name.
        return e.getMessage() == null ? e.getClass().getSimpleName() : e.getClass().getSimpleName() + ": " + e.getMessage();
    }
}
