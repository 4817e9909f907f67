package com.veltetor.commwebsite;

import java.util.List;

/**
 * The quick links server's answer (grid.php), as fastjson reads it: respCode 1 with the new
 * version and its sites.
 */
public class FastLinkUpdateResp {
    private int respCode;
    private String version;
    private List<Site> sites;

    public int getRespCode() {
        return respCode;
    }

    public void setRespCode(int respCode) {
        this.respCode = respCode;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public List<Site> getSites() {
        return sites;
    }

    public void setSites(List<Site> sites) {
        this.sites = sites;
    }
}
