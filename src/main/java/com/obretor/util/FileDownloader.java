package com.obretor.util;

import android.os.AsyncTask;
import android.os.Environment;
import android.text.TextUtils;

import com.obretor.core.Logger;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.InvalidParameterException;

public final class FileDownloader extends AsyncTask<Void, Integer, Integer> {
	private DownloadListener downloadListener;
	private ProgressListener progressListener;
	private String fileName;
	private File file;
	private String url;
	private String fileSuffix;

	private static final int RESULT_DOWNLOADED = 0;
	private static final int RESULT_STORAGE_ERROR = -1;
	private static final int RESULT_CONNECTION_ERROR = -2;
	private static final int RESULT_SAVE_ERROR = -3;
	private static final String TAG = "Downloader";

	@Override
	protected final Integer doInBackground(Void... params) {
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
			return RESULT_STORAGE_ERROR;

		Logger.log(TAG, "start downloading");
		HttpURLConnection connection = connect();
		if (connection == null)
			return RESULT_CONNECTION_ERROR;// no connection to request resource
		if (!saveResponse(connection)) {
			deleteDownloadedFile();
			return RESULT_SAVE_ERROR;
		}
		return RESULT_DOWNLOADED;
	}

	@Override
	protected final void onPostExecute(Integer result) {
		super.onPostExecute(result);
		Logger.log(TAG, "executing done");
		if (result != null && result == RESULT_DOWNLOADED)// downloaded ok
			downloadListener.onDownloaded(file);
		else
			downloadListener.onFailed(result == null ? 0 : result);
	}

	@Override
	protected final void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
		Logger.log(TAG, "progress update");
		if (values == null || values[0] == null)
			return;
		progressListener.onProgress(values[0]);
	}

	public FileDownloader(String url, String fileName, String fileSuffix, ProgressListener progressListener, DownloadListener downloadListener) {
		if (url == null || fileName == null || progressListener == null || downloadListener == null)
			throw new InvalidParameterException();
		this.url = url;
		this.fileName = fileName;
		this.fileSuffix = fileSuffix;
		this.progressListener = progressListener;
		this.downloadListener = downloadListener;
	}

	private void deleteDownloadedFile() {
		if (file != null) {
			if (!file.delete())
				Logger.log(TAG, "delete downloaded file error!");
			file = null;
		}
	}

	private HttpURLConnection connect() {
		for (int i = 0; i < 3; i++) {// retry
			if (isCancelled())
				return null;
			HttpURLConnection connection;
			try {
				URL urlPath = new URL(url);
				connection = (HttpURLConnection) urlPath.openConnection();
				connection.setConnectTimeout(5 * 1000);
				connection.setReadTimeout(20 * 1000);
				connection.connect();
				return connection;
			} catch (Exception e) {
				Logger.logError(e);
			}
			try {
				Thread.sleep(3 * 1000L);
			} catch (Exception e) {
				Logger.logError(e);
			}
		}
		return null;
	}

	private boolean saveResponse(HttpURLConnection connection) {
		try {
			String curUrl = url;
			String curName = fileName;
			String disposition = connection.getHeaderField("Content-Disposition");
			// keep only the last path segment so the header cannot point outside the download folder
			String curFileName = disposition != null ? new File(disposition.replaceAll("\\s|attachment;|filename=", "")).getName() : null;
			if (TextUtils.isEmpty(curFileName)) {
				String[] fields = curUrl.split("/");
				curFileName = fields[fields.length - 1] + "_" + Logger.digestOf(curUrl) + fileSuffix;
			}
			String name = curFileName;
			if (!TextUtils.isEmpty(curName))
				name = curName + "_" + Logger.digestOf(curUrl) + fileSuffix;
			name = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + '/' + name;
			file = new File(name);
			FileOutputStream outputStream = new FileOutputStream(file);
			BufferedInputStream inputStream = new BufferedInputStream(connection.getInputStream());
			int contentLength = connection.getContentLength();
			byte data[] = new byte[8 * 1024];
			int reportCount = 0;
			int bytesRead;
			for (bytesRead = 0; !isCancelled();) {
				int count = inputStream.read(data);
				if (count == -1)
					break;
				outputStream.write(data, 0, count);
				bytesRead += count;
				if (reportCount > 32) {
					publishProgress(new Integer[] { bytesRead > 0 && contentLength > 0 ? (bytesRead >= contentLength ? 100
							: (contentLength <= 10000 ? (int) ((bytesRead * 100) / contentLength)
									: (int) ((bytesRead - contentLength % 100 < 0 ? 0 : bytesRead - contentLength % 100) / (contentLength / 100))))
							: 0 });
					reportCount = 0;
				} else
					reportCount++;
			}
			outputStream.close();
			inputStream.close();
			return contentLength < 0 ? !isCancelled() : bytesRead == contentLength;
		} catch (Exception e) {
			Logger.logError(e);
			return false;
		}
	}
	@Override
	protected final void onCancelled() {
		super.onCancelled();
		deleteDownloadedFile();
	}
}
