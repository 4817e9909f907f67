/*
 * Scans external storage in the background for readable video files and appends each one to a list
 * supplied by the caller, signalling a handler after every addition. onPreExecute shows the
 * dialog, and doInBackground walks the storage root through the recursive scanDirectory. Each
 * match goes through publishProgress to the UI thread, where addScannedFile wraps it in a
 * ScannedFile, and onPostExecute dismisses the dialog. The cancelled flag, set in onCancelled,
 * stops both the walk and any further additions.
 */
package com.norrario.player.download;

import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;

import com.norrario.player.media.ScannedFile;
import com.norrario.player.widget.PlayerProgressDialog;

import java.io.File;
import java.util.List;

public class LocalVideoScanner extends AsyncTask<Void, File, Void> {
	private PlayerProgressDialog progressDialog;
	/**
	 * This list is shared with the caller; this class only appends to it from onProgressUpdate,
	 * which runs on the UI thread.
	 */
	private List<ScannedFile> scannedFiles;
	private ScannedFile currentFile;
	private Handler handler;
	private boolean cancelled;

	public LocalVideoScanner(PlayerProgressDialog progressDialog, List<ScannedFile> scannedFiles, Handler handler) {
		this.progressDialog = progressDialog;
		this.scannedFiles = scannedFiles;
		this.handler = handler;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		progressDialog.setMessage("正在扫描本地...");
		progressDialog.show();
	}

	/**
	 * The walk is depth-first, so a subdirectory is finished before later siblings. The cancelled
	 * check after each entry also breaks every enclosing loop as the recursion unwinds.
	 */
	public void scanDirectory(File filedir) {
		if (filedir == null || !filedir.exists() || !filedir.isDirectory() || filedir.listFiles() == null)
			return;
		for (File file : filedir.listFiles()) {
			if (file.isDirectory()) {
				scanDirectory(file);
			} else if (file.exists() && file.canRead() && VideoFileUtils.isVideoFile(file)) {
				publishProgress(file);
			}
			if (cancelled) {
				break;
			}
		}
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		try {
			if (progressDialog != null) {
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			}
		} catch (Exception e) {
		}
	}

	@Override
	protected void onProgressUpdate(File... values) {
		addScannedFile(values);
	}

	protected void addScannedFile(File... values) {
		super.onProgressUpdate(values);
		if (cancelled)
			return;
		File file = values[0];
		// Hidden files, whose names start with a dot, are dropped here rather than during the
		// walk, so they are still published but never listed.
		if (file.getName().startsWith("."))
			return;
		currentFile = new ScannedFile();
		currentFile.setName(file.getName());
		currentFile.setPath(file.getPath());
		// Size is stored as the decimal byte count, e.g. a file of 1048576 bytes gets "1048576".
		currentFile.setSize(file.length() + "");
		scannedFiles.add(currentFile);
		// The message carries no payload, so the receiver has to read the shared list itself.
		handler.sendEmptyMessage(0);
	}

	@Override
	protected Void doInBackground(Void... params) {
		scanDirectory(Environment.getExternalStorageDirectory());
		return null;
	}

	@Override
	protected void onCancelled() {
		cancelled = true;
		super.onCancelled();
	}
}
