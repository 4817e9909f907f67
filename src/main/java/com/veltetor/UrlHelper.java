package com.veltetor;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Patterns;
import android.webkit.URLUtil;

import java.util.regex.Pattern;

/**
 * Turns what the user types into a URL or a search URL, and reads parts of URLs.
 */
public class UrlHelper {

    /** The default engine's results URL; %s takes the encoded query. */
    public static final String DEFAULT_SEARCH_URL = "http://m.baidu.com/s?from=1009928e&word=%s";

    private static final Pattern SCHEME = Pattern.compile("^[a-zA-Z][a-zA-Z0-9+.-]*:.*", Pattern.DOTALL);
    private static final Pattern HOST_LIKE = Pattern.compile(
            "^(localhost|[\\w-]+(\\.[\\w-]+)+|\\d{1,3}(\\.\\d{1,3}){3})(:\\d+)?([/?#].*)?$", Pattern.DOTALL);

    /** Text that is a URL already, or a host (with or without a path) that takes "http://". */
    public static boolean isUrl(String text) {
        if (text == null) {
            return false;
        }
        String t = text.trim();
        if (t.isEmpty() || t.contains(" ")) {
            return false;
        }
        if (SCHEME.matcher(t).matches() && !HOST_LIKE.matcher(t).matches()) {
            String scheme = t.substring(0, t.indexOf(':')).toLowerCase();
            return scheme.equals("http") || scheme.equals("https") || scheme.equals("about")
                    || scheme.equals("file") || scheme.equals("javascript") || scheme.equals("data")
                    || scheme.equals("content") || scheme.equals("ftp") || scheme.equals("rtsp")
                    || t.startsWith(scheme + "://");
        }
        return HOST_LIKE.matcher(t).matches();
    }

    /** Text that would be searched for rather than opened. */
    public static boolean isSearchKeyword(String text) {
        return !TextUtils.isEmpty(text) && !isUrl(text);
    }

    public static boolean isValidUrl(String url) {
        return !TextUtils.isEmpty(url) && (URLUtil.isValidUrl(url) || Patterns.WEB_URL.matcher(url).matches());
    }

    /**
     * The URL to open for what the user typed: a URL as it is ("http://" added to a bare host), or
     * with {@code canBeSearch} the search URL of {@code searchTemplate} (null: the default engine).
     * Null when there is nothing to open.
     */
    public static String resolveUrl(Context context, String text, boolean canBeSearch, String searchTemplate) {
        if (text == null || text.trim().isEmpty()) {
            return null;
        }
        String t = text.trim();
        if (isUrl(t)) {
            return SCHEME.matcher(t).matches() && !HOST_LIKE.matcher(t).matches() ? t : "http://" + t;
        }
        if (!canBeSearch) {
            return null;
        }
        return URLUtil.composeSearchUrl(t, searchTemplate == null ? DEFAULT_SEARCH_URL : searchTemplate, "%s");
    }

    public static String resolveInputUrl(Context context, String text, boolean canBeSearch, String searchTemplate) {
        return resolveUrl(context, text, canBeSearch, searchTemplate);
    }

    public static String buildSearchUrl(Context context, String text, boolean canBeSearch, String searchTemplate) {
        return resolveUrl(context, text, canBeSearch, searchTemplate);
    }

    /** What the address bar shows for a URL: the (encoded) query of a search URL, else the URL. */
    public static String toDisplayText(String url) {
        if (url == null) {
            return null;
        }
        Uri uri = Uri.parse(url);
        Uri engine = Uri.parse(DEFAULT_SEARCH_URL);
        String query = uri.getEncodedQuery();
        if (query != null && engine.getHost().equals(uri.getHost()) && engine.getPath().equals(uri.getPath())) {
            for (String pair : query.split("&")) {
                if (pair.startsWith("word=")) {
                    return pair.substring(5);
                }
            }
        }
        return url;
    }

    public static String getHost(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        String host = Uri.parse(url.contains("://") ? url : "http://" + url).getHost();
        return host == null ? null : host.toLowerCase();
    }

    /** The host without its first label when it has more than two ("www.a.com" gives "a.com"). */
    public static String getDomain(String url) {
        String host = getHost(url);
        if (host == null) {
            return null;
        }
        String[] labels = host.split("\\.");
        if (labels.length <= 2 || host.matches("\\d{1,3}(\\.\\d{1,3}){3}")) {
            return host;
        }
        return labels[labels.length - 2] + "." + labels[labels.length - 1];
    }

    public static String guessFileName(String url, String contentDisposition, String mimeType) {
        return URLUtil.guessFileName(url, contentDisposition, mimeType);
    }
}
