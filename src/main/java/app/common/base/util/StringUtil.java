package app.common.base.util;

import android.content.Context;
import android.util.Patterns;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;

/**
 * Text checks used across the app, and the app's Volley queue.
 */
public class StringUtil {

    /**
     * Java system property holding the base address (scheme, host and port, no trailing slash)
     * that answers for the hosts below.
     */
    public static final String BACKEND_URL_PROPERTY = "backend.url";

    public static final String DEFAULT_BACKEND_URL = "http://127.0.0.1:8089";

    /**
     * The server hosts the code names. Requests to them go to the configured base address.
     */
    private static final Set<String> BACKEND_HOSTS = new HashSet<>(Arrays.asList(
            "backend.example", "api-server.example", "chat-backend.example", "chat-api.example",
            "messenger-api.example", "notify-server.example", "api.example"));

    /**
     * True for null and for "".
     */
    public static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }

    /**
     * True when the text has at least one character.
     */
    public static boolean isNotEmpty(String text) {
        return !isEmpty(text);
    }

    public static boolean isNotNull(String text) {
        return text != null;
    }

    /**
     * True for a usable value: not null, not empty and not the text "null" that a JSON null turns
     * into.
     */
    public static boolean isValid(String text) {
        return isNotEmpty(text) && !text.equals("null");
    }

    /**
     * The web addresses found in the text, in order of appearance; an address may lack the
     * scheme, as in "youtube.com/watch?v=...". Empty when there is none.
     */
    public static List<String> extractUrls(String text) {
        List<String> urls = new ArrayList<>();
        if (text == null) return urls;
        Matcher matcher = Patterns.WEB_URL.matcher(text);
        while (matcher.find()) {
            urls.add(matcher.group());
        }
        return urls;
    }

    /**
     * The app's request queue. Its HTTP stack sends requests for the code's server hosts, and the
     * YouTube oEmbed address, to the base address of the "backend.url" setting, keeping path and
     * query.
     */
    public static RequestQueue createRequestQueue(Context context) {
        RequestQueue queue = new RequestQueue(new DiskBasedCache(new File(context.getCacheDir(), "volley")),
                new BasicNetwork(new HurlStack(StringUtil::rewriteUrl)));
        queue.start();
        return queue;
    }

    /**
     * For example "https://chat-api.example/notificamensagem" becomes
     * "http://127.0.0.1:8089/notificamensagem", and "https://www.youtube.com/oembed?format=json&url=x"
     * becomes "http://127.0.0.1:8089/oembed?format=json&url=x". Other addresses are kept.
     */
    static String rewriteUrl(String originalUrl) {
        URL url;
        try {
            url = new URL(originalUrl);
        } catch (MalformedURLException e) {
            return originalUrl;
        }
        String host = url.getHost();
        boolean backend = BACKEND_HOSTS.contains(host);
        boolean oembed = (host.equals("youtube.com") || host.equals("www.youtube.com")) && url.getPath().startsWith("/oembed");
        if (!backend && !oembed) return originalUrl;

        String base = System.getProperty(BACKEND_URL_PROPERTY, DEFAULT_BACKEND_URL);
        // getFile() is the path plus "?" and the query, as the code wrote them.
        String file = oembed ? "/oembed" + (url.getQuery() != null ? "?" + url.getQuery() : "") : url.getFile();
        if (url.getRef() != null) file += "#" + url.getRef();
        return base + file;
    }
}
