/*
 * Serializable record of one video file found by LocalVideoScanner: its name, full path and size,
 * with the size kept as a string of the byte count.
 */
package com.norrario.player.media;

import java.io.Serializable;

public class ScannedFile implements Serializable {
private String name , size , path ;

public void setName(String name) {
	this.name = name;
}

public void setSize(String size) {
	this.size = size;
}

public void setPath(String path) {
	this.path = path;
}

public String getName() {
	return name;
}

public String getSize() {
	return size;
}

public String getPath() {
	return path;
}

}
