package com.obretor.push;

import android.app.IntentService;
import android.content.Intent;

import com.obretor.plugin.IMediateService;

/** Runs the commands sent to the SDK as a service (MediateServiceImpl), one at a time. */
public class MediateService extends IntentService {
	private final IMediateService impl = new MediateServiceImpl();

	public MediateService() {
		super("MediateService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			impl.onHandleIntent(this, intent);
		}
	}
}
