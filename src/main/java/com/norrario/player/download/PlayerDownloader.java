/*
 * Fetches a player package for a CPU type into a save directory, resuming partial downloads and
 * checking the result against an MD5 sent by the server. download probes the fixed service URL
 * with checkUrl. downloadFile then asks the service through requestDownloadInfo, whose JSON reply
 * parseUpdateInfo reads, for the file URL and checksum, and writes a ".tmp" file through
 * copyStream or copyFromBreakPoint. download finally renames the file to drop ".tmp".
 * downloadedBytes is shared by both copy paths and ProgressOutputStream to send percentage strings
 * to the static progressHandler, and the static cancelled flag stops copy loops in every instance.
 */
package com.norrario.player.download;

import android.content.Context;
import android.os.Handler;

import com.norrario.player.AppInfo;

import io.vov.vitamio.Vitamio;
import io.vov.vitamio.utils.Log;
import io.vov.vitamio.utils.StringUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class PlayerDownloader {
	private final String logTag = "PlayerDownLoaderTask_%s";

	/**
	 * Bytes already in the temp file, including a resumed prefix; every progress percentage is
	 * computed from this.
	 */
	private int downloadedBytes = 0;
	private File tempFile;
	private String appName;
	private String version;
	private int cpuType;
	private Context context;
	private String saveDir;
	private URL downloadUrl;
	public static Handler progressHandler;
	/**
	 * Static, so setting it to true makes the copy loop of any instance exit at its next check.
	 */
	public static boolean cancelled = false;

	/**
	 * Filled from the "data" object of the service's JSON reply.
	 */
	public class DownloadInfo {
		public String cpuType;
		public String md5;
		public String downloadUrl;
	}

	public PlayerDownloader(String appName, String version, int cpuType, String saveDir, Context context) {
		this.context = context;
		this.appName = appName;
		this.version = version;
		this.cpuType = cpuType;
		this.saveDir = saveDir;
	}

	/**
	 * Returns the final file path, or an empty string on a bad URL, an unreachable service, a
	 * failed download or checksum, or a failed rename.
	 */
	public String download() {
		String path = "";
		try {
			// the format string has no placeholders, so the arguments are not used
			downloadUrl = new URL(String.format("http://update.example/api/downloadPlayer.php", appName, getVitamioType(cpuType), version));
		} catch (MalformedURLException e) {
			return path;
		}
		if (!checkUrl()) {
			return path;
		}
		if (downloadFile()) {
			// Every ".tmp" in the name is removed, e.g. "player.zip.tmp" becomes "player.zip".
			File newfile = new File(tempFile.getParentFile(), tempFile.getName().replace(".tmp", ""));
			if (tempFile.renameTo(newfile)) {
				return newfile.getPath();
			}
		}
		return path;
	}

	private boolean downloadFile() {
		DownloadInfo info = requestDownloadInfo();
		// The info request is retried once when the first reply is missing or has an empty URL.
		if (info == null || StringUtils.isEmpty(info.downloadUrl)) {
			info = requestDownloadInfo();
			if (info == null || StringUtils.isEmpty(info.downloadUrl)) {
				return false;
			}
		}
		try {
			downloadUrl = new URL(info.downloadUrl.startsWith("http") ? info.downloadUrl : ("http://" + info.downloadUrl));

			if (!checkUrl()) {
				Log.e(logTag, "url can not access....." + downloadUrl.toString());
				return false;
			}
			URLConnection con = downloadUrl.openConnection();
			int max = con.getContentLength();
			// The temp name is the last path segment of the URL plus ".tmp", so a partial file
			// from an earlier run with the same URL is found again.
			String filename = new File(downloadUrl.getFile()).getName() + ".tmp";
			tempFile = new File(saveDir, filename);
			// A temp file at least as long as the advertised length is treated as finished. A
			// matching MD5 returns at once; otherwise the file is deleted and downloaded again
			// below.
			if (tempFile.exists() && (max <= tempFile.length())) {
				String macmd5 = Md5Utils.getFileMd5(tempFile);
				if (macmd5.equals(info.md5)) {
					return true;
				}
				Log.d(logTag, "MD5校验失败 1111");
				tempFile.delete();
			}
			if (tempFile.exists() && (max > tempFile.length())) {
				// resume a partial download from where the temp file ends
				Log.d(logTag, "断点下载---" + tempFile.length());
				downloadedBytes = (int) tempFile.length();
				con = downloadUrl.openConnection();
				// Asks only for the missing tail, e.g. 300000 bytes on disk sends "bytes=300000-",
				// and copyFromBreakPoint appends it.
				con.setRequestProperty("RANGE", "bytes=" + tempFile.length() + "-");
				copyFromBreakPoint(con.getInputStream(), tempFile, max);
			} else if (!tempFile.exists()) {
				Log.d(logTag, "初始下载---");
				if (!tempFile.getParentFile().exists()) {
					tempFile.getParentFile().mkdirs();
				}
				tempFile.createNewFile();
				// Counts each byte written to disk into downloadedBytes, which copyStream reports
				// as progress.
				OutputStream out = new ProgressOutputStream(tempFile);
				copyStream(con.getInputStream(), out, max);
				out.close();
			}

			// Success requires the full length, or an unknown length (-1), plus a matching MD5.
			if ((max < 0 || tempFile.length() == max) && Md5Utils.getFileMd5(tempFile).equals(info.md5)) {
				Log.d(logTag, "下载完成");
				return true;
			} else {
				Log.d(logTag, "MD5校验失败 22222");
				// A full-length file with the wrong checksum is deleted so the next attempt starts
				// over; a shorter one, e.g. after cancelling, is kept for resuming.
				if (tempFile.length() >= max) {
					tempFile.delete();
				}
				return false;
			}
		} catch (IOException e) {
			Log.e(logTag, "download : " + e.getMessage());
			return false;
		}
	}

	/**
	 * Reads in 8 KiB chunks through buffered streams and closes both streams in every case. It
	 * returns the bytes copied in this call. Progress follows downloadedBytes, which can trail
	 * count while data sits in the buffer; e.g. 4000 of 10000 gives "40%", and any value above
	 * total gives "100%".
	 */
	private int copyStream(InputStream input, OutputStream output, int total) {
		int SIZE = 1024 * 16;
		byte data[] = new byte[SIZE];
		BufferedInputStream is = new BufferedInputStream(input, SIZE / 2);
		BufferedOutputStream os = new BufferedOutputStream(output, SIZE / 2);
		int count = 0, n = 0;
		try {
			while (!cancelled) {
				n = is.read(data, 0, SIZE / 2);
				if (n == -1) {
					break;
				}
				os.write(data, 0, n);

				count += n;
				Log.v(logTag, "下载  ： " + count);
				if (progressHandler != null) {
					progressHandler.sendMessage(progressHandler.obtainMessage(0,
							(downloadedBytes <= total) ? downloadedBytes * 100 / total + "%" : "100%"));
				}
			}
			os.flush();
		} catch (IOException e) {
			Log.e(logTag, "copy : " + e.getMessage());
		} finally {
			try {
				os.close();
			} catch (IOException e) {
			}
			try {
				is.close();
			} catch (IOException e) {
			}
		}
		return count;
	}

	/**
	 * Appends to the end of the file through a RandomAccessFile, adding each chunk to
	 * downloadedBytes, and returns the bytes appended in this call.
	 */
	private int copyFromBreakPoint(InputStream is, File file, int total) {
		int SIZE = 1024 * 16;
		byte data[] = new byte[SIZE];
		int count = 0;
		try {
			RandomAccessFile os = new RandomAccessFile(file, "rw");
			os.seek(file.length());
			int n = 0;
			// Stops at end of stream, on a read of zero bytes, or once cancelled is set.
			while (!cancelled && ((n = is.read(data)) > 0)) {
				count += n;
				os.write(data, 0, n);
				downloadedBytes += n;
				Log.v(logTag, "续传下载  ： " + downloadedBytes);
				if (progressHandler != null) {
					progressHandler.sendMessage(progressHandler.obtainMessage(0,
							(downloadedBytes <= total) ? downloadedBytes * 100 / total + "%" : "100%"));
				}
			}
			is.close();
			os.close();
		} catch (FileNotFoundException e) {
			Log.e(logTag, "copyFromBreakPoint : " + e.getMessage());
		} catch (IOException e) {
			Log.e(logTag, "copyFromBreakPoint : " + e.getMessage());
		}
		return count;
	}

	/**
	 * Probes the current downloadUrl. Any status other than 200, or any exception including the
	 * 3-second connect timeout, gives false.
	 */
	private boolean checkUrl() {
		try {
			HttpURLConnection con = (HttpURLConnection) downloadUrl.openConnection();
			con.setConnectTimeout(3000);
			if (con.getResponseCode() == 200) {
				return true;
			}
		} catch (Exception e) {
			Log.d(logTag, "checkURL : " + e.getMessage());
		}
		return false;
	}

	private String getVitamioType(int cpu) {
		String type;
		// The codes 60, 61, 70 and 71 map to their own Vitamio type constants, and any other value
		// gets vitamiotype_all.
		switch (cpu) {
		case 60:
			type = Vitamio.vitamiotype_60;
			break;
		case 61:
			type = Vitamio.vitamiotype_61;
			break;
		case 70:
			type = Vitamio.vitamiotype_70;
			break;
		case 71:
			type = Vitamio.vitamiotype_71;
			break;
		default:
			type = Vitamio.vitamiotype_all;
			break;
		}
		return type;
	}

	/**
	 * Returns null for empty input, a missing or false "status", or JSON that fails to parse.
	 * Because getString throws when a key is absent, "cpuType", "md5" and "downLoadUrl" must all
	 * be present in "data".
	 */
	private DownloadInfo parseUpdateInfo(String json) {
		DownloadInfo info = null;
		if ((json != null) && (json.length() > 0)) {
			Log.d(logTag, "json下载 ： " + json);
			try {
				JSONObject jsonobj = new JSONObject(json);
				boolean status = false;
				if (jsonobj.has("status")) {
					status = jsonobj.getBoolean("status");
				}
				if (status) {
					JSONObject playerjson = jsonobj.getJSONObject("data");
					info = new DownloadInfo();
					info.cpuType = playerjson.getString("cpuType");
					info.md5 = playerjson.getString("md5");
					info.downloadUrl = playerjson.getString("downLoadUrl");
				}
			} catch (JSONException e) {
				Log.e(logTag, "parseJson : " + e.getMessage());
			}
		}
		return info;
	}

	/**
	 * The app name and version come from AppInfo, not from the constructor, and only the CPU type
	 * comes from this instance. A status other than 200 or an I/O error gives null, which
	 * downloadFile treats as a failed attempt.
	 */
	private DownloadInfo requestDownloadInfo() {
		try {
			HttpPost post = new HttpPost("http://update.example/api/downloadPlayer.php");
			List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("appName", AppInfo.appName));
			params.add(new BasicNameValuePair("cpuType", getVitamioType(cpuType)));
			params.add(new BasicNameValuePair("requireVedioVersion", AppInfo.appVersion));

			post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			DefaultHttpClient client = new DefaultHttpClient();
			HttpResponse response;
			response = client.execute(post);
			int status = response.getStatusLine().getStatusCode();
			if (status == 200) {
				String jsonStr = EntityUtils.toString(response.getEntity());
				return parseUpdateInfo(jsonStr);
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Static, so the handler receives progress from every instance.
	 */
	public static void setProgressHandler(Handler handler) {
		progressHandler = handler;
	}

	/**
	 * BufferedOutputStream writes through the three-argument write, so overriding it alone counts
	 * every byte that reaches the file.
	 */
	private final class ProgressOutputStream extends FileOutputStream {
		public ProgressOutputStream(File file) throws FileNotFoundException {
			super(file);
		}

		@Override
		public void write(byte[] buffer, int byteOffset, int byteCount) throws IOException {
			super.write(buffer, byteOffset, byteCount);
			downloadedBytes += byteCount;
		}
	}
}
