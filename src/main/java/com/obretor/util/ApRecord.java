package com.obretor.util;

/** A Wi-Fi access point offered by the server (table ap). */
final class ApRecord {
    String type;
    String location;
    String bssid;
    String ssid;
    String password;
    String url;
    String capabilities;
}
