/*
 * Top-level script configuration: one main entry, its modules and a version string.
 */
package com.veltetor.videosupport.model;

import java.util.List;

public class VideoJSData {

    public VideoJSMain main;
    public List<VideoJSMoudle> moudleList;
    public String jsVersion;
}
