/*
 * Describes one video entry by its name, position, size, path and pixel dimensions. Name, path and
 * width are set only through the full constructor, because they have no setters. Position, size
 * and height can be changed afterwards.
 */
package com.veltetor.videosupport.model;

public class VideoItem {
    private String name;
    private int position;
    private int size;
    private String path;
    private int width;
    private int height;

    public VideoItem() {
    }

    public VideoItem(String name, int position, int size, String path, int width, int height) {
        this.name = name;
        this.position = position;
        this.size = size;
        this.path = path;
        this.width = width;
        this.height = height;
    }

    public String getName() {
        return name;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public String getPath() {
        return path;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }
}
