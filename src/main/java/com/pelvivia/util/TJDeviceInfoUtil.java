package com.pelvivia.util;

import java.util.UUID;

public final class TJDeviceInfoUtil {
    /** A new session id, unique per session. */
    public static String getSessionId() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
