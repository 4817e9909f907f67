/*
 * Main script entry holding its URL, module path, scope list, version and block list.
 */
package com.veltetor.videosupport.model;

public class VideoJSMain {
    public String name;
    public String url;
    public String moudlePath;
    public String[] jsScope;
    public String version;
    public String[] blackList;
}
