package com.pelvivia.util;

public final class UrlConstants {
    /** The form field that carries the encoded report. */
    public static final String sessionParam = "data";
    /** The statistics server's report address, used when a caller gives none. */
    public static final String DEFAULT_URL = "http://stats.example/index.php?action=session";
}
