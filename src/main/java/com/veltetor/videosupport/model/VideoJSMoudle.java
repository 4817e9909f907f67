/*
 * One script module with its name, site list, version and script body.
 */
package com.veltetor.videosupport.model;

public class VideoJSMoudle {
    public String name;
    public String[] siteScope;
    public String version;
    public String js;

    /**
     * Reports the name, the number of sites and the version.
     */
    @Override
    public String toString() {
        return name + " siteScope " + siteScope.length + " " +version;
    }
}
