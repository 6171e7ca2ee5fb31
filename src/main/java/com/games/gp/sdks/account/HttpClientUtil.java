package com.games.gp.sdks.account;

import android.content.Context;

import com.games.gp.sdks.Logger;
import com.games.gp.sdks.ad.AdSDKApi;

import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Blocking form POSTs to the game servers; callers run it off the UI thread.
 * When the system property gp.server is set (for example http://127.0.0.1:18080), it replaces the
 * scheme and host of every URL and the path and query are kept.
 */
public class HttpClientUtil {
    /** Cookies the server has set (the login session among them), sent back on every request. */
    private static final Map<String, String> cookies = new LinkedHashMap<>();

    /**
     * Posts the common fields (appid, channel_id, versionCode, uid, language) and the body: with
     * a non-empty key the JSON text of body ({} when null) is the value of the field named key;
     * with "" each member of body is its own field. Returns the response text; throws on an HTTP
     * error status or when there is no connection.
     */
    public static String postString(String url, String key, JSONObject body) throws Exception {
        // LinkedHashMap keeps the common fields first in the form; a body field with the same name
        // replaces the value in place.
        Map<String, String> fields = new LinkedHashMap<>();
        Context ctx = AdSDKApi.GetContext();
        fields.put("appid", String.valueOf(GPSDK.getAppId()));
        fields.put("channel_id", ctx == null ? "" : Utils.getChannelId(ctx));
        fields.put("versionCode", String.valueOf(ctx == null ? 0 : Utils.getVersionCode(ctx)));
        fields.put("uid", Global.curAccount == null ? "" : String.valueOf(Global.curAccount.uid));
        fields.put("language", Locale.getDefault().getLanguage());
        if (key != null && !key.isEmpty()) {
            fields.put(key, body == null ? "{}" : body.toString());
        } else if (body != null) {
            Iterator<String> names = body.keys();
            while (names.hasNext()) {
                String name = names.next();
                // String.valueOf gives nested objects and arrays as JSON text, and JSON null as
                // "null".
                fields.put(name, String.valueOf(body.get(name)));
            }
        }

        StringBuilder form = new StringBuilder();
        for (Map.Entry<String, String> f : fields.entrySet()) {
            // Example: appid 7 and token "a b" give appid=7&token=a+b, since URLEncoder writes a
            // space as +.
            if (form.length() > 0) {
                form.append('&');
            }
            form.append(URLEncoder.encode(f.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(f.getValue(), "UTF-8"));
        }

        // Stays -1 in the log when the connection fails before a response code.
        int status = -1;
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(target(url)).openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            // Cookies from earlier replies go out on this request, which keeps the login session.
            String cookie = cookieHeader();
            if (!cookie.isEmpty()) {
                conn.setRequestProperty("Cookie", cookie);
            }
            try (OutputStream out = conn.getOutputStream()) {
                out.write(form.toString().getBytes("UTF-8"));
            }
            status = conn.getResponseCode();
            // Cookies are kept even from error replies, since this runs before the status check.
            keepCookies(conn.getHeaderFields());
            if (status < 200 || status >= 300) {
                // Any status outside 200–299 throws, so callers never get an error page's body.
                conn.disconnect();
                throw new IOException("HTTP " + status + " from " + url);
            }
            try (InputStream in = conn.getInputStream()) {
                return FileUtil.read(in);
            } finally {
                conn.disconnect();
            }
        } finally {
            // Runs on every outcome, so each attempt is logged with its status or -1.
            GPSDK.sendUrlLog(url, status);
        }
    }

    /** Nothing waits on the remote config, so the result is only logged. */
    public static void setRemoteConfigComplete(boolean success) {
        Logger.i("remote config complete: " + success);
    }

    private static String target(String url) throws Exception {
        String server = System.getProperty("gp.server");
        // Unset or empty property: the URL is used as given.
        if (server == null || server.isEmpty()) {
            return url;
        }
        return server + new URL(url).getFile();
    }

    private static String cookieHeader() {
        // Locked because requests on several worker threads read and write the same map.
        synchronized (cookies) {
            StringBuilder sb = new StringBuilder();
            for (Map.Entry<String, String> c : cookies.entrySet()) {
                if (sb.length() > 0) {
                    sb.append("; ");
                }
                sb.append(c.getKey()).append('=').append(c.getValue());
            }
            return sb.toString();
        }
    }

    private static void keepCookies(Map<String, List<String>> headers) {
        synchronized (cookies) {
            for (Map.Entry<String, List<String>> h : headers.entrySet()) {
                // Names are compared without case; the status line's null key never matches.
                if (!"Set-Cookie".equalsIgnoreCase(h.getKey())) {
                    continue;
                }
                for (String sc : h.getValue()) {
                    // Only name=value before the first ';' is kept; attributes such as Path and
                    // Expires are dropped and a repeated name overwrites.
                    String pair = sc.split(";", 2)[0];
                    int eq = pair.indexOf('=');
                    // Skips entries with no '=' or an empty name.
                    if (eq > 0) {
                        cookies.put(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
                    }
                }
            }
        }
    }
}
