/*
 * Reads text from the app's assets, and downloads a URL to a file under
 * Constants.StoragePaths.rootDir named after the URL's last path segment via fileName. Errors are
 * printed and turned into an empty string or a null return.
 */
package com.veltetor.util;

import com.veltetor.Browser;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class AssetReader {

	public static String fileName(String path) {
		String name = "";
		if (path == null) {
			return name;
		} else {
			name = path;
			int index = path.lastIndexOf("/");
			// A slash at index 0 doesn't count, so "dir/a.png" gives "a.png" but "/a.png" is
			// returned unchanged.
			if (index > 0) {
				name = path.substring(index + 1, path.length());
			}
			return name;
		}
	}

	public static String readAssetText(String fileName) {
		StringBuilder sb = new StringBuilder();
		BufferedReader reader = null;
		try {
			InputStreamReader is = new InputStreamReader(Browser
					.getApplication().getAssets().open(fileName));
			reader = new BufferedReader(is);
			String line = reader.readLine();

			while (line != null) {
				// Line breaks are dropped: lines "a" and "b" read back as "ab".
				sb.append(line);
				line = reader.readLine();
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return sb.toString();
	}

	public static String downloadFile(String sPath) {

		try {
			URL url = new URL(sPath);

			URLConnection conn = url.openConnection();
			// Only the connect wait is bounded, at 3000 ms.
			conn.setConnectTimeout(3000);

			InputStream inputStream = conn.getInputStream();
			return saveStream(inputStream, fileName(sPath));
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	private static String saveStream(InputStream inputStream, String fileName)
			throws IOException {
		File directory = new File(Constants.StoragePaths.rootDir);
		if (!directory.exists()) {
			// mkdir creates only the last directory level.
			directory.mkdir();
		}

		// The path is plain concatenation, so any separator must already end rootDir; an existing
		// file of the same name is overwritten.
		File file = new File(Constants.StoragePaths.rootDir + fileName);
		byte[] buffer = new byte[1024];

		OutputStream output = new FileOutputStream(file);
		int read;
		while ((read = inputStream.read(buffer)) != -1) {
			output.write(buffer, 0, read);
		}

		output.close();
		inputStream.close();
		return file.getPath();
	}
}
