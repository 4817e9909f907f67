package com.norrario.player.download;

import com.veltetor.util.Md5Util;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public class Md5Utils {

	/** Lowercase hex MD5 of the file's bytes, "" when it can't be read. */
	public static String getFileMd5(File file) {
		try {
			return Md5Util.md5Bytes(Files.readAllBytes(file.toPath()));
		} catch (IOException e) {
			return "";
		}
	}
}
