package com.veltetor.update;

/**
 * The update server's answer. respCode: 0 no newer release, 1 a forced update, 2 an optional one
 * offered again after every_few_days, 3 an optional one offered until it is declined twice.
 */
public class UpdateResponse {
    public int respCode;
    public String respDesc;
    public int every_few_days;
    public String new_version;
    public int version_code;
    public String update_log;
    public int size;
    /** Where the new APK is downloaded from, and its MD5 in hex. */
    public String path;
    public String apk_md5;
}
