package com.veltetor.js.model;

/**
 * One rule file offered for download: its name ("abp_rule", "ex_rule" or "white_list"), version
 * and URL.
 */
public class Adrule {

    private String name;
    private String version;
    private String url;

    public String getName() {
        return name;
    }


    public String getVersion() {
        return version;
    }


    public String getUrl() {
        return url;
    }

}
