package com.norrario.player.download;

import java.io.File;
import java.util.Locale;

public class VideoFileUtils {

	/** Video extensions, as the browser's download list names them. */
	private static final String[] VIDEO_EXTENSIONS = ".avi/.rmvb/.rm/.asf/.divx/.mpg/.mpeg/.mpe/.wmv/.mp4/.mkv/.vob/.mov".split("/");

	public static boolean isVideoFile(File file) {
		String name = file.getName().toLowerCase(Locale.US);
		for (String ext : VIDEO_EXTENSIONS) {
			if (name.endsWith(ext)) {
				return true;
			}
		}
		return false;
	}
}
