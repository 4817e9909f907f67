package com.obretor.util;

import java.io.File;

public interface DownloadListener {
	public void onDownloaded(File file);

	public void onFailed(int errCode);
}
